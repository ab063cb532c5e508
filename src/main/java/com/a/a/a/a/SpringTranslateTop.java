/*
 * Moves a view from dpToPx(-800), above its layout position, back to translation 0 in one
 * animator. SPRING applies unless the params give another interpolator, and intensity is not used.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class SpringTranslateTop extends com.a.a.a.a.BaseAnimation {
  public SpringTranslateTop() {
    super(com.a.a.Easing.InterpolatorType.SPRING);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    PropertyValuesHolder translate = PropertyValuesHolder.ofFloat(
        View.TRANSLATION_Y, com.a.a.c.ViewUtils.dpToPx(-800), 0f
    );
    return ObjectAnimator.ofPropertyValuesHolder(target, translate);
  }
}
