/*
 * Fades a view in while shrinking both axes from twice the intensity down to normal size, all in
 * one animator.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ZoomIn extends com.a.a.a.a.BaseAnimation {
  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    // Intensity 1 starts at scale 2, while intensity 0.5 starts at 1 and leaves only the fade.
    float maxScale = params.getIntensity() * 2;
    PropertyValuesHolder fadeIn = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
    PropertyValuesHolder zoomInX = PropertyValuesHolder.ofFloat(View.SCALE_X, maxScale, 1f);
    PropertyValuesHolder zoomInY = PropertyValuesHolder.ofFloat(View.SCALE_Y, maxScale, 1f);
    return ObjectAnimator.ofPropertyValuesHolder(target, fadeIn, zoomInX, zoomInY);
  }
}
