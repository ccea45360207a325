package com.obmemex.sdklibrary.callback;

/**
 * Result of a request: typed data on success, or a message on failure.
 */
public interface SDKSimpleCallBack<T> {
    void onSuccess(T data);

    void onFailed(String msg);
}
