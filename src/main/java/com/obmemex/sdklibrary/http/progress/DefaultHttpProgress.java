/*
 * Wraps one ProgressDialog whose text is fixed at construction.
 */
package com.obmemex.sdklibrary.http.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with the given text. It is shown only on a live activity; otherwise show and
 * dismiss do nothing.
 */
public class DefaultHttpProgress {

    private Context mContext;
    private String mMessage;
    private ProgressDialog mDialog;

    public DefaultHttpProgress(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    public void show() {
        if (!isActivityAlive()) {
            return;
        }
        // The dialog is made on the first show and reused after that; touching outside it does not
        // close it.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(mMessage);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }

    public void dismiss() {
        // mDialog is non-null only if show ran on an Activity, so the cast is reached only for an
        // Activity. The isDestroyed check skips dismissing once that activity is gone.
        if (mDialog != null && mDialog.isShowing() && !((Activity) mContext).isDestroyed()) {
            mDialog.dismiss();
        }
    }

    private boolean isActivityAlive() {
        return mContext instanceof Activity && !((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed();
    }
}
