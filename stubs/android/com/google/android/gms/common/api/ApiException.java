// Stand-in for Google Play services' ApiException, which the SafetyNet stand-in hands to failure
// listeners; not the real library.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
