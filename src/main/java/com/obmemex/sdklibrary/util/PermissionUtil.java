/*
 * Works out which of the SDK's dangerous permissions the manifest declares and are still
 * ungranted, then asks for them. The usual chain is getNeedPermissions, then
 * getNotGrantPermissions, then requestPermissions, which adds a headless RequestFragment to the
 * activity. That fragment asks the system and reports granted, rationale or denied to the
 * PermissionListener before it removes itself.
 */
package com.obmemex.sdklibrary.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.obmemex.sdklibrary.adapter.listener.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dangerous permissions the SDK uses: which the app declares, which are not granted, and
 * asking for them.
 */
public class PermissionUtil {

    /**
     * Only these permissions are ever returned by getNeedPermissions, whatever else the manifest
     * requests.
     */
    private static final List<String> SDK_PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private static final String FRAGMENT_TAG = "ql_permission_request";

    private Context mContext;

    private PermissionUtil(Context context) {
        mContext = context;
    }

    public static PermissionUtil instance(Context context) {
        return new PermissionUtil(context);
    }

    /**
     * The SDK's dangerous permissions that the app's manifest requests.
     */
    public List<String> getNeedPermissions() {
        List<String> result = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest requests
            // none; that is why it is checked below.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (SDK_PERMISSIONS.contains(permission)) {
                        result.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            HTLog.e("getNeedPermissions " + e);
        }
        return result;
    }

    public List<String> getNotGrantPermissions(List<String> permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked in turn, so the result keeps the caller's order; an empty
            // list gives an empty list.
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * Opens the system screen for the overlay permission when the app may not draw over others.
     */
    public void applyOrShowFloatWindow() {
        if (Settings.canDrawOverlays(mContext)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // system throws.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Nothing to ask: onGranted at once. Otherwise the activity asks the user, and the answer is
     * reported through a headless fragment that receives the result.
     */
    public void requestPermissions(List<String> permissions, PermissionListener listener) {
        if (permissions == null || permissions.isEmpty()) {
            listener.onGranted();
            return;
        }
        // Without an activity there is no FragmentManager to host the request, so every permission
        // asked for is reported as denied at once.
        if (!(mContext instanceof Activity)) {
            listener.onDenied(permissions);
            return;
        }
        FragmentManager manager = ((Activity) mContext).getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        // The fields are set before the add, so onCreate, which runs when the transaction
        // executes, finds them filled.
        fragment.mPermissions = permissions.toArray(new String[0]);
        fragment.mListener = listener;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Asks once it is attached and reports the answer to the listener, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        private String[] mPermissions;
        private PermissionListener mListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps mPermissions and mListener across a configuration
            // change, so an answer that arrives after a rotation still reaches the listener.
            setRetainInstance(true);
            if (mPermissions != null) {
                requestPermissions(mPermissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                // When the result array is shorter than permissions, as an interrupted request can
                // return, each missing entry counts as denied.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // If the user may still be shown an explanation for any denied permission, the
                    // whole result goes to onShouldShowRationale; otherwise it goes to onDenied.
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // The fragment removes itself before notifying, so a listener that asks again adds a
            // fresh fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mListener == null) {
                return;
            }
            if (denied.isEmpty()) {
                mListener.onGranted();
            } else if (rationale) {
                mListener.onShouldShowRationale(denied);
            } else {
                mListener.onDenied(denied);
            }
        }
    }
}
