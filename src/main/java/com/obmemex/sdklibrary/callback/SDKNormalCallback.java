package com.obmemex.sdklibrary.callback;

import com.alibaba.fastjson.JSONObject;

/**
 * Result of a request: the reply JSON on success, or a message on failure.
 */
public interface SDKNormalCallback {
    void onSuccess(JSONObject jsonObject);

    void onFailed(String msg);
}
