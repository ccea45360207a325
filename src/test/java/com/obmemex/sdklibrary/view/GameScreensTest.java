/*
 * Runs the SDK's game-facing screens over the helper's activity against StubSdkServer. It covers
 * the pay dialog and the order its page creates, the float menu and the account center it opens,
 * the bind-phone hint from the user info reply, and the exit and logout paths that end the
 * process. Checks read the shown dialogs and views, the URL the WebView loaded, the process state
 * Robolectric records, and what the server recorded for each path.
 */
package com.obmemex.sdklibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmemex.sdklibrary.GameRunSupport;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.Md5Util;
import com.obmemex.sdklibrary.util.SignUtil;
import com.obmemex.sdklibrary.view.dialog.PayDialog;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.StubSdkServer;

/** Pay, the float menu, exit and the phone hint: the SDK's screens over a game's activity. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest extends GameRunSupport {

    @Test
    public void payShowsTheServersPageForTheSignedOrder() throws Exception {
        StubSdkServer.Account account = server.createAccount("payer", "pwd123");
        QLGameSDK sdk = initSdk();
        // WeChat is installed before pay, and the page request then carries haswx=1.
        installWeChat();
        PayInfo info = new PayInfo();
        info.setUid(account.uid);
        info.setServer_id("s1");
        info.setRole_id("r1");
        info.setRole_name("hero");
        info.setRole_level("9");
        info.setCp_order_num("cp-001");
        info.setTotal_fee("12.99");
        info.setExt("x");
        sdk.pay(activity, info);

        // pay shows PayDialog synchronously, so the latest dialog is read without waiting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
        WebView web = dialog.findViewById(id("wv_web_page"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(server.baseUrl() + "/pay/page?"));
        // The test fetches the loaded URL itself. /pay/page creates the order from that request's
        // fields and answers HTML marking it 状态：未支付 (unpaid). The lastRequest read below holds the
        // fields of this fetch.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("状态：未支付"));
        }
        Map<String, String> got = new HashMap<>(server.lastRequest("/pay/page"));
        // The fee is given as 12.99 but reaches the server as 12.
        assertEquals("12", got.get("total_fee"));
        assertEquals("1", got.get("haswx"));
        assertEquals("cp-001", got.get("cp_order_num"));
        // sign is taken out first because it is not part of what it signs. The remaining fields,
        // sorted by SignUtil.sort and prefixed with GameParams.GAME_KEY, must hash to it.
        String sign = got.remove("sign");
        List<BasicNameValuePair> pairs = new ArrayList<>();
        got.forEach((k, v) -> pairs.add(new BasicNameValuePair(k, v)));
        assertEquals(Md5Util.getMD5(GameParams.GAME_KEY + SignUtil.sort(pairs)), sign);
        assertEquals(1, server.orders(account.uid).size());
    }

    @Test
    public void floatMenuShowsAfterLoginAndOpensTheAccountCenter() {
        QLGameSDK sdk = initSdk();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Before login, showFloatMenu adds no view tagged FloatView to the content view.
        sdk.showFloatMenu(activity);
        assertNull(content.findViewWithTag("FloatView"));

        StubSdkServer.Account account = login();
        sdk.showFloatMenu(activity);
        // A click on the float view opens the account center dialog at once. It is headed 个人中心
        // (personal center) and shows the signed-in username.
        content.findViewWithTag("FloatView").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("个人中心", ((TextView) dialog.findViewById(id("tvw_account_title"))).getText().toString());
        assertEquals("用户名：" + account.username, ((TextView) dialog.findViewById(id("tvw_account_name"))).getText().toString());
    }

    @Test
    public void userInfoAsksAUserWithoutPhoneToBindOne() {
        initSdk();
        login();
        // /user/info answers phone_hint 1 for an account without a phone, and the SDK then toasts
        // advice to bind a phone. The toast follows an HTTP reply, so the test polls for it.
        QLGamePlatform.instance(activity).sendUserInfoRequest(activity);
        assertTrue(await(() -> "为了您的账号安全，请尽快绑定手机".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void exitAsksBeforeInitAndTheCombineLogoutOrExitEndsTheProcess() {
        QLGameSDK sdk = startGame();
        // The loop runs twice. NEGATIVE must leave the process alive and let the next exit call
        // show the 是否退出 (quit?) dialog again, and POSITIVE must then kill it. Idling the main
        // looper runs whatever the click queued before the next check.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            sdk.exit(activity, true);
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否退出", shadowOf(alert).getTitle().toString());
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            alert.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // After initSdk runs again, logout and exit each report exit status 0 through the helper
        // exitStatus.
        initSdk();
        assertEquals(Integer.valueOf(0), exitStatus(() -> sdk.logout(activity)));
        assertEquals(Integer.valueOf(0), exitStatus(() -> sdk.exit(activity, true)));
    }
}
