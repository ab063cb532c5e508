// Stand-in for Google Play services' LocationRequest; not the real library.
package com.google.android.gms.location;

public class LocationRequest {
}
