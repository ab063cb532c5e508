// Stand-in for Fabric's Kit, the type of what Fabric.with starts; not the real library.
package io.fabric.sdk.android;

public abstract class Kit {
}
