package com.obmemex.sdklibrary.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Arguments of a QLGamePlatform operation, keyed by the operation name.
 */
public class SdkOperateParams {
    private final Map<String, Object> mParams = new HashMap<>();

    public void put(String key, Object value) {
        mParams.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = mParams.get(key);
        return value == null ? defaultValue : (T) value;
    }
}
