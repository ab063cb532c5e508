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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class b_2 {

    /** Side of the anchor the tooltip shows on. */
    public enum e {
        BOTTOM
    }

    /** When a touch closes the tooltip. */
    public static class d_2 {
        /** A touch inside or outside closes it; the touch still reaches the views below. */
        public static final d_2 f = new d_2(true, true);

        final boolean inside;
        final boolean outside;

        d_2(boolean inside, boolean outside) {
            this.inside = inside;
            this.outside = outside;
        }
    }

    /** Floating animation: the bubble moves up and down by a distance, in a period. */
    public static class a_2 {
        public static final a_2 e = new a_2(4, 400L);

        final int distanceDp;
        final long duration;

        a_2(int distanceDp, long duration) {
            this.distanceDp = distanceDp;
            this.duration = duration;
        }
    }

    public static class b_3 {
        final int id;
        View anchor;
        e gravity = e.BOTTOM;
        d_2 closePolicy = d_2.f;
        long hideAfter;
        long activateDelay;
        long showDelay;
        String text;
        int maxWidth;
        boolean arrow;
        a_2 floating;

        public b_3(int id) {
            this.id = id;
        }

        public b_3 a(View anchor, e gravity) {
            this.anchor = anchor;
            this.gravity = gravity;
            return this;
        }

        /** Close policy, and the time in ms after which it hides by itself (0: never). */
        public b_3 a(d_2 closePolicy, long hideAfter) {
            this.closePolicy = closePolicy;
            this.hideAfter = hideAfter;
            return this;
        }

        /** Time in ms after showing during which touches do not close it. */
        public b_3 a(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        /** Time in ms between the show call and the tooltip appearing. */
        public b_3 b(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        public b_3 a(String text) {
            this.text = text;
            return this;
        }

        /** Maximum width of the text in pixels. */
        public b_3 b(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** Draws an arrow pointing at the anchor. */
        public b_3 b(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** Overlay over the rest of the screen: accepted, none is drawn (the caller asks for none). */
        public b_3 a(boolean overlay) {
            return this;
        }

        /** The style id is accepted and not read: the bubble's look is fixed here. */
        public b_3 a(int styleId) {
            return this;
        }

        public b_3 a(a_2 floating) {
            this.floating = floating;
            return this;
        }

        /** Ends the chain. */
        public b_3 a() {
            return this;
        }
    }

    /** Tooltips on screen by id: one at a time for each id. */
    private static final SparseArray<b_2> SHOWING = new SparseArray<>();

    private final Context context;
    private final b_3 builder;
    private PopupWindow popup;
    private ObjectAnimator floating;
    private long shownAt;

    private b_2(Context context, b_3 builder) {
        this.context = context;
        this.builder = builder;
    }

    public static b_2 a(Context context, b_3 builder) {
        return new b_2(context, builder);
    }

    /**
     * Shows the tooltip after the builder's show delay, once the anchor is attached, unless one with
     * the same id is on screen.
     */
    public void a() {
        builder.anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, builder.showDelay);
    }

    private void show() {
        b_2 old = SHOWING.get(builder.id);
        if (builder.anchor.getWindowToken() == null
                || (old != null && old.popup.getContentView().getWindowToken() != null)) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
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
                if (SHOWING.get(builder.id) == b_2.this) {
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
