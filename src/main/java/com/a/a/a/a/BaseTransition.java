/*
 * Builds entrance transitions that play a subclass's main animator together with a fade of alpha
 * from 0 to 1. The main animator gets this instance's interpolator, which is SPRING unless the
 * params give one. animate skips the base settings step, so no repeat is applied and the fade
 * keeps its linear timing.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class BaseTransition extends com.a.a.a.a.BaseAnimation {

  public BaseTransition() {
    super(com.a.a.Easing.InterpolatorType.SPRING);
  }

  @Override
  public Animator animate(com.a.a.AnimationParams params, View target) {
    applyInterpolatorFrom(params);
    return createAnimator(params, target);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    AnimatorSet set = new AnimatorSet();
    Animator alpha = createFadeAnimator(params, target);
    Animator main = createMainAnimator(params, target);
    // Set here because the overridden animate no longer applies the interpolator after creation.
    main.setInterpolator(getInterpolator().createTimeInterpolator(params));
    set.play(main).with(alpha);
    return set;
  }

  protected abstract Animator createMainAnimator(com.a.a.AnimationParams params, View target);

  protected Animator createFadeAnimator(com.a.a.AnimationParams params, View target) {
    ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f);
    alpha.setInterpolator(new LinearInterpolator());
    return alpha;
  }
}
