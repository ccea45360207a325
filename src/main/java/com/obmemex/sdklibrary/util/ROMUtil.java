package com.obmemex.sdklibrary.util;

import android.os.Build;

/**
 * The device's ROM as Build reports it.
 */
public class ROMUtil {

    public static String getName() {
        return Build.BRAND;
    }

    public static String getVersion() {
        return Build.DISPLAY;
    }
}
