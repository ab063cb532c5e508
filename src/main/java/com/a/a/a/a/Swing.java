/*
 * Swings a view by rocking its rotation while shifting it sideways, both following the same
 * six-value keyframe pattern and played together in one AnimatorSet. The rotation is timed
 * linearly and the translation by this instance's interpolator. animate takes that interpolator
 * from the params before createAnimator runs, because createTranslateX reads it.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class Swing extends com.a.a.a.a.BaseAnimation {
  private Animator createRotation(com.a.a.AnimationParams params, View target) {
    float max = params.getIntensity();
    double d0 = 0;
    // The values are radians turned into degrees, so at intensity 1 the rotation runs 0, about
    // 17.2, -17.2, 17.2, 0, 0 degrees.
    double d1 = 0.3f * max;
    double d2 = -0.3f * max;
    double d3 = d1;
    double d4 = 0;
    double d5 = 0;
    PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(
        View.ROTATION,
        com.a.a.c.KeyframeUtils.createKeyframes(com.a.a.Easing.KEYFRAME_TIMING, (float) Math.toDegrees(d0),
            (float) Math.toDegrees(d1),
            (float) Math.toDegrees(d2), (float) Math.toDegrees(d3),
            (float) Math.toDegrees(d4),
            (float) Math.toDegrees(d5)));
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, rotation);
    // Fixed linear timing, so an interpolator from the params changes only the sideways motion.
    animator.setInterpolator(new LinearInterpolator());
    return animator;
  }

  private Animator createTranslateX(com.a.a.AnimationParams params, View target) {
    float distancePx = com.a.a.c.ViewUtils.dpToPx(30);
    float max = params.getIntensity();
    float d0 = 0.0f;
    // The offsets follow the rotation's pattern: 0, +d, -d, +d, 0, 0, where d is dpToPx(30) times
    // intensity.
    float d1 = distancePx * max;
    float d2 = -distancePx * max;
    float d3 = d1;
    float d4 = 0.0f;
    float d5 = 0.0f;
    PropertyValuesHolder translate = PropertyValuesHolder.ofKeyframe(
        View.TRANSLATION_X,
        com.a.a.c.KeyframeUtils.createKeyframes(com.a.a.Easing.KEYFRAME_TIMING, d0, d1, d2, d3, d4, d5)
    );
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, translate);
    animator.setInterpolator(getInterpolator().createTimeInterpolator(params));
    return animator;
  }

  // The set is returned as is: each part carries its own interpolator and no repeat is applied.
  @Override
  public Animator animate(com.a.a.AnimationParams params, View target) {
    applyInterpolatorFrom(params);
    return createAnimator(params, target);
  }

  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    AnimatorSet set = new AnimatorSet();

    Animator rotation = createRotation(params, target);
    Animator translate = createTranslateX(params, target);
    set.play(translate).with(rotation);

    return set;
  }
}
