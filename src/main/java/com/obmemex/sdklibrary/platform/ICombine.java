/*
 * Declares the calls a channel integration receives: application hooks, account and payment
 * actions, role submission, screen setup and each activity lifecycle callback together with its
 * context. Implementations receive the same arguments as the matching activity callback, including
 * results and permission answers.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;

/**
 * A combine (channel) platform that the facade forwards its calls and the lifecycle to.
 */
public interface ICombine {
    void applicationOnCreate(Application application);

    void applicationOnTerminate(Application application);

    void initApplication(Application application, Context ctx);

    void init(Context context);

    void login(Context context);

    void logOut(Context context);

    void exit(Context context);

    void pay(Context context, PayInfo payInfo);

    void submitUserInfo(Context context, SubmitRoleData roleData);

    boolean is_combine();

    void setScreen(Context context, String type);

    void onCreate(Context context, Bundle savedInstanceState);

    void onStart(Context ctx);

    void onResume(Context context);

    void onPause(Context ctx);

    void onStop(Context ctx);

    void onRestart(Context ctx);

    void onDestory(Context context);

    void onNewIntent(Context ctx, Intent intent);

    void onWindowFocusChanged(Context ctx, boolean hasFocus);

    void onSaveInstanceState(Context context, Bundle outState);

    void onConfigurationChanged(Context context, Configuration configuration);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);
}
