/*
 * Fades a view out while growing both axes from normal size to twice the intensity, all in one
 * animator.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ZoomOut extends com.a.a.a.a.BaseAnimation {
  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    // Intensity 1 ends at scale 2; below 0.5 the view shrinks instead, so 0.25 ends at scale 0.5.
    float maxScale = params.getIntensity() * 2;
    PropertyValuesHolder fadeOut = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
    PropertyValuesHolder zoomOutX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, maxScale);
    PropertyValuesHolder zoomOutY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, maxScale);
    return ObjectAnimator.ofPropertyValuesHolder(target, fadeOut, zoomOutX, zoomOutY);
  }
}
