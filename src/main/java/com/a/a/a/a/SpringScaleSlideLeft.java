/*
 * Brings a view in from dpToPx(-800), left of its place, while its width shrinks from 3 times
 * intensity to 1, in one animator with SPRING by default.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class SpringScaleSlideLeft extends com.a.a.a.a.BaseAnimation {
  public SpringScaleSlideLeft() {
    super(com.a.a.Easing.InterpolatorType.SPRING);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    PropertyValuesHolder tx = PropertyValuesHolder.ofFloat(
        View.TRANSLATION_X, com.a.a.c.ViewUtils.dpToPx(-800), 0f
    );
    // Only the scale depends on intensity, so intensity 0.5 starts the view at 1.5 times its
    // width.
    PropertyValuesHolder scale = PropertyValuesHolder.ofFloat(
        View.SCALE_X, 3f * params.getIntensity(), 1f
    );
    return ObjectAnimator.ofPropertyValuesHolder(target, tx, scale);
  }
}
