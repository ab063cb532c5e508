/*
 * A text view that loads fonts/Lato-Regular.ttf from the assets on each inflation and draws it
 * with bold style applied.
 */
package com.velritra.wallet.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView_Spin extends TextView {

    public MyTextView_Spin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf"), Typeface.BOLD);
    }
}
