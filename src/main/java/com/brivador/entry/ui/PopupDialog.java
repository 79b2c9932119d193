/*
 * A message box. Type 2 asks the player with confirm and cancel buttons; any other type only
 * confirms. The callback hears which button was pressed.
 */
package com.brivador.entry.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PopupDialog {
    public interface PopupCallback {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private PopupCallback callback;
    /**
     * Starts as 1, a box with only a confirm button.
     */
    private int type = 1;

    public PopupDialog(Activity activity) {
        // Not cancelable, so back or a tap outside cannot close it; the player must press a
        // button.
        builder = new AlertDialog.Builder(activity).setCancelable(false);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setPopupCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public void show() {
        // Buttons are added only in show, so setType must come before it; callback is read at
        // click time, so setPopupCallback may come later.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) callback.onConfirm();
            }
        });
        if (type == 2) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callback != null) callback.onCancel();
                }
            });
        }
        // Kept so dismiss can close the dialog that show created.
        dialog = builder.show();
    }

    public void dismiss() {
        // Does nothing before show or once the dialog has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
