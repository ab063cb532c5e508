package com.a.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class Heartbeat extends com.a.a.a.a.BaseAnimation {
  @Override
  public Animator createAnimator(com.a.a.AnimationParams params, View target) {
    float max = params.getIntensity();
    //-- Calculates the heartbeat scale
    float amplitude = max;
    float d1 = 0;
    float d2 = 0.2f * amplitude;
    float d3 = amplitude * -0.2f;
    float d4 = d2;
    float d5 = 0;
    float d6 = 0;
    PropertyValuesHolder heartbeat = PropertyValuesHolder.ofKeyframe("scale",
        com.a.a.c.KeyframeUtils.createKeyframes(com.a.a.Easing.KEYFRAME_TIMING, d1, d2, d3, d4, d5, d6));
    ValueAnimator heartAnimator = ValueAnimator.ofPropertyValuesHolder(heartbeat);
    // Scales the view on both axes so its size grows by the animated fraction of its current
    // width, relative to the width seen on the first frame.
    heartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      // -1 marks that no width has been recorded; the first frame captures it.
      private int initialWidth = -1;

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        if (initialWidth == -1) {
          initialWidth = target.getWidth();
        }

        // Width times (1 + value) over the initial width; for value 0.2 and unchanged width, scale
        // is 1.2. A zero width gives a division by zero.
        float scale = (float) animation.getAnimatedValue("scale");
        float oldScale = target.getWidth() * scale;
        float newContentSize = (target.getWidth() + oldScale) / initialWidth;
        target.setScaleX(newContentSize);
        target.setScaleY(newContentSize);
      }
    });
    return heartAnimator;
  }
}
