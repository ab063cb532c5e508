// Small working replacement for the builder facade of the animation library whose providers live
// in com.a.a.a.a: not the original code. Only the preset and curve DashboardFragment names.
package com.a.a;

import android.animation.Animator;
import android.view.View;

public final class Animations {

    private Animations() {
    }

    /** Animation presets, each with the provider that builds it. */
    public enum Preset {
        SWING(new com.a.a.a.a.Swing());

        final Easing.AnimationProvider provider;

        Preset(Easing.AnimationProvider provider) {
            this.provider = provider;
        }
    }

    /** Time curves. */
    public enum Curve {
        BZR_EASE_IN(Easing.InterpolatorType.BZR_EASE_IN);

        final Easing.Interpolator interpolator;

        Curve(Easing.Interpolator interpolator) {
            this.interpolator = interpolator;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Preset preset;
        private Easing.Interpolator interpolator;
        private int repeatCount;
        private long duration = 300L;

        /** The preset to run. */
        public Builder preset(Preset preset) {
            this.preset = preset;
            return this;
        }

        /** The time curve. */
        public Builder curve(Curve curve) {
            this.interpolator = curve.interpolator;
            return this;
        }

        public Builder repeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        /** Duration in milliseconds. */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /** Creates the preset's animator for the view; the caller starts it. */
        public Animator createAnimator(View target) {
            Animator animator = preset.provider.animate(new AnimationParams(interpolator, repeatCount), target);
            animator.setDuration(duration);
            return animator;
        }
    }
}
