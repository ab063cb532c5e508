/*
 * Slides a view down into place from dpToPx(300) times intensity above its layout position, while
 * it fades in.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInTop extends com.a.a.a.a.BaseTransition {
  @Override
  protected Animator createMainAnimator(com.a.a.AnimationParams params, View target) {
    float dp = -com.a.a.c.ViewUtils.dpToPx(300);
    float ty = dp * params.getIntensity();
    return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, ty, 0);
  }
}
