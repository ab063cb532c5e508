/*
 * A check box that loads fonts/Lato-Regular.ttf from the assets when inflated and draws it with
 * bold style applied.
 */
package com.velritra.wallet.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MyCheckBox_lato_bold extends CheckBox {

    public MyCheckBox_lato_bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf"), Typeface.BOLD);
    }
}
