// Small working replacement for the builder facade of the animation library whose providers live
// in com.a.a.a.a: not the original code. Only the preset and curve DashboardFragment names.
package com.a.a;

import android.animation.Animator;
import android.view.View;

public final class b_2 {

    private b_2() {
    }

    /** Animation presets, each with the provider that builds it. */
    public enum a_2 {
        SWING(new com.a.a.a.a.Swing());

        final Easing.Animation2 provider;

        a_2(Easing.Animation2 provider) {
            this.provider = provider;
        }
    }

    /** Time curves. */
    public enum c_2 {
        BZR_EASE_IN(Easing.InterpolatorType.BZR_EASE_IN);

        final Easing.Interpolator interpolator;

        c_2(Easing.Interpolator interpolator) {
            this.interpolator = interpolator;
        }
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private a_2 preset;
        private Easing.Interpolator interpolator;
        private int repeatCount;
        private long duration = 300L;

        /** The preset to run. */
        public Builder a(a_2 preset) {
            this.preset = preset;
            return this;
        }

        /** The time curve. */
        public Builder a(c_2 curve) {
            this.interpolator = curve.interpolator;
            return this;
        }

        public Builder a(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        /** Duration in milliseconds. */
        public Builder a(long duration) {
            this.duration = duration;
            return this;
        }

        /** Creates the preset's animator for the view; the caller starts it. */
        public Animator a(View target) {
            Animator animator = preset.provider.animate(new AnimationParams(interpolator, repeatCount), target);
            animator.setDuration(duration);
            return animator;
        }
    }
}
