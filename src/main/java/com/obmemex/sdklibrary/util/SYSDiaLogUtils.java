/*
 * Shows AlertDialog-based dialogs at once; the confirm dialog reports which button was pressed
 * through ConfirmDialogListener, and the info dialog only closes itself.
 */
package com.obmemex.sdklibrary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain system dialogs: a confirm dialog with two buttons and an info dialog with one.
 */
public class SYSDiaLogUtils {

    /**
     * Confirm reports (false, true), cancel reports (true, false).
     */
    public static void showConfirmDialog(Context context, String title, String msg, String confirmText, String cancelText, final ConfirmDialogListener listener) {
        // The dialog stays cancelable, so a back press or an outside tap closes it without calling
        // the listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener is called without a null check, so it must be non-null.
                        listener.onClickButton(false, true);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClickButton(true, false);
                    }
                })
                .show();
    }

    /**
     * When cancelable is false, back presses and outside taps cannot close the dialog, and only
     * the button does.
     */
    public static void showInfoDialog(Context context, String title, String msg, String buttonText, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Called once per button click; the two flags are always opposite, so a caller can test either
     * one.
     */
    public interface ConfirmDialogListener {
        void onClickButton(boolean isCancel, boolean isCancelOut);
    }
}
