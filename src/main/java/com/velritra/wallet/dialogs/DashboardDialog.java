/*
 * Shows a one-button notice whose title is a fixed string resource and whose body is the caller's
 * message. Pressing OK stores the current NotificationIndex value from the "MyReward" preferences
 * under NotificationIndexUpdateDashboard, then closes the dialog.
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

public class DashboardDialog extends Dialog {

    public Activity activity;
    String message;
    MyButton_lato_bold okButton;
    SharedPreferences preferences;
    int index =0;

    public DashboardDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        // The preferences are opened in the constructor, so they exist before any click handler
        // reads them.
        preferences = activity.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
    }

    private void onOkClicked(View view) {
    SharedPreferences.Editor editor = preferences.edit();
    // The stored index is copied unchanged, so a stored 7 becomes 7. If NotificationIndex was
    // never written, 0 is stored.
    editor.putInt("NotificationIndexUpdateDashboard", preferences.getInt("NotificationIndex",0));
    // commit writes synchronously, so the value is persisted before the dialog closes.
    editor.commit();
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dashboard);

        MyTextView_lato_bold dialogTitle = findViewById(R.id.title_dialog);
        MyTextView_lato_bold messageDialog = findViewById(R.id.dialog_message);
        dialogTitle.setText(activity.getString(R.string.important));
        messageDialog.setText(message);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this::onOkClicked);
    }
}
