// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, which the security
// provider install declares; never thrown here; not the real library.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
