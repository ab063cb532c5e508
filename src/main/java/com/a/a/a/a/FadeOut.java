/*
 * Fades a view's alpha from 1 to 0, with the base class interpolator and repeat settings applied.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeOut extends com.a.a.a.a.BaseAnimation {
  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    return ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
  }
}
