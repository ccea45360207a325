package com.obmemex.sdklibrary.util;

import android.content.Context;

/**
 * Looks resources up by type and name in the context's package.
 */
public class GetResIdUtil {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
