package com.obmemex.sdklibrary.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.obmemex.sdklibrary.param.SDKParams;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts sent with the requests. Each returns "" when the device refuses to tell.
 */
public class DevicesUtil {

    /**
     * The SDK's folder on the external storage.
     */
    public static String getLocalSavePath() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/qlsdk";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sets SDKParams.SDK_OAID to the device's advertising-style identifier that Android gives
     * without a vendor SDK (the Settings.Secure ANDROID_ID), when it can be read.
     */
    public static void refreshOAID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)) {
                SDKParams.SDK_OAID = id;
            }
        } catch (Exception e) {
            HTLog.e("refreshOAID " + e);
        }
    }

    /**
     * The screen size in pixels as "WxH".
     */
    public static String getDisplay(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.widthPixels + "x" + metrics.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }

    public static String phoneCarrierName(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"...).
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info == null || info.getTypeName() == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made on the first call and kept in a preference, so it stays the same for the
     * install.
     */
    public static String getUUID(Context context) {
        String uuid = (String) SharedPreferenceUtil.getPreference(context, "sdk_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceUtil.savePreference(context, "sdk_uuid", uuid);
        }
        return uuid;
    }

    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * The first IPv4 address of the device that is not a loopback address.
     */
    public static String getPhoneIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HTLog.e("getPhoneIp " + e);
        }
        return "";
    }

    /**
     * True when the app may write the external storage.
     */
    public static boolean checkSaveFilePermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
