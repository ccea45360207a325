package com.obmemex.sdklibrary.adapter.listener;

import java.util.List;

/**
 * Outcome of a permission request: exactly one method is called.
 */
public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermission);

    void onShouldShowRationale(List<String> deniedPermission);
}
