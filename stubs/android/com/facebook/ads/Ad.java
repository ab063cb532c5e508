// Stand-in for Facebook Audience Network's Ad type, handed to listener callbacks; not the real SDK.
package com.facebook.ads;

public interface Ad {
}
