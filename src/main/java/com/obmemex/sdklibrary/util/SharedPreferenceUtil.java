/*
 * Stores and reads the SDK's settings in one private preferences file, choosing the typed
 * SharedPreferences call from the runtime class of the value or the default.
 */
package com.obmemex.sdklibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values in one preferences file, typed by the default value or the saved value.
 */
public class SharedPreferenceUtil {

    /**
     * Every SDK key lives in this one file, so keys must be unique across all callers.
     */
    private static final String FILE_NAME = "ql_sdk_preferences";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSharedPreferences(context);
        // The default's type picks the getter, so it must match how the key was saved; getString
        // on a key saved as an int throws ClassCastException. A null default, or one of any other
        // type, is returned without reading.
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return defaultValue;
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // A value of another type, or null, writes nothing, but the commit still runs.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // commit, not apply: some callers end the process right after saving.
        editor.commit();
    }
}
