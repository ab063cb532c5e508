// Stand-in for the Crashlytics kit handed to the Fabric start-up; records nothing; not the real
// library.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
