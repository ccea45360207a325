package com.obmemex.sdklibrary.callback;

import com.obmemex.sdklibrary.event.SDKEvent;

/**
 * Listener of the SDK events sent through SDKEventManager.
 */
public interface SDKEventCallBack {
    void distribute(SDKEvent event);
}
