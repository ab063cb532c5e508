// Stand-in for Facebook Audience Network's AdError; the stand-in ads never fail; not the real SDK.
package com.facebook.ads;

public class AdError {
}
