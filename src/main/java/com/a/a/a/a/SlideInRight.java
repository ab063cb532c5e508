/*
 * Slides a view in from the right, starting dpToPx(300) times intensity to the right of its layout
 * position, while it fades in.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInRight extends com.a.a.a.a.BaseTransition {
  @Override
  protected Animator createMainAnimator(com.a.a.AnimationParams params, View target) {
    float dp = com.a.a.c.ViewUtils.dpToPx(300);
    float tx = dp * params.getIntensity();
    return ObjectAnimator.ofFloat(target, View.TRANSLATION_X, tx, 0);
  }
}
