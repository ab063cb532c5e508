// Small working replacement for the core types of the animation library whose providers live in
// com.a.a.a.a: not the original code. Written from what those providers call.
package com.a.a;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;

public final class Easing {

    /** Fractions of the six keyframes every keyframed provider passes. */
    public static final float[] KEYFRAME_TIMING = {0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f};

    private Easing() {
    }

    /** Builds the animator of one animation for a target view. */
    public interface AnimationProvider {
        Animator animate(AnimationParams params, View target);
    }

    /** Builds the time curve of an animation from its parameters. */
    public interface Interpolator {
        TimeInterpolator createTimeInterpolator(AnimationParams params);
    }

    public enum InterpolatorType implements Interpolator {
        /** Cubic Bezier ease-in, control points (0.42, 0) and (1, 1). */
        BZR_EASE_IN {
            @Override
            public TimeInterpolator createTimeInterpolator(AnimationParams params) {
                return new CubicBezier(0.42f, 0f, 1f, 1f);
            }
        },
        /** Damped spring that overshoots and settles on 1; intensity sets how often it swings. */
        SPRING {
            @Override
            public TimeInterpolator createTimeInterpolator(AnimationParams params) {
                final double omega = Math.PI * (2 + 2 * params.getIntensity());
                return new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float t) {
                        if (t >= 1f) {
                            return 1f;
                        }
                        return (float) (1 - Math.exp(-6 * t) * Math.cos(omega * t));
                    }
                };
            }
        },
        LINEAR {
            @Override
            public TimeInterpolator createTimeInterpolator(AnimationParams params) {
                return new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float t) {
                        return t;
                    }
                };
            }
        }
    }

    /** Cubic Bezier from (0, 0) to (1, 1); x(s) = t is solved by bisection, then y(s) is returned. */
    static final class CubicBezier implements TimeInterpolator {
        private final float x1;
        private final float y1;
        private final float x2;
        private final float y2;

        CubicBezier(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        private static float curve(float s, float p1, float p2) {
            float u = 1 - s;
            return 3 * u * u * s * p1 + 3 * u * s * s * p2 + s * s * s;
        }

        @Override
        public float getInterpolation(float t) {
            float lo = 0f;
            float hi = 1f;
            float s = t;
            for (int i = 0; i < 30; i++) {
                s = (lo + hi) / 2;
                if (curve(s, x1, x2) < t) {
                    lo = s;
                } else {
                    hi = s;
                }
            }
            return curve(s, y1, y2);
        }
    }
}
