/*
 * Moves a view downward toward the bottom edge of the display while rotating it to a fixed angle.
 * Both animators play together in one AnimatorSet.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

public class SlideUpRotate extends com.a.a.a.a.BaseAnimation {
  private ObjectAnimator createRotation(View target) {
    float currentRotation = target.getRotation();
    // The end is an absolute angle of about 15 degrees, not an offset from the start, so a view
    // already at 15 degrees does not turn.
    return ObjectAnimator.ofFloat(target, View.ROTATION, currentRotation,
        (float) Math.toDegrees(0.2617993877991494));
  }

  private ObjectAnimator createTranslateY(com.a.a.AnimationParams params, View target) {
    DisplayMetrics dm = com.a.a.c.ViewUtils.getDisplayMetrics(target.getContext());
    // The distance is the display height minus the view's y. On a 2000 px tall display, a view at
    // y 500 moves down 1500 px at intensity 1.
    final float distance = (dm.heightPixels - target.getY());
    float intensity = params.getIntensity();
    ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y.getName(),
        0, (distance * intensity));
    final com.a.a.Easing.Interpolator interpolator = getInterpolator();
    animator.setInterpolator(interpolator.createTimeInterpolator(params));
    return animator;
  }

  // The set is returned as is: no repeat is applied and only the translation uses the interpolator.
  @Override
  public Animator animate(com.a.a.AnimationParams params, View target) {
    // Must run before createAnimator, since createTranslateY reads getInterpolator.
    applyInterpolatorFrom(params);
    return createAnimator(params, target);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    final AnimatorSet set = new AnimatorSet();

    final ObjectAnimator translateY = createTranslateY(params, target);
    final ObjectAnimator rotate = createRotation(target);
    set.play(translateY).with(rotate);
    return set;
  }
}
