/*
 * Pulses a view by fading alpha from 1 to 0 and back in REVERSE mode, with its own rule for
 * turning the params repeat count into passes.
 */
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

    // For example, 1 becomes 3 and 2 becomes 6|1 = 7. The default of 3 gives four passes: out, in,
    // out, in.
    if (repeat > 0) {
      // Standard repeat count, kept odd so that the reversed fade ends visible
      repeat = repeat * 3 | 1;
    } else if (repeat == 0) {
      // Default repeat count
      repeat = 3;
    }
    // ValueAnimator.INFINITE stays infinite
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
