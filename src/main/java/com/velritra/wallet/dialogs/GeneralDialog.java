/*
 * Shows an HTML-formatted message with an optional title and a single continue button. The three
 * constructors differ only in whether they also set title and finishOnContinue. onCreate applies
 * these settings to the dialog_general layout. The click handler closes the dialog and, when
 * finishOnContinue is 1, also finishes the host activity.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class GeneralDialog extends Dialog {

    public Activity activity;
    String title, htmlMessage;
    MyButton_lato_bold continueButton;
    /**
     * finishOnContinue and showTitle act as flags: only the value 1 turns the behaviour on, and
     * any other value, including the default 0, leaves it off.
     */
    int finishOnContinue = 0, showTitle;
    String buttonText;

    public GeneralDialog(Activity activity, String htmlMessage, String buttonText, int showTitle) {
        super(activity);
        this.activity = activity;
        this.htmlMessage = htmlMessage;
        this.buttonText = buttonText;
        this.showTitle = showTitle;
    }

    public GeneralDialog(Activity activity, String htmlMessage, String buttonText, int showTitle, int finishOnContinue) {
        super(activity);
        this.activity = activity;
        this.htmlMessage = htmlMessage;
        this.buttonText = buttonText;
        this.showTitle = showTitle;
        this.finishOnContinue = finishOnContinue;

    }

    /**
     * This is the only constructor that sets title. With the other two, title stays null and the
     * layout's own title text is kept.
     */
    public GeneralDialog(Activity activity, String title, String htmlMessage, String buttonText, int showTitle, int finishOnContinue) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.htmlMessage = htmlMessage;
        this.buttonText = buttonText;
        this.showTitle = showTitle;
        this.finishOnContinue = finishOnContinue;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);

        MyTextView_lato_bold dialogTitle = findViewById(R.id.title_dialog);
        MyTextView_lato_bold messageDialog = findViewById(R.id.message);
        continueButton =  findViewById(R.id.btn_continue);

        // Visibility depends on showTitle alone, so a title passed with showTitle 0 is still set
        // on the view but is not shown.
        if (showTitle == 1) {
            dialogTitle.setVisibility(View.VISIBLE);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        // A null message leaves the layout's text untouched. Otherwise the string is parsed as
        // HTML, so a message such as "<b>Done</b>" appears in bold.
        if (htmlMessage != null) {
            // The fromHtml overload that takes a mode flag exists from API 24 (N); older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageDialog.setText(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY));
            } else {
                messageDialog.setText(Html.fromHtml(htmlMessage));
            }
        }

        if (title != null) {
            dialogTitle.setText(title);
        }

        // An empty string keeps the button label defined in the layout. buttonText is dereferenced
        // here, so it must not be null.
        if (!buttonText.isEmpty()) {
            continueButton.setText(buttonText);
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With 1, the host activity is finished after the dialog closes; any other value
                // only closes the dialog.
                if (finishOnContinue == 1) {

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
