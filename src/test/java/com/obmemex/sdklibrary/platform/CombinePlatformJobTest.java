package com.obmemex.sdklibrary.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestSupport;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.service.QLSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdkserver.StubSdkServer;

/** Jobs 2 and 28: the WeChat combine login and the combine pay order, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CombinePlatformJobTest extends SdkTestSupport {

    private final List<String> logins = new ArrayList<>();
    private Activity activity;

    private void initSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> inits = new ArrayList<>();
        QLGameSDK.defaultSDK().init(activity, new SDKCallback() {
            public void onInit(boolean ok, InitInfo result) { inits.add(ok); }
            public void onLogin(boolean ok, String verifyToken) { logins.add(ok + " " + verifyToken); }
            public void onLogin(boolean ok, String uid, String token, String userName) { }
            public void onLogout(boolean ok) { }
            public void onPay(boolean ok) { }
            public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) { }
            public void onSubmitRoleData(boolean ok, int code) { }
        });
        assertTrue(await(() -> inits.contains(true)));
    }

    private void wechatAnswers(String code) {
        Intent intent = new Intent("com.example.yourapp.WX_LOGIN").setPackage(activity.getPackageName());
        activity.sendBroadcast(code == null ? intent : intent.putExtra("code", code));
    }

    @Test
    public void loginWithoutWechatShowsTheToast() {
        initSdk();
        QLGameSDK.defaultSDK().login(activity);
        assertEquals("未检测到微信，请安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatCodeSignsInThroughTheServer() {
        initSdk();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        QLGameSDK.defaultSDK().login(activity);
        assertNull(ShadowToast.getTextOfLatestToast());

        wechatAnswers("player7-a1");
        assertTrue(await(() -> !logins.isEmpty()));
        assertEquals("{\"code\":\"player7-a1\"}", server.lastRequest("/combine/login").get("data"));
        String uid = UserDataNewManager.instance(activity).getCurrentUser().getUid();
        StubSdkServer.Account account = server.account(uid);
        assertEquals("true " + account.verifyToken, logins.get(0));
        assertEquals(account.token, SDKParams.USER_TOKEN);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(QLSocketService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.socketAddress(), started.getStringExtra("targetHostAndPort"));
    }

    @Test
    public void noCodeReportsAFailedLogin() {
        initSdk();
        wechatAnswers(null);
        assertTrue(await(() -> !logins.isEmpty()));
        assertEquals("false null", logins.get(0));
        assertNull(server.lastRequest("/combine/login"));
    }

    @Test
    public void refusedCodeShowsTheInfoDialog() {
        initSdk();
        wechatAnswers("used-code");
        assertTrue(await(() -> logins.size() == 1));
        wechatAnswers("used-code");
        assertTrue(await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "登录失败!".contentEquals(shadowOf(dialog).getTitle());
        }));
        assertEquals("授权code已被使用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, logins.size());
    }

    @Test
    public void combinePayLeavesAnUnpaidOrderForTheUser() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String uid = server.createAccount("payer", "secret").uid;
        PayInfo pay = new PayInfo();
        pay.setUid(uid);
        pay.setCp_order_num("cp-42");
        pay.setTotal_fee("600");
        pay.setServer_id("s1");
        pay.setRole_id("r1");
        pay.setRole_level("9");
        pay.setRole_name("勇者");
        pay.setExt("ext-42");
        CombinePlatform.getInstance(activity).pay(activity, pay);

        assertTrue(await(() -> !server.orders(uid).isEmpty()));
        StubSdkServer.Order order = server.orders(uid).get(0);
        assertFalse(order.paid);
        assertEquals("cp-42", order.cpOrderNum);
        assertEquals("600", order.money);
        assertEquals("ext-42", order.ext);
        assertEquals("r1", order.request.get("role_id"));
    }
}
