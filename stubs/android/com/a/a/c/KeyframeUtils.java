// Small working replacement for the keyframe helper of the animation library whose providers live
// in com.a.a.a.a: not the original code.
package com.a.a.c;

import android.animation.Keyframe;

public final class KeyframeUtils {

    private KeyframeUtils() {
    }

    /** Pairs fractions[i] with values[i] as float keyframes. */
    public static Keyframe[] createKeyframes(float[] fractions, float... values) {
        Keyframe[] keyframes = new Keyframe[values.length];
        for (int i = 0; i < values.length; i++) {
            keyframes[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        return keyframes;
    }
}
