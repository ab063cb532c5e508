/*
 * Reports a failed recharge by showing the caller's message in the dialog_recharge_failed layout
 * with a single OK button. When finishOnOk is 1, pressing OK also finishes the host activity. The
 * title keeps the layout's own text.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class RechargeErrorDialog extends Dialog {

    public Activity activity;
    String message;
    MyButton_lato_bold okButton;
    int finishOnOk = 0;

    public RechargeErrorDialog(Activity activity, String message, int finishOnOk) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.finishOnOk = finishOnOk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_failed);

        MyTextView_lato_bold dialogTitle = findViewById(R.id.title_dialog);
        MyTextView_lato_bold dialogMessage = findViewById(R.id.dialog_message);

        // A null message keeps the layout's default message text.
        if (message != null) {
            dialogMessage.setText(message);
        }

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the value 1 finishes the host activity; 0 or any other value just closes
                // the dialog.
                if (finishOnOk == 1) {

                    activity.finish();
                }

                // cancel runs on both paths, after finish when finish applies.
                cancel();

            }
        });
    }
}
