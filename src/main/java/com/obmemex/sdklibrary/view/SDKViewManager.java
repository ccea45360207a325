/*
 * Process-wide singleton that tracks the game's activities and the one in front, which callers set
 * through addActivity, removeActivity and setCurrentActivity. Its constructor subscribes to
 * SDKEventManager, so float-button and logout handling work only after instance() has run once.
 * startActivity and showPhoneHint use the current activity when one is set and fall back to the
 * application context.
 */
package com.obmemex.sdklibrary.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game's activities and the current one, starts the SDK's screens from it and shows the
 * float button on it when the "show float" event comes; a "logout event" closes the account dialog
 * and takes the float button off the activities.
 */
public class SDKViewManager {

    /**
     * Marked volatile so that the double-checked locking in instance() publishes a fully built
     * object.
     */
    private static volatile SDKViewManager mInstance;
    private Application mApplication;
    private List<Activity> mActivities = new ArrayList<>();
    private Activity mCurrentActivity;

    private SDKViewManager(Application application) {
        mApplication = application;
        SDKEventManager.instance().addEventListener("SDKViewManager", new SDKEventCallBack() {
            @Override
            public void distribute(SDKEvent event) {
                if (SDKEvent.EventType.EVENT_FLOAT.equals(event.getmEventType())) {
                    if (mCurrentActivity == null) {
                        HTLog.e("没有当前Activity，悬浮窗不显示");
                        return;
                    }
                    FloatView.show(mCurrentActivity);
                } else if (SDKEvent.EventType.EVENT_LOGOUT.equals(event.getmEventType())) {
                    ContentViewManager.instance().close();
                    // Hiding the button on both the list and the current activity also covers a
                    // current activity that was never added to the list.
                    for (Activity activity : mActivities) {
                        FloatView.hide(activity);
                    }
                    if (mCurrentActivity != null) {
                        FloatView.hide(mCurrentActivity);
                    }
                }
            }
        });
    }

    /**
     * Only the first call uses its application argument; later calls return the same object and
     * ignore theirs.
     */
    public static SDKViewManager instance(Application application) {
        if (mInstance == null) {
            synchronized (SDKViewManager.class) {
                if (mInstance == null) {
                    mInstance = new SDKViewManager(application);
                }
            }
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
        // Clearing the current activity when it is removed keeps later float and start calls off
        // an activity that is gone.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void startActivity(Class<?> cls) {
        if (mCurrentActivity != null) {
            mCurrentActivity.startActivity(new Intent(mCurrentActivity, cls));
        } else {
            // Outside an activity the intent needs FLAG_ACTIVITY_NEW_TASK, or the application
            // context cannot start it.
            Intent intent = new Intent(mApplication, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApplication.startActivity(intent);
        }
    }

    public void showPhoneHint() {
        // A long toast, shown on the application context when no activity is current.
        Toast.makeText(mCurrentActivity != null ? mCurrentActivity : mApplication, "为了您的账号安全，请尽快绑定手机", Toast.LENGTH_LONG).show();
    }
}
