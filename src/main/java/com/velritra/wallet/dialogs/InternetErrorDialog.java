/*
 * Shows the dialog_internet layout with a single try-again button that only closes the dialog. The
 * button repeats no request itself and leaves the host activity open.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class InternetErrorDialog extends Dialog {

    public Activity activity;
    String message;
    MyButton_lato_bold tryAgainButton;

    public InternetErrorDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_internet);

        MyTextView_lato_bold dialogTitle = findViewById(R.id.title_dialog);
        MyTextView_lato_bold internetError = findViewById(R.id.internet_message);

        tryAgainButton = findViewById(R.id.btn_tryagain);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both dismiss and cancel are called here; nothing else happens on this click.
                dismiss();
                cancel();
            }
        });
    }
}
