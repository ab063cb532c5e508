/*
 * Squashes and stretches a view in opposite phase on its two axes, through six scale keyframes
 * timed by KEYFRAME_TIMING.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class Bounce extends com.a.a.a.a.BaseAnimation {
  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    // Intensity scales only the 1.3 peaks. At intensity 1, scaleX runs 1, 1.3, 0.7, 1.3, 1, 1
    // while scaleY runs 1, 0.7, 1.3, 0.7, 1, 1; the 0.7 dips stay fixed.
    float max = params.getIntensity();
    float fx1 = 1f;
    float fx2 = 1.3f * max;
    float fx3 = 0.7f;
    float fx4 = fx2;
    float fx5 = 1.0f;
    float fx6 = 1.0f;
    PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(
        View.SCALE_X, com.a.a.c.KeyframeUtils.createKeyframes(com.a.a.Easing.KEYFRAME_TIMING,
            fx1,
            fx2, fx3, fx4, fx5, fx6));

    float fy1 = 1f;
    float fy2 = 0.7f;
    float fy3 = 1.3f * max;
    float fy4 = fy2;
    float fy5 = 1.0f;
    float fy6 = 1.0f;
    PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(
        View.SCALE_Y, com.a.a.c.KeyframeUtils.createKeyframes(com.a.a.Easing.KEYFRAME_TIMING, fy1, fy2, fy3, fy4, fy5, fy6));

    return ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
  }
}
