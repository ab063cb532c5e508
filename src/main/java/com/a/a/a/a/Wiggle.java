/*
 * Rocks a view's rotation through six keyframes timed by KEYFRAME_TIMING. It builds the same
 * rotation as Wobble but defaults to the LINEAR interpolator instead of BZR_EASE_IN.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class Wiggle extends com.a.a.a.a.BaseAnimation {
  public Wiggle() {
    super(com.a.a.Easing.InterpolatorType.LINEAR);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    float max = params.getIntensity();
    // Radian amounts are converted to degrees, so intensity 0.5 gives 0, about 8.6, -8.6, 8.6, 0,
    // 0 degrees.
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
