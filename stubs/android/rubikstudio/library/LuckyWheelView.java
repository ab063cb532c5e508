// Small working replacement for the LuckyWheel library's view: not the original code.
// Draws one coloured slice with its icon per item, a fixed pointer at the top, and spins to a
// chosen slot.
package rubikstudio.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.a.LuckyItem;

public class LuckyWheelView extends View {

    /** Told the target index once a spin has stopped. */
    public interface LuckyRoundItemSelectedListener {
        void onItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private final List<LuckyItem> items = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();
    private LuckyRoundItemSelectedListener listener;
    private ValueAnimator spin;
    private int round = 1;
    /** Clockwise turn of the wheel in degrees; at 0, slot 0 sits under the pointer. */
    private float angle;

    public LuckyWheelView(Context context) {
        super(context);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<LuckyItem> data) {
        items.clear();
        icons.clear();
        for (LuckyItem item : data) {
            items.add(item);
            icons.add(ContextCompat.getDrawable(getContext(), item.icon));
        }
        invalidate();
    }

    /** Full turns made before the wheel settles. */
    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Spins to the target index: index N stops with slot N-1 (the N-th item) under the pointer, and
     * the listener is told N. A call while the wheel turns is ignored.
     */
    public void startLuckyWheelWithTargetIndex(final int index) {
        if (items.isEmpty() || (spin != null && spin.isRunning())) {
            return;
        }
        float sweep = 360f / items.size();
        float target = ((360f - (index - 1) * sweep) % 360f + 360f) % 360f;
        float delta = ((target - angle % 360f) + 360f) % 360f;
        spin = ValueAnimator.ofFloat(angle, angle + round * 360f + delta);
        spin.setDuration(4000L + 100L * round);
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                angle %= 360f;
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            }
        });
        spin.start();
    }

    /** Stops a running spin without telling the listener. */
    public void stopSpinning() {
        if (spin != null) {
            spin.removeAllListeners();
            spin.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (items.isEmpty() || size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f * 0.92f;
        float sweep = 360f / items.size();
        float iconSize = radius * 0.3f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < items.size(); i++) {
            // Slot i is centred at i * sweep clockwise from the top, turned by the wheel's angle.
            float centre = -90f + i * sweep + angle;
            paint.setColor(items.get(i).color);
            canvas.drawArc(oval, centre - sweep / 2, sweep, true, paint);
            Drawable icon = icons.get(i);
            if (icon != null) {
                canvas.save();
                canvas.rotate(centre + 90f, cx, cy);
                int left = (int) (cx - iconSize / 2);
                int top = (int) (cy - radius * 0.65f - iconSize / 2);
                icon.setBounds(left, top, left + (int) iconSize, top + (int) iconSize);
                icon.draw(canvas);
                canvas.restore();
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.12f, paint);
        paint.setColor(Color.DKGRAY);
        float half = radius * 0.08f;
        float top = cy - radius - half;
        pointer.reset();
        pointer.moveTo(cx - half, top);
        pointer.lineTo(cx + half, top);
        pointer.lineTo(cx, top + half * 2.5f);
        pointer.close();
        canvas.drawPath(pointer, paint);
    }
}
