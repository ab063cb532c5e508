/*
 * Builds Android property animators for a view from a shared params object. animate first copies
 * an interpolator from the params when one is given, then asks the subclass for the animator
 * through createAnimator. It then sets the time interpolator and, for ValueAnimator results, the
 * repeat count and mode. Subclasses choose a default interpolator through the constructor and may
 * override animate or applyRepeat to change these steps.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public abstract class BaseAnimation implements com.a.a.Easing.AnimationProvider {
  /**
   * Stays BZR_EASE_IN unless a constructor or the params replace it; once params supply one, it
   * remains for later calls on the same instance.
   */
  private com.a.a.Easing.Interpolator interpolator = com.a.a.Easing.InterpolatorType.BZR_EASE_IN;

  public BaseAnimation() {
  }

  public BaseAnimation(com.a.a.Easing.Interpolator interpolator) {
    this.interpolator = interpolator;
  }

  @Override
  public Animator animate(final com.a.a.AnimationParams params, final View target) {
    // Runs first so the params interpolator is in place before any createAnimator that reads
    // getInterpolator, and before the settings step.
    applyInterpolatorFrom(params);
    Animator animator = createAnimator(params, target);
    applyAnimatorSettings(params, animator);
    return animator;
  }

  /**
   * Creates the animator for the target view; {@link #animate} then applies the interpolator and
   * repeat settings to it.
   */
  public abstract Animator createAnimator(com.a.a.AnimationParams params, View target);

  public com.a.a.Easing.Interpolator getInterpolator() {
    return interpolator;
  }

  public void setInterpolator(com.a.a.Easing.Interpolator interpolator) {
    this.interpolator = interpolator;
  }

  protected void applyRepeat(Animator animator, com.a.a.AnimationParams params) {
    // An AnimatorSet is not a ValueAnimator, so a set returned by createAnimator gets no repeat
    // here, while ObjectAnimator results do.
    if (animator instanceof ValueAnimator) {
      final ValueAnimator valueAnimator = (ValueAnimator) animator;
      valueAnimator.setRepeatCount(params.getRepeatCount());
      valueAnimator.setRepeatMode(params.getRepeatMode());
    }
  }

  protected void applyInterpolatorFrom(com.a.a.AnimationParams params) {
    com.a.a.Easing.Interpolator interpolator = params.getInterpolator();
    // A null interpolator in the params keeps the current one rather than clearing it.
    if (interpolator != null) {
      setInterpolator(interpolator);
    }
  }

  protected void applyAnimatorSettings(final com.a.a.AnimationParams params,
      final Animator animator) {
    animator.setInterpolator(getInterpolator().createTimeInterpolator(params));
    applyRepeat(animator, params);
  }
}
