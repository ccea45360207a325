/*
 * Wraps one static AsyncHttpClient for every request, so all posts share its settings. The typed
 * post adapts the library's text handler to a DataCallback: it forwards onStart and onFinish,
 * turns the body into the requested type, and folds parse errors and transport failures into a
 * single onFailure path. The raw post hands its handler straight to the library.
 */
package com.obmemex.sdklibrary.http.work;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.util.HTLog;

import org.apache.http.Header;

/**
 * Posts forms to GlobalConstance.BASE_URL + path with one shared client.
 */
public class JHttpClient {

    /**
     * Created once when the class loads and shared by both post methods; a setting changed on it
     * applies to every later request.
     */
    private static final AsyncHttpClient mClient = new AsyncHttpClient();

    /**
     * Posts the form and parses a 2xx reply into clazz with fastjson (String.class: the body as
     * it came). A non-2xx reply, a network error or a parse error goes to onFailure.
     */
    public static <T> void post(Context context, String url, RequestParams params, final Class<T> clazz, final DataCallback<T> callback) {
        mClient.post(context, GlobalConstance.BASE_URL + url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                T data;
                try {
                    // String.class skips parsing so callers such as InitHelper can read the raw
                    // JSON themselves; a fastjson error, for example on a non-JSON body, goes to
                    // the catch.
                    data = clazz == String.class ? (T) responseString : JSON.parseObject(responseString, clazz);
                } catch (Exception e) {
                    HTLog.e("JHttpClient", url + " 解析失败: " + e);
                    callback.onFailure(statusCode, headers, e.toString(), e);
                    // Returning here keeps onSuccess from also running after onFailure.
                    return;
                }
                callback.onSuccess(statusCode, headers, data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HTLog.e("JHttpClient", url + " 请求失败: " + statusCode + " " + throwable);
                // Prefers the body text, then the throwable's message (String.valueOf turns a
                // missing message into "null"), then an empty string.
                String message = responseString != null ? responseString : throwable != null ? String.valueOf(throwable.getMessage()) : "";
                // The callback takes an Exception, so an Error or other Throwable is wrapped in
                // one; a null throwable stays null.
                Exception exception = throwable == null || throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
                callback.onFailure(statusCode, headers, message, exception);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Adds only the base URL; the handler gets the library's callbacks directly, with no parsing
     * or logging.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        mClient.post(GlobalConstance.BASE_URL + url, params, handler);
    }
}
