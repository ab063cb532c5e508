package com.velritra.wallet.dialog;

import android.app.Dialog;

/**
 * Called when the button of a GeneralDialogFactory dialog is tapped; the listener decides whether
 * to dismiss the dialog.
 */
public interface ConfirmDialogListener {
    void onPositiveClick(Dialog dialog);
}
