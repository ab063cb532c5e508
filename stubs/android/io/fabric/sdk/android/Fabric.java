// Stand-in for the Fabric start-up that Crashlytics runs under: starts nothing and records nothing;
// not the real library.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
