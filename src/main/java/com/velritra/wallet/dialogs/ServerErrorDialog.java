/*
 * Reports a server failure with an optional message, error code and title. Each value is written
 * into the dialog_server_errror layout only when it is non-null, so the layout's defaults remain
 * otherwise. The return button closes the dialog and, when finishOnClose is 1, also finishes the
 * host activity. The four-argument constructor leaves finishOnClose at 0.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class ServerErrorDialog extends Dialog {

    public Activity activity;
    String message, title, errorCode;
    MyButton_lato_bold returnButton;
    int finishOnClose =0;

    public ServerErrorDialog(Activity activity, String message, String errorCode, String title) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.errorCode = errorCode;
        this.title = title;
    }

    public ServerErrorDialog(Activity activity, String message, String errorCode, String title, int finishOnClose) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.errorCode = errorCode;
        this.title = title;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_server_errror);

        MyTextView_lato_bold dialogTitle = findViewById(R.id.title_dialog);
        // In this layout, the message goes into the view with id internet_message.
        MyTextView_lato_bold messageText = findViewById(R.id.internet_message);
        MyTextView_lato_bold titleErrorCode = findViewById(R.id.title_error_code);

        if (message != null) {
            messageText.setText(message);
        }

        if (errorCode != null) {
            // The code is shown after the error string and a space. For the code "502", the line
            // reads that string followed by " 502".
            titleErrorCode.setText(activity.getString(R.string.errror) + " " + errorCode);
        }

        if (title != null) {
            dialogTitle.setText(title);
        }

        returnButton = findViewById(R.id.btn_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only the value 1 finishes the host activity. The dialog is dismissed and
                // cancelled on both paths.
                if (finishOnClose == 1) {

                    dismiss();
                    cancel();
                    activity.finish();
                } else {

                    dismiss();
                    cancel();
                }
            }
        });
    }
}
