/*
 * Slides a view in from the left while the transition fades it in.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInLeft extends com.a.a.a.a.BaseTransition {
  @Override
  protected Animator createMainAnimator(com.a.a.AnimationParams params, View target) {
    return createTranslateX(params, target);
  }

  protected ObjectAnimator createTranslateX(com.a.a.AnimationParams params, View target) {
    // Negated so the start offset lies to the left: with intensity 1 it starts at -dpToPx(300) and
    // moves to 0.
    float dp = -com.a.a.c.ViewUtils.dpToPx(300);
    float tx = dp * params.getIntensity();
    return ObjectAnimator.ofFloat(target, View.TRANSLATION_X, tx, 0);
  }
}
