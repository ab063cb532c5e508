// Stand-in for one of the two Google Play services exceptions that the security provider install
// declares (scrambled name g); never thrown here; not the real library.
package com.google.android.gms.common;

public class g extends Exception {
}
