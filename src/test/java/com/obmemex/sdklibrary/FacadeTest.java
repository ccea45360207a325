/*
 * Robolectric tests that drive the SDK facade the way a game's activity would. They use helpers
 * from GameRunSupport: initSdk, the callback strings recorded in calls, the stub server's request
 * log, and await and settle for asynchronous work. They cover init and activation, a refused init,
 * the signing of the server report, the role report type codes, and lifecycle tracking with the
 * new-day exit.
 */
package com.obmemex.sdklibrary;

import android.app.Application;

import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatformHelper;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sdkserver.StubSdkServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Init, server and role reports and the lifecycle, called the way a game's activity calls the facade. */
@RunWith(RobolectricTestRunner.class)
public class FacadeTest extends GameRunSupport {

    /**
     * Activation is stored per game in shared preferences under active_ plus the game id, and
     * defaults to false.
     */
    private boolean activated(String gameId) {
        return (boolean) SharedPreferenceUtil.getPreference(activity, "active_" + gameId, false);
    }

    /**
     * GAME_KEY is blanked first, so the assertion proves that init fills it from the server. IS_H5
     * is true only during initSdk, and the h5 url is then expected in initInfo.
     */
    @Test
    public void initFillsGameParamsActivatesOncePerGameAndRegistersWeChat() {
        GameParams.GAME_KEY = "";
        GameParams.IS_H5 = true;
        initSdk();
        GameParams.IS_H5 = false;
        assertEquals("init true", calls.get(0));
        assertEquals("1001", initInfo.getGame_id());
        assertEquals(server.testGame().getString("gameUrl"), initInfo.getH5_game_url());
        assertEquals(server.testGame().getString("game_key"), GameParams.GAME_KEY);
        assertEquals(1, SDKParams.OPEN_ADULT_SWITCH);
        assertTrue(await(() -> activated("1001")));
        assertEquals("1001", server.lastRequest("/sdk/active").get("game_id"));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.example.yourapp.WX_LOGIN")));

        // A game that is not yet active sends one /sdk/active request. Game 1001 is already active
        // and sends none, so the last logged request still carries 1002.
        QLGamePlatformHelper helper = QLGamePlatformHelper.instance(activity);
        GameParams.GAME_ID = "1002";
        helper.checkActive(activity);
        assertTrue(await(() -> activated("1002")));
        assertEquals("1002", server.lastRequest("/sdk/active").get("game_id"));
        GameParams.GAME_ID = "1001";
        helper.checkActive(activity);
        settle();
        assertEquals("1002", server.lastRequest("/sdk/active").get("game_id"));
    }

    /**
     * An unknown game id and package name make the server refuse init. calls must then hold
     * exactly one failure entry, with the error code and the server's message.
     */
    @Test
    public void refusedInitFailsWithErrorInit() {
        GameParams.GAME_ID = "9999";
        GameParams.GAME_PACKAGE_NAME = "com.unknown.game";
        initSdk();
        settle();
        assertEquals(List.of("failed ERROR_INIT 游戏不存在或未上线"), calls);
    }

    @Test
    public void nonH5GameInitsWithoutAGameUrl() {
        GameParams.GAME_ID = "1002";
        GameParams.GAME_PACKAGE_NAME = "com.example.yourapp";
        initSdk();
        assertEquals(List.of("init true"), calls);
        assertEquals("1002", initInfo.getGame_id());
        assertTrue(await(() -> activated("1002")));
    }

    /**
     * The server must record the chosen server id and name on the account, and the request must
     * carry the given timestamp and a matching sign.
     */
    @Test
    public void serverSelectionIsSentSigned() throws Exception {
        QLGameSDK sdk = initSdk();
        StubSdkServer.Account acc = server.createAccount("player1", "pw1");
        SubmitServerData data = new SubmitServerData();
        data.setUid(acc.uid);
        data.setServer_id("s7");
        data.setServer_name("七区");
        data.setTimestamp("1700000000");
        sdk.submitServerData(activity, data);
        assertTrue(await(() -> acc.server != null));
        assertEquals("s7 七区", acc.server);
        Map<String, String> sent = new TreeMap<>(server.lastRequest("/role/server"));
        assertEquals("1700000000", sent.get("timestamp"));
        String sign = sent.remove("sign");
        StringBuilder pairs = new StringBuilder(GameParams.GAME_KEY);
        // The sign is rebuilt from the fields sorted by key, without sign, joined as key=value
        // with &, and with GAME_KEY directly in front. The & is written only once the builder is
        // longer than GAME_KEY. Example: key K with fields b=2 and a=1 gives Ka=1&b=2.
        sent.forEach((k, v) -> pairs.append(pairs.length() > GameParams.GAME_KEY.length() ? "&" : "").append(k + "=" + v));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(pairs.toString().getBytes(UTF_8));
        // %032x pads the digest to 32 lowercase hex digits, so a digest that starts with zero
        // bytes still matches the sent sign.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }

    @Test
    public void roleReportsSendTypeCodesAndAnswerVip() {
        QLGameSDK sdk = initSdk();
        StubSdkServer.Account acc = server.createAccount("player2", "pw2");
        String[] types = {"createRole", "enterGame", "levelUp", "logout", "other"};
        for (int i = 0; i < types.length; i++) {
            SubmitRoleData role = new SubmitRoleData();
            role.setUid(acc.uid);
            role.setServer_id("s1");
            role.setRole_id("r1");
            role.setDataType(types[i]);
            // calls already holds the init entry, so after report i there must be i + 2 entries.
            int reports = i + 2;
            sdk.submitRoleData(activity, role);
            assertTrue(await(() -> calls.size() == reports));
            assertEquals("role true 0", calls.get(i + 1));
            // The expected codes are createRole 1, enterGame 2, levelUp 3, logout 4, and other 0
            // through the modulo.
            assertEquals(String.valueOf((i + 1) % 5), server.lastRequest("/role/data").get("type"));
        }

        // A report without a uid must show a toast containing uid为空 and add no callback. That
        // leaves the one init entry and the five role entries.
        SubmitRoleData noUid = new SubmitRoleData();
        noUid.setDataType("levelUp");
        sdk.submitRoleData(activity, noUid);
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("uid为空"));
        assertEquals(6, calls.size());
    }

    /**
     * onPaused clears the current activity and onResumed sets it again. A resume on the same day
     * gives no exit status.
     */
    @Test
    public void lifecycleTracksTheCurrentActivityAndANewDayEndsTheProcess() {
        QLGameSDK sdk = initSdk();
        SDKViewManager views = SDKViewManager.instance(RuntimeEnvironment.getApplication());
        assertSame(activity, views.getCurrentActivity());
        sdk.onPaused(activity);
        assertNull(views.getCurrentActivity());
        assertNull(exitStatus(() -> sdk.onResumed(activity)));
        assertSame(activity, views.getCurrentActivity());

        // The pause time is moved back 24 hours, formatted as yyyy-MM-dd HH:mm:ss, so the next
        // resume sees a new day and the process must exit with status 0.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86_400_000L));
        ReflectionHelpers.setField(sdk, "mOnPausedTime", yesterday);
        assertEquals(Integer.valueOf(0), exitStatus(() -> sdk.onResumed(activity)));
    }
}
