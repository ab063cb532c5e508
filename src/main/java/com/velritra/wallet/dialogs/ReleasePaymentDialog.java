/*
 * Shows the caller's message in the dialog_release_payment layout. On OK, it opens the
 * ReleasePayment activity from the host and closes the dialog. The host activity is not finished
 * and stays beneath the new screen.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.ReleasePayment;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class ReleasePaymentDialog extends Dialog {

    public Activity activity;
    String message;
    MyButton_lato_bold okButton;
    int  index=0;

    public ReleasePaymentDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_release_payment);

        MyTextView_lato_bold dialogMessage = findViewById(R.id.dialog_message);
        LinearLayout imgTitle = findViewById(R.id.img_title);
        dialogMessage.setText(message);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

           // The explicit intent targets ReleasePayment and carries no extras, so that screen
           // receives no data from this dialog.
           Intent intent = new Intent(activity, ReleasePayment.class);
           activity.startActivity(intent);
           // The dialog is cancelled after startActivity, so it is gone when the user returns to
           // the host.
           cancel();
            }
        });
    }


}
