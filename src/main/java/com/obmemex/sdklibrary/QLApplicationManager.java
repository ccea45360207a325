package com.obmemex.sdklibrary;

import android.app.Application;

import com.obmemex.sdklibrary.platform.ADHelper;
import com.obmemex.sdklibrary.platform.CombinePlatform;

/**
 * The SDK's Application: keeps itself for getApplication() and hands itself to the ad helper and
 * the combine platform.
 */
public class QLApplicationManager extends Application {
    private static QLApplicationManager mApplication;

    public static Application getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        ADHelper.instance().onCreate(this, this);
        CombinePlatform.getInstance(this).applicationOnCreate(this);
        CombinePlatform.getInstance(this).initApplication(this, this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CombinePlatform.getInstance(this).applicationOnTerminate(this);
    }
}
