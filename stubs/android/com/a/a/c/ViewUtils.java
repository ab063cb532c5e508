// Small working replacement for the view helper of the animation library whose providers live in
// com.a.a.a.a: not the original code.
package com.a.a.c;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Converts density-independent pixels to pixels of the device's screen. */
    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
