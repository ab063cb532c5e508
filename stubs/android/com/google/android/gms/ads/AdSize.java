// Stand-in for Google Mobile Ads' AdSize: only the banner size the app asks for; not the real SDK.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER
}
