/*
 * Rocks a view's rotation through six keyframes timed by KEYFRAME_TIMING, using the base
 * BZR_EASE_IN interpolator unless the params give one.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class Wobble extends com.a.a.a.a.BaseAnimation {
  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    float max = params.getIntensity();
    // The peaks are 0.3 times intensity in radians, converted to degrees, so intensity 1 swings
    // about 17.2 degrees each way before settling at 0.
    double d0 = 0;
    double d1 = 0.30f * max;
    double d2 = -(0.30f * max);
    double d3 = d1;
    double d4 = 0;
    double d5 = 0;
    PropertyValuesHolder wobble = PropertyValuesHolder.ofKeyframe(
        View.ROTATION,
        com.a.a.c.KeyframeUtils.createKeyframes(com.a.a.Easing.KEYFRAME_TIMING, (float) Math.toDegrees(d0),
            (float) Math.toDegrees(d1),
            (float) Math.toDegrees(d2), (float) Math.toDegrees(d3),
            (float) Math.toDegrees(d4),
            (float) Math.toDegrees(d5)));
    return ObjectAnimator.ofPropertyValuesHolder(target, wobble);
  }
}
