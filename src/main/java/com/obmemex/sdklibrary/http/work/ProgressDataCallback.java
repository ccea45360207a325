/*
 * Ties a progress dialog to a request's lifetime, with empty success and failure hooks for
 * subclasses to override.
 */
package com.obmemex.sdklibrary.http.work;

import com.obmemex.sdklibrary.http.progress.DefaultHttpProgress;

import org.apache.http.Header;

/**
 * Shows the progress dialog from the start of the request to its finish.
 */
public abstract class ProgressDataCallback<T> implements DataCallback<T> {

    private DefaultHttpProgress mProgress;

    public ProgressDataCallback(DefaultHttpProgress progress) {
        mProgress = progress;
    }

    /**
     * A subclass that overrides onStart or onFinish has to call super, or the dialog is never
     * shown or never dismissed.
     */
    @Override
    public void onStart() {
        mProgress.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, T data) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String message, Exception exception) {
    }

    @Override
    public void onFinish() {
        mProgress.dismiss();
    }
}
