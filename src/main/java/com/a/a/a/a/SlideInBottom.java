/*
 * Slides a view up into place from below while the transition fades it in.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInBottom extends com.a.a.a.a.BaseTransition {
  @Override
  protected Animator createMainAnimator(com.a.a.AnimationParams params, View target) {
    return createTranslateY(params, target);
  }

  protected ObjectAnimator createTranslateY(com.a.a.AnimationParams params, View target) {
    // Starts dpToPx(300) times intensity below its layout position and ends at translation 0;
    // intensity 0 gives no slide, only the fade.
    float dp = com.a.a.c.ViewUtils.dpToPx(300);
    float ty = dp * params.getIntensity();
    return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, ty, 0);
  }
}
