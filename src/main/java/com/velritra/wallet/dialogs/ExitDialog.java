/*
 * Asks the user to confirm leaving the host activity with two buttons. Yes finishes the activity
 * and closes the dialog; no only closes the dialog.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class ExitDialog extends Dialog {

    public Activity activity;
    String message;
    MyButton_lato_bold yesButton, noButton;

    public ExitDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        MyTextView_lato_bold dialogTitle = findViewById(R.id.title_dialog);
        MyTextView_lato_bold exitMessage = findViewById(R.id.exit_message);

        yesButton = findViewById(R.id.btn_yes);
        noButton =  findViewById(R.id.btn_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yes ends the host activity as well as the dialog. The activity is finished first
                // and the dialog is cancelled right after.
                activity.finish();
                cancel();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No leaves the host activity running and only closes the dialog.
                cancel();
            }
        });
    }
}
