/*
 * Brings a view up from dpToPx(800) below its place while its height shrinks from 3 times
 * intensity to 1. Both run in one animator that uses the SPRING interpolator by default.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class SpringScaleSlideBottom extends com.a.a.a.a.BaseAnimation {
  public SpringScaleSlideBottom() {
    super(com.a.a.Easing.InterpolatorType.SPRING);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    PropertyValuesHolder translate = PropertyValuesHolder.ofFloat(
        View.TRANSLATION_Y, com.a.a.c.ViewUtils.dpToPx(800), 0f
    );
    // At intensity 1 the view starts three times as tall; the translation distance does not depend
    // on intensity.
    PropertyValuesHolder scale = PropertyValuesHolder.ofFloat(
        View.SCALE_Y, 3f * params.getIntensity(), 1f
    );
    return ObjectAnimator.ofPropertyValuesHolder(target, translate, scale);
  }
}
