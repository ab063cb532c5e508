/*
 * Shakes a view sideways through six TRANSLATION_X keyframes timed by KEYFRAME_TIMING, ending back
 * at zero offset.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class Shake extends com.a.a.a.a.BaseAnimation {
  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    float distancePx = com.a.a.c.ViewUtils.dpToPx(30);
    // The offsets are 0, +d, -d, +d, 0, 0, where d is dpToPx(30) times intensity, so intensity 0.5
    // halves each swing.
    float max = params.getIntensity();
    float d0 = 0.0f;
    float d1 = distancePx * max;
    float d2 = -distancePx * max;
    float d3 = d1;
    float d4 = 0.0f;
    float d5 = 0.0f;
    PropertyValuesHolder shake = PropertyValuesHolder.ofKeyframe(
        View.TRANSLATION_X,
        com.a.a.c.KeyframeUtils.createKeyframes(com.a.a.Easing.KEYFRAME_TIMING, d0, d1, d2, d3, d4, d5)
    );
    return ObjectAnimator.ofPropertyValuesHolder(target, shake);
  }
}
