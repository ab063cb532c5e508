// Stand-in for Google Play services' GooglePlayServicesRepairableException, which the security
// provider install declares; never thrown here; not the real library.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
