/*
 * Turns a view a half turn about its Y axis, from its current rotationY to 180 degrees further.
 */
package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class FlipY extends com.a.a.a.a.BaseAnimation {
    @Override
    public Animator createAnimator(com.a.a.AnimationParams params, View target) {
        // Reading the current angle makes repeated flips add up, so a view at 90 degrees ends at
        // 270.
        float startRotation = target.getRotationY();
        PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat(View.ROTATION_Y, startRotation,
            180f + startRotation);
        return ObjectAnimator.ofPropertyValuesHolder(target, rotate);
    }
}
