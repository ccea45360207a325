package com.obmemex.sdklibrary;

import android.app.Activity;

import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** A game's activity calling the facade, and the SDKCallback it records. */
public abstract class GameRunSupport extends SdkTestSupport {

    protected Activity activity;
    protected volatile Boolean initOk, loginOk, logoutOk;
    protected volatile String loginResult, failedMsg;
    protected volatile ErrorEntity.ERROR_TYPE failedType;
    protected volatile InitInfo initInfo;
    protected volatile int roleReports, vip = -1;

    protected final SDKCallback callback = new SDKCallback() {
        public void onInit(boolean ok, InitInfo r) { initInfo = r; initOk = ok; }
        public void onLogin(boolean ok, String r) { loginResult = r; loginOk = ok; }
        public void onLogin(boolean ok, String uid, String token, String name) { }
        public void onLogout(boolean ok) { logoutOk = ok; }
        public void onPay(boolean ok) { }
        public void onFailed(ErrorEntity.ERROR_TYPE t, String m) { failedMsg = m; failedType = t; }
        public void onSubmitRoleData(boolean ok, int code) { vip = code; roleReports++; }
    };

    /** Builds the game's activity and inits the SDK from it, waiting for onInit or onFailed. */
    protected QLGameSDK initSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        QLGameSDK sdk = QLGameSDK.defaultSDK();
        sdk.init(activity, callback);
        assertTrue(await(() -> initOk != null || failedType != null));
        return sdk;
    }

    /** Idles the main looper for a while, for checking that nothing was sent. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }
}
