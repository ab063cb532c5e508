package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class Pulse extends com.a.a.a.a.BaseAnimation {
  @Override
  protected void applyRepeat(Animator animator, com.a.a.AnimationParams params) {
    int repeat = params.getRepeatCount();

    if (repeat != 0) {
      // Standard repeat count
      repeat = repeat * 3;
    } else {
      // Default repeat count
      repeat = 3;
    }
    final ObjectAnimator valueAnimator = (ObjectAnimator) animator;
    valueAnimator.setRepeatCount(repeat);
    valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    PropertyValuesHolder fadeOut = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
    return ObjectAnimator.ofPropertyValuesHolder(target, fadeOut);
  }
}
