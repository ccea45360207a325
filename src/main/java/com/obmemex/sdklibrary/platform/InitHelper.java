/*
 * Builds the init form from a JSON config, signs it, posts it through JHttpClient with
 * String.class so the body stays raw, and then reads that JSON itself to choose success or
 * failure. The config's game_key never travels as a form field; it only seeds the signature.
 */
package com.obmemex.sdklibrary.platform;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.Md5Util;
import com.obmemex.sdklibrary.util.SignUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the init request: every key of the game's config except game_key, signed with the MD5 of
 * game_key followed by the sorted pairs. The reply's data object goes to onSuccess, a refusal's
 * message or a transport failure to onFailed.
 */
public class InitHelper {

    /**
     * isH5 is only logged; the request is built the same way either way.
     */
    public void init(Context context, boolean isH5, JSONObject config, final SDKSimpleCallBack<JSONObject> callBack) {
        HTLog.i("init isH5 = " + isH5);
        RequestParams params = new RequestParams();
        List<BasicNameValuePair> pairs = new ArrayList<>();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("game_key".equals(key)) {
                continue;
            }
            // optString turns each value, numbers and nested objects included, into its string
            // form, so the signed value matches the posted one.
            String value = config.optString(key);
            params.put(key, value);
            pairs.add(new BasicNameValuePair(key, value));
        }
        // The sign field is added after the pairs are collected, so it is not part of the data it
        // signs.
        params.put("sign", Md5Util.getMD5(config.optString("game_key") + SignUtil.sort(pairs)));
        JHttpClient.post(context, GlobalConstance.INIT, params, String.class, new DataCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    // Only a state of exactly "1" counts as success; "0", a missing state or any
                    // other value sends msg to onFailed.
                    if ("1".equals(response.optString("state"))) {
                        // getJSONObject throws if data is missing or not an object, and the catch
                        // turns that into onFailed.
                        callBack.onSuccess(response.getJSONObject("data"));
                    } else {
                        callBack.onFailed(response.optString("msg"));
                    }
                } catch (Exception e) {
                    callBack.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String message, Exception e) {
                // message is the body text or the message JHttpClient built from the error.
                callBack.onFailed(message);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
