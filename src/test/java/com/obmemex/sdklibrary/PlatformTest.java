/*
 * Drives QLGamePlatform, CombinePlatform and the QLGameSDK facade as a game would, against the
 * stub server from SdkTestSupport. One test instead uses a bare HttpServer that answers with empty
 * bodies. Results of SDKSimpleCallBack calls are collected through into and run, which wait on the
 * main looper, while facade callbacks are read from the calls list of GameRunSupport. savedUser
 * seeds an account both on the server and in the local user store, so auto login and the VIP
 * lookup have a user to act for.
 */
package com.obmemex.sdklibrary;

import android.app.AlertDialog;
import android.content.Intent;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.CombinePlatform;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.service.QLSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import sdkserver.StubSdkServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Auto login, the update check and VIP service data: the platform calls the SDK's own screens make. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends GameRunSupport {

    /**
     * Success and failure land in the same reference, so a caller tells them apart by type: a
     * String is the failure message and anything else is the data. A null success value would
     * leave it unset and make run fail.
     */
    private static <T> SDKSimpleCallBack<T> into(AtomicReference<Object> result) {
        return new SDKSimpleCallBack<T>() {
            public void onSuccess(T data) { result.set(data); }
            public void onFailed(String msg) { result.set(msg); }
        };
    }

    /**
     * Waits the 10 s that await allows for either callback, and fails the test if neither one
     * arrives.
     */
    private Object run(Consumer<AtomicReference<Object>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(result);
        assertTrue(await(() -> result.get() != null));
        return result.get();
    }

    private StubSdkServer.Account savedUser(String name, boolean current) {
        StubSdkServer.Account acc = server.createAccount(name, "pw");
        // The server account and the local user get the same token, which the auto-login test
        // later expects to find in SDKParams.USER_TOKEN.
        acc.token = "saved-token";
        UserData user = new UserData();
        user.setUid(acc.uid);
        user.setUserName(name);
        user.setToken(acc.token);
        UserDataNewManager.instance(activity).updateUserData(user);
        if (current) {
            UserDataNewManager.instance(activity).setCurrentUser(user);
        }
        return acc;
    }

    @Test
    public void savedTokenLogsInWithoutAScreen() {
        initSdk();
        StubSdkServer.Account acc = savedUser("auto1", false);
        // The "operate_login" command is expected to sign in with the saved token alone. The test
        // checks for a successful onLogin, the stored token, the socket service started at the
        // server's socket address, and no launched activity.
        QLGamePlatform.instance(activity).execute(activity, "operate_login", null);
        assertTrue(await(() -> calls.contains("login true " + acc.verifyToken)));
        assertEquals(acc.token, SDKParams.USER_TOKEN);
        assertEquals(acc.token, UserDataNewManager.instance(activity).getCurrentUser().getToken());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QLSocketService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.socketAddress(), started.getStringExtra("targetHostAndPort"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyRepliesReportAFailureInsteadOfCrashing() throws Exception {
        initSdk();
        StubSdkServer.Account acc = savedUser("empty1", true);
        // Port 0 lets the system pick a free port. Each request path is recorded, and a 200 with
        // length -1 sends headers but no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = new CopyOnWriteArrayList<>();
        empty.createContext("/", ex -> { asked.add(ex.getRequestURI().getPath()); ex.sendResponseHeaders(200, -1); ex.close(); });
        empty.start();
        // This is set after initSdk, so init itself ran against the stub server. The next test's
        // setup points BASE_URL at a new stub.
        GlobalConstance.BASE_URL = "http://127.0.0.1:" + empty.getAddress().getPort();
        try {
            QLGamePlatform platform = QLGamePlatform.instance(activity);
            AtomicReference<Object> bound = new AtomicReference<>();
            // Toasts are counted from this baseline, one new toast per phone request. bound
            // staying null shows that neither callback of the bind or unbind request was called.
            int toasts = ShadowToast.shownToastCount();
            platform.sendVerifyCodeRequest(activity, 0, "13800002222");
            assertTrue(await(() -> ShadowToast.shownToastCount() == toasts + 1));
            platform.sendBindPhoneRequest(activity, "13800002222", "1234", into(bound));
            assertTrue(await(() -> ShadowToast.shownToastCount() == toasts + 2));
            platform.sendUnBindPhoneRequest(activity, "13800002222", "1234", "pw", into(bound));
            assertTrue(await(() -> ShadowToast.shownToastCount() == toasts + 3));
            assertEquals("无返回数据", ShadowToast.getTextOfLatestToast());
            assertNull(bound.get());

            installWeChat();
            QLGameSDK.defaultSDK().login(activity);
            wechatAnswers("code-1");
            // With no body, the WeChat login is expected to end in an alert dialog with the
            // login-auth failure message, not in an onLogin or onFailed call.
            assertTrue(await(() -> {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "后台登录认证失败".contentEquals(shadowOf(dialog).getMessage());
            }));
            PayInfo pay = new PayInfo();
            pay.setTotal_fee("600");
            CombinePlatform.getInstance(activity).pay(activity, pay);
            assertTrue(await(() -> "获取订单失败".equals(ShadowToast.getTextOfLatestToast())));
            SubmitRoleData role = new SubmitRoleData();
            role.setUid(acc.uid);
            role.setDataType("enterGame");
            QLGameSDK.defaultSDK().submitRoleData(activity, role);
            // Role data shows no toast or dialog, so the test waits until the request reaches the
            // empty server. settle then gives any late callback time to show up.
            assertTrue(await(() -> asked.contains("/role/data")));
            settle();
            // Only the init callback may have fired; none of the failures above may reach the game
            // as onLogin, onFailed or onSubmitRoleData.
            assertEquals(List.of("init true"), calls);
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void updateCheckGivesTheFullPackageOrTheServerMessage() {
        // Only startGame, with no init, so the update check is expected to work before the SDK is
        // initialised.
        startGame();
        QLGamePlatform platform = QLGamePlatform.instance(activity);
        InitResponse.DataBean.UpdateBean update = (InitResponse.DataBean.UpdateBean)
                run(r -> platform.getUpdateData(activity, into(r)));
        InitResponse.DataBean.UpdateBean.FullBean full = update.getFull();
        assertEquals(server.testGame().getJSONObject("latest").getString("download"), full.getDownload());
        assertEquals("1.1.0", full.getPackage_version());
        assertEquals(1, full.getType());

        // Reporting the latest version instead makes the server answer with a message in the
        // description and no SDK version. Setup sets this static again for the next test.
        GameParams.GAME_PACKAGE_VERSION = "1.1.0";
        full = ((InitResponse.DataBean.UpdateBean) run(r -> platform.getUpdateData(activity, into(r)))).getFull();
        assertEquals("当前已是最新版本", full.getDescription());
        assertNull(full.getSdk_version());
    }

    @Test
    public void vipServiceContactsOnlyForAVipAndCached() {
        initSdk();
        StubSdkServer.Account acc = savedUser("vip1", true);
        QLGamePlatform platform = QLGamePlatform.instance(activity);
        // The current user has no paid orders yet, so the call fails with the server's VIP-only
        // message.
        assertEquals("仅限VIP用户", run(r -> platform.getVipServiceData(activity, into(r))));

        PayInfo pay = new PayInfo();
        pay.setUid(acc.uid);
        pay.setCp_order_num("cp-vip");
        pay.setTotal_fee("10000");
        // An order with a fee of 10000, once marked paid on the stub server, is expected to make
        // the user a VIP. The second call then returns the contacts and leaves that same object in
        // CacheManager.
        CombinePlatform.getInstance(activity).pay(activity, pay);
        assertTrue(await(() -> server.orders(acc.uid).size() == 1));
        server.markPaid(server.orders(acc.uid).get(0).orderId);
        AccountServiceDataResponse.DataBean contacts = (AccountServiceDataResponse.DataBean)
                run(r -> platform.getVipServiceData(activity, into(r)));
        assertEquals("800067890", contacts.getQq());
        assertSame(contacts, CacheManager.instance(activity).getVipServiceCache());
    }
}
