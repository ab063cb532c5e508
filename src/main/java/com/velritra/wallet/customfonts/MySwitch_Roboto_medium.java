/*
 * A switch that uses the system sans-serif-medium family in normal style instead of reading a font
 * file from the assets.
 */
package com.velritra.wallet.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

public class MySwitch_Roboto_medium extends Switch {

    public MySwitch_Roboto_medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
