/*
 * Drives the combine platform's WeChat sign-in and combine pay through QLGameSDK and
 * CombinePlatform, with StubSdkServer answering over HTTP. Results are checked on the latest toast
 * or dialog, on SDKParams, on the service the login started, and on the requests and orders the
 * server recorded. Each test starts the SDK itself through the GameRunSupport helpers. The `calls`
 * list records the game's callbacks in order, as its "init true" and "login false null" entries
 * show.
 */
package com.obmemex.sdklibrary.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.obmemex.sdklibrary.GameRunSupport;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.service.QLSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import sdkserver.StubSdkServer;

/** The WeChat combine login and the combine pay order, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CombinePlatformTest extends GameRunSupport {

    @Test
    public void wechatCodeSignsInThroughTheServer() {
        initSdk();
        QLGameSDK.defaultSDK().login(activity);
        // Before any WeChat answer is set up, login only toasts that WeChat was not detected and
        // asks for its client to be installed. The reset clears that toast, so the null check
        // below sees only what the successful login shows.
        assertEquals("未检测到微信，请安装微信客户端", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        StubSdkServer.Account account = login();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(account.token, SDKParams.USER_TOKEN);
        // A successful sign-in starts QLSocketService with targetHostAndPort set to the push
        // socket's address. That address is the socket_ip which StubSdkServer.signIn puts into
        // every sign-in reply.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(QLSocketService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.socketAddress(), started.getStringExtra("targetHostAndPort"));
    }

    @Test
    public void noCodeOrARefusedCodeFailsTheLogin() {
        initSdk();
        // A null WeChat answer fails the login inside the SDK: calls gets its second entry, and no
        // request reaches /combine/login.
        wechatAnswers(null);
        assertTrue(await(() -> calls.size() == 2));
        assertEquals("login false null", calls.get(1));
        assertNull(server.lastRequest("/combine/login"));

        // "bad code!" does reach the server, but its space and '!' fail the code pattern of
        // /combine/login. The server refuses with 授权code无效 (invalid authorization code), which the
        // SDK shows as the message of a 登录失败! dialog.
        wechatAnswers("bad code!");
        assertTrue(await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "登录失败!".contentEquals(shadowOf(dialog).getTitle());
        }));
        assertEquals("授权code无效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused code adds no callback, so calls still holds only the init and the first
        // failed login.
        assertEquals(List.of("init true", "login false null"), calls);
    }

    @Test
    public void combinePayLeavesAnUnpaidOrderForTheUser() {
        startGame();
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

        // The order is created over HTTP off the test thread, so the test polls until the server
        // lists one for the uid. The order stays unpaid because StubSdkServer marks orders paid
        // only through markPaid.
        assertTrue(await(() -> !server.orders(uid).isEmpty()));
        StubSdkServer.Order order = server.orders(uid).get(0);
        assertFalse(order.paid);
        assertEquals("cp-42", order.cpOrderNum);
        assertEquals("600", order.money);
        assertEquals("ext-42", order.ext);
        // Order.request keeps every form field the pay call sent, so role fields are checked there
        // rather than on the order itself.
        assertEquals("r1", order.request.get("role_id"));
    }
}
