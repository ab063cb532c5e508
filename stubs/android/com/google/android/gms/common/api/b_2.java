// Stand-in for Google Play services' API exception (scrambled name b_2), which the SafetyNet
// stand-in hands to failure listeners; not the real library.
package com.google.android.gms.common.api;

public class b_2 extends Exception {

    public b_2(String message) {
        super(message);
    }
}
