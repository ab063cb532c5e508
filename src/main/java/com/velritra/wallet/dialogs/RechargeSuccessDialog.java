/*
 * Confirms a successful recharge with the caller's message and an OK button whose effect depends
 * on bonusMode. In bonus mode, the click records a flag in the "FirstTime" preferences and leaves
 * the host activity open; otherwise the click finishes the host activity. Both paths close the
 * dialog.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class RechargeSuccessDialog extends Dialog {

    public Activity activity;
    String message;
    MyButton_lato_bold okButton;
    SharedPreferences preferences;
  /**
   * Only the three-argument constructor can set bonusMode, so a dialog built with two arguments
   * always takes the finishing path.
   */
  int  bonusMode = 0;

    public RechargeSuccessDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    public RechargeSuccessDialog(Activity activity, String message, int bonusMode) {
        super(activity);
        // The preferences are opened only here. They are read only when bonusMode is 1, which this
        // constructor alone can set.
        preferences = activity.getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        this.activity = activity;
        this.message = message;
        this.bonusMode = bonusMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_success);

        MyTextView_lato_bold dialogTitle = findViewById(R.id.title_dialog);
        MyTextView_lato_bold dialogMessage = findViewById(R.id.dialog_message);
        dialogMessage.setText(message);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, bonusMode 1 stores isBonusDialog as true and the activity stays
                // open, while bonusMode 0 or 2 finishes the activity and writes nothing.
                if (bonusMode == 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isBonusDialog", true);
                    // commit persists the flag synchronously, before the dialog is cancelled.
                    editor.commit();
                } else {
                    activity.finish();
                }

                cancel();
            }
        });
    }
}
