// Small working replacement for the parameters object of the animation library whose providers
// live in com.a.a.a.a: not the original code. Getters are those the providers read; the builder
// com.a.a.Animations sets the curve and the repeat count.
package com.a.a;

import android.animation.ValueAnimator;

public class AnimationParams {
    private Easing.Interpolator interpolator;
    private int repeatCount;
    private final int repeatMode = ValueAnimator.RESTART;
    private final float intensity = 1f;
    private final float scaleXFrom = 1f;
    private final float scaleXTo = 1f;
    private final float scaleYFrom = 1f;
    private final float scaleYTo = 1f;
    private final float translationXFrom = 0f;
    private final float translationXTo = 0f;
    private final float translationYFrom = 0f;
    private final float translationYTo = 0f;

    AnimationParams(Easing.Interpolator interpolator, int repeatCount) {
        this.interpolator = interpolator;
        this.repeatCount = repeatCount;
    }

    /** The chosen curve, or null to keep the animation's own. */
    public Easing.Interpolator getInterpolator() {
        return interpolator;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getScaleXFrom() {
        return scaleXFrom;
    }

    public float getScaleXTo() {
        return scaleXTo;
    }

    public float getScaleYFrom() {
        return scaleYFrom;
    }

    public float getScaleYTo() {
        return scaleYTo;
    }

    public float getTranslationXFrom() {
        return translationXFrom;
    }

    public float getTranslationXTo() {
        return translationXTo;
    }

    public float getTranslationYFrom() {
        return translationYFrom;
    }

    public float getTranslationYTo() {
        return translationYTo;
    }
}
