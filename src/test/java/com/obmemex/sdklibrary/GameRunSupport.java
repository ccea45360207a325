package com.obmemex.sdklibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import org.robolectric.Robolectric;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.StubSdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game's activity that forwards its lifecycle to the facade, and the SDKCallback calls it gets, in order. */
public abstract class GameRunSupport extends SdkTestSupport {

    protected Activity activity;
    /** The SDKCallback calls in order: "init true", "login true VERIFY_TOKEN", "logout true", "failed TYPE MSG", "role true IS_VIP". */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected volatile InitInfo initInfo;

    private final SDKCallback callback = new SDKCallback() {
        public void onInit(boolean ok, InitInfo r) { initInfo = r; calls.add("init " + ok); }
        public void onLogin(boolean ok, String r) { calls.add("login " + ok + " " + r); }
        public void onLogin(boolean ok, String uid, String token, String name) { }
        public void onLogout(boolean ok) { calls.add("logout " + ok); }
        public void onPay(boolean ok) { }
        public void onFailed(ErrorEntity.ERROR_TYPE t, String m) { calls.add("failed " + t + " " + m); }
        public void onSubmitRoleData(boolean ok, int code) { calls.add("role " + ok + " " + code); }
    };

    /** Builds the game's activity, created and resumed through the facade. */
    protected QLGameSDK startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        QLGameSDK sdk = QLGameSDK.defaultSDK();
        sdk.onCreate(activity, null);
        sdk.onResumed(activity);
        return sdk;
    }

    /** Inits the SDK from the game's activity (started first if need be), waiting for onInit or onFailed. */
    protected QLGameSDK initSdk() {
        QLGameSDK sdk = activity == null ? startGame() : QLGameSDK.defaultSDK();
        sdk.init(activity, callback);
        assertTrue(await(() -> !calls.isEmpty()));
        return sdk;
    }

    protected void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /** What the game's WeChat entry activity broadcasts when WeChat answers (code null: no code). */
    protected void wechatAnswers(String code) {
        Intent intent = new Intent("com.example.yourapp.WX_LOGIN").setPackage(activity.getPackageName());
        activity.sendBroadcast(code == null ? intent : intent.putExtra("code", code));
    }

    /** A game's login after init: WeChat installed, QLGameSDK.login, WeChat's fresh code; answers the signed-in account. */
    protected StubSdkServer.Account login() {
        installWeChat();
        QLGameSDK.defaultSDK().login(activity);
        int before = calls.size();
        wechatAnswers("player-" + before);
        assertTrue(await(() -> calls.size() > before));
        StubSdkServer.Account account = server.account(UserDataNewManager.instance(activity).getCurrentUser().getUid());
        assertEquals("login true " + account.verifyToken, calls.get(before));
        return account;
    }

    /** Runs call with System.exit trapped; answers the status it ended the process with, or null. */
    @SuppressWarnings("removal")
    protected static Integer exitStatus(Runnable call) {
        Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) { }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            call.run();
        } catch (SecurityException e) {
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(old);
        }
        return status[0];
    }

    protected int id(String name) {
        return GetResIdUtil.getId(activity, "id", name);
    }

    /** Idles the main looper for a while, for checking that nothing was sent. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }
}
