/*
 * A process-wide event hub: a lazily created singleton keeps named listeners and passes each event
 * to all of them in turn.
 */
package com.obmemex.sdklibrary.event;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands every SDK event to each listener. Listeners are kept by name; adding one under a name
 * already taken replaces the old one.
 */
public class SDKEventManager {
    /**
     * Volatile, so the double-checked creation in instance() publishes a fully built object to
     * other threads.
     */
    private static volatile SDKEventManager mEventManager;
    /**
     * LinkedHashMap keeps the order in which names were first added; replacing a listener under an
     * existing name keeps its place.
     */
    private final Map<String, SDKEventCallBack> mListeners = new LinkedHashMap<>();

    private SDKEventManager() {
    }

    public static SDKEventManager instance() {
        if (mEventManager == null) {
            synchronized (SDKEventManager.class) {
                if (mEventManager == null) {
                    mEventManager = new SDKEventManager();
                }
            }
        }
        return mEventManager;
    }

    public synchronized void addEventListener(String name, SDKEventCallBack callBack) {
        mListeners.put(name, callBack);
    }

    public void distribute(SDKEvent event) {
        ArrayList<SDKEventCallBack> listeners;
        synchronized (this) {
            // The copy is taken under the lock and the listeners run outside it. A listener can
            // therefore add listeners while an event is being passed on without blocking or
            // breaking the loop; the new ones get only later events.
            listeners = new ArrayList<>(mListeners.values());
        }
        for (SDKEventCallBack listener : listeners) {
            listener.distribute(event);
        }
    }
}
