// Small working replacement for the CoolToast library: not the original code.
// A toast of the given text on a coloured bubble, at a chosen position, with an optional icon.
package com.b.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class StyledToast {
    /** Short duration. */
    public static final int SHORT = Toast.LENGTH_SHORT;
    /** Centre of the screen. */
    public static final int CENTER = Gravity.CENTER;
    /** Warning style: the bubble's colour, amber. */
    public static final int WARNING = 0xFFFFB300;

    private final Context context;
    private int position = Gravity.BOTTOM;
    private int duration = Toast.LENGTH_SHORT;
    private int icon;

    public StyledToast(Context context) {
        this.context = context;
    }

    /** Gravity of the toast on the screen. */
    public void setPosition(int position) {
        this.position = position;
    }

    /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Drawable resource shown left of the text; 0 for none. */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /** Shows the text on a bubble of the style's colour. */
    public void show(String text, int style) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(style);
        view.setPadding(pad, pad, pad, pad);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setCompoundDrawablePadding(pad);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(position, 0, 0);
        toast.show();
    }
}
