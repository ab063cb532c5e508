// Small working replacement for the tooltip library: not the original code.
// Shows a text bubble in a PopupWindow below its anchor view; only the members
// DashboardFragment calls.
package it.sephiroth.android.library.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    /** Side of the anchor the tooltip shows on. */
    public enum Gravity {
        BOTTOM
    }

    /** When a touch closes the tooltip. */
    public static class ClosePolicy {
        /** A touch inside or outside closes it; the touch still reaches the views below. */
        public static final ClosePolicy TOUCH_ANYWHERE_NO_CONSUME = new ClosePolicy(true, true);

        final boolean inside;
        final boolean outside;

        ClosePolicy(boolean inside, boolean outside) {
            this.inside = inside;
            this.outside = outside;
        }
    }

    /** Floating animation: the bubble moves up and down by a distance, in a period. */
    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(4, 400L);

        final int distanceDp;
        final long duration;

        AnimationBuilder(int distanceDp, long duration) {
            this.distanceDp = distanceDp;
            this.duration = duration;
        }
    }

    public static class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME;
        long hideAfter;
        long activateDelay;
        long showDelay;
        String text;
        int maxWidth;
        boolean arrow;
        AnimationBuilder floating;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            this.gravity = gravity;
            return this;
        }

        /** Close policy, and the time in ms after which it hides by itself (0: never). */
        public Builder closePolicy(ClosePolicy closePolicy, long hideAfter) {
            this.closePolicy = closePolicy;
            this.hideAfter = hideAfter;
            return this;
        }

        /** Time in ms after showing during which touches do not close it. */
        public Builder activateDelay(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        /** Time in ms between the show call and the tooltip appearing. */
        public Builder showDelay(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** Maximum width of the text in pixels. */
        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** Draws an arrow pointing at the anchor. */
        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** Overlay over the rest of the screen: accepted, none is drawn (the caller asks for none). */
        public Builder withOverlay(boolean overlay) {
            return this;
        }

        /** The style id is accepted and not read: the bubble's look is fixed here. */
        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder floating) {
            this.floating = floating;
            return this;
        }

        /** Ends the chain. */
        public Builder build() {
            return this;
        }
    }

    /** Tooltips on screen by id: one at a time for each id. */
    private static final SparseArray<Tooltip> SHOWING = new SparseArray<>();

    private final Context context;
    private final Builder builder;
    private PopupWindow popup;
    private ObjectAnimator floating;
    private long shownAt;

    private Tooltip(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public static Tooltip make(Context context, Builder builder) {
        return new Tooltip(context, builder);
    }

    /**
     * Shows the tooltip after the builder's show delay, once the anchor is attached, unless one with
     * the same id is on screen.
     */
    public void show() {
        builder.anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                display();
            }
        }, builder.showDelay);
    }

    private void display() {
        Tooltip old = SHOWING.get(builder.id);
        if (builder.anchor.getWindowToken() == null
                || (old != null && old.popup.getContentView().getWindowToken() != null)) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        if (builder.arrow) {
            TextView arrow = new TextView(context);
            arrow.setText("\u25B2");
            arrow.setTextColor(Color.DKGRAY);
            arrow.setIncludeFontPadding(false);
            content.addView(arrow);
        }
        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        text.setPadding(pad, pad, pad, pad);
        if (builder.maxWidth > 0) {
            text.setMaxWidth(builder.maxWidth);
        }
        content.addView(text);
        if (builder.floating != null) {
            // Room below the bubble for its floating motion.
            content.setPadding(0, 0, 0, (int) (builder.floating.distanceDp * density));
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.closePolicy.inside && SystemClock.uptimeMillis() - shownAt >= builder.activateDelay) {
                    popup.dismiss();
                }
            }
        });
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.closePolicy.outside);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before the activate delay has passed, a touch outside does not close it.
                return event.getAction() == MotionEvent.ACTION_OUTSIDE
                        && SystemClock.uptimeMillis() - shownAt < builder.activateDelay;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (floating != null) {
                    floating.cancel();
                }
                if (SHOWING.get(builder.id) == Tooltip.this) {
                    SHOWING.remove(builder.id);
                }
            }
        });
        View anchor = builder.anchor;
        shownAt = SystemClock.uptimeMillis();
        popup.showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2, 0);
        SHOWING.put(builder.id, this);

        if (builder.floating != null) {
            floating = ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, 0f,
                    builder.floating.distanceDp * density);
            floating.setDuration(builder.floating.duration);
            floating.setRepeatCount(ValueAnimator.INFINITE);
            floating.setRepeatMode(ValueAnimator.REVERSE);
            floating.start();
        }
        if (builder.hideAfter > 0) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            }, builder.hideAfter);
        }
    }
}
