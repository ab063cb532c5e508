/*
 * Blinks a view by fading alpha from 1 to 0 and reversing back, so each flash is an out-and-in
 * pair.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class Flash extends com.a.a.a.a.BaseAnimation {
  @Override
  protected void applyRepeat(Animator animator, com.a.a.AnimationParams params) {
    // The cast holds because createAnimator returns an ObjectAnimator. The count 2n+1 is odd so
    // the view ends opaque: 0 gives 1, which is two passes, and INFINITE (-1) gives -1 again.
    final ObjectAnimator valueAnimator = (ObjectAnimator) animator;
    valueAnimator.setRepeatCount(params.getRepeatCount() * 2 + 1);
    valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    return ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
  }
}
