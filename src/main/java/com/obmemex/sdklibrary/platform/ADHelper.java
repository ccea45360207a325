/*
 * Single shared hook object for advertising events, created lazily. onCreate stores a context and
 * an application, and init replaces only the context. Every other method, the register, login,
 * pay, role and lifecycle hooks, has an empty body, so calling it has no effect.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Application;
import android.content.Context;

import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;

public class ADHelper {
    private Context mContext;
    private Application mApplication;
    private static volatile ADHelper mAD;

    /**
     * Double-checked locking on the volatile field guarantees one instance across threads.
     */
    public static ADHelper instance() {
        if (mAD == null) {
            synchronized (ADHelper.class) {
                if (mAD == null) {
                    mAD = new ADHelper();
                }
            }
        }
        return mAD;
    }

    public void onCreate(Context context, Application application) {
        this.mContext = context;
        this.mApplication = application;
    }

    /**
     * Leaves mApplication as onCreate set it; only the context changes.
     */
    public void init(Context context) {
        this.mContext = context;
    }
    public void register(String accountType, String fromWhere) {
    }

    /* 账号登陆事件回传*/
    public void login(String accountType, String fromWhere) {
    }


    public void pay(String productId, String productName, String price) {}

    public void onCreateRole(SubmitRoleData submitRoleData) {
    }

    public void onUpdateLevel(SubmitRoleData submitRoleData) {
    }


    /* 生命周期相应事件*/
    public void onResume(Context context) {}

    public void onPaused(Context context) {}

    public void onDestroy(Context context) {}

    public void exit() {}

    public void logout()
    {

    }

    public void createOrder(PayInfo payInfo, String role_id) {
    }
}
