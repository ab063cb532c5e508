/*
 * Builds plain Dialog instances from a layout without showing them, each with a title-less window
 * and a transparent background. buildDialog fills the dialog_general layout with an HTML message,
 * a button label and an optional title. It forwards the button click, together with the dialog, to
 * a ConfirmDialogListener. The caller must call show on the returned dialog.
 */
package com.velritra.wallet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.dialog.ConfirmDialogListener;

public class GeneralDialogFactory {

    // Activity that hosts the created dialogs
    private Activity activity;

    public GeneralDialogFactory(Activity activity) {
        this.activity = activity;
    }

    private Dialog createDialog(int layoutId) {
        Dialog dialog = new Dialog(activity);

        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own drawing is visible around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(layoutId);

        return dialog;
    }

    private static void notifyPositive(ConfirmDialogListener listener,
                                       Dialog dialog, View view) {
        // The dialog is handed to the listener, which decides whether to dismiss it; nothing here
        // closes it.
        listener.onPositiveClick(dialog);
    }

    public Dialog buildDialog(String title, String message, String button, ConfirmDialogListener listener) {
        final Dialog dialog = createDialog(R.layout.dialog_general);

        // The message is always parsed as HTML, using the mode-flag overload on API 24 and newer,
        // with no null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((MyTextView_lato_bold) dialog.findViewById(R.id.message)).setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((MyTextView_lato_bold) dialog.findViewById(R.id.message)).setText(Html.fromHtml(message));
        }
        ((MyButton_lato_bold) dialog.findViewById(R.id.btn_continue)).setText(button);


        // A null title hides the title view entirely. Any non-null title, even an empty one, keeps
        // the view visible with that text.
        if (title != null) {
            dialog.findViewById(R.id.title_dialog).setVisibility(View.VISIBLE);
            ((MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog)).setText(title);
        } else {
            dialog.findViewById(R.id.title_dialog).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.btn_continue).
                setOnClickListener(view -> notifyPositive(listener, dialog, view));

        return dialog;
    }
}
