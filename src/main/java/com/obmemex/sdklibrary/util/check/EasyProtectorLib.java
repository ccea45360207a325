package com.obmemex.sdklibrary.util.check;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Emulator detection from the Build properties.
 */
public class EasyProtectorLib {

    private static final String[] EMULATOR_MARKERS = {
            "generic", "emulator", "goldfish", "ranchu", "sdk_gphone", "google_sdk",
            "android sdk built for", "vbox86", "genymotion", "robolectric"};

    /**
     * True when a Build property carries a known emulator marker; the marker goes to
     * CheckResult.EMULATOR_NAME and, when given, to the callback.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String props = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT
                + "|" + Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.DEVICE).toLowerCase(Locale.ROOT);
        for (String marker : EMULATOR_MARKERS) {
            if (props.contains(marker)) {
                CheckResult.EMULATOR_NAME = marker;
                if (callback != null) {
                    callback.findEmulator(marker);
                }
                return true;
            }
        }
        CheckResult.EMULATOR_NAME = "";
        return false;
    }

    public interface EmulatorCheckCallback {
        void findEmulator(String emulatorInfo);
    }
}
