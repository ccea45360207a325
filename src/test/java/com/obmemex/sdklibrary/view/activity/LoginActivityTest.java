package com.obmemex.sdklibrary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.view.ScreensTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sdkserver.StubSdkServer;

/** Jobs 11, 13, 14 and 15: the SDK's login screen opened by operate_login without a saved user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreensTestBase {

    private LoginActivity mLogin;

    @Before
    public void openLoginScreen() {
        startGame(true);
        QLGamePlatform.instance(mGame).execute(mGame, "operate_login", null);
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        mLogin = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void accountLogin() {
        StubSdkServer.Account account = server.createAccount("player", "pwd123");
        click("btn_login");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/user/login"));

        type(mLogin, "edt_account", "player");
        type(mLogin, "edt_password", "pwd123");
        click("btn_login");
        assertLoggedIn(account);
    }

    @Test
    public void oneTapRegister() {
        click("btn_one_key_register");
        TextView name = (TextView) find(mLogin, "edt_account");
        assertTrue(await(() -> name.length() > 0));
        String password = ((TextView) find(mLogin, "edt_password")).getText().toString();
        click("btn_register");
        assertTrue(await(() -> server.account(name.getText().toString()) != null));
        assertEquals(password, server.account(name.getText().toString()).password);
        assertLoggedIn(server.account(name.getText().toString()));
        String[] shots = new File(SDKParams.SDK_SAVE_PATH).list((dir, file) -> file.startsWith("account_"));
        assertEquals(1, shots.length);
    }

    @Test
    public void phoneLoginWithTheServersCode() {
        String phone = "13800001234";
        click("btn_phone_mode");
        type(mLogin, "edt_phone", phone);
        click("btn_get_code");
        assertTrue(await(() -> server.lastCode(phone) != null));
        assertEquals("reg", server.lastRequest("/user/code").get("type"));
        type(mLogin, "edt_code", server.lastCode(phone));
        type(mLogin, "edt_phone_password", "pwd123");
        click("btn_phone_submit");
        assertTrue(await(() -> server.account(phone) != null));
        assertLoggedIn(server.account(phone));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        StubSdkServer.Account account = server.createAccount("player", "oldpwd");
        account.phone = "13800005678";
        click("btn_forget_pwd");
        type(mLogin, "edt_phone", account.phone);
        click("btn_get_code");
        assertTrue(await(() -> server.lastCode(account.phone) != null));
        assertEquals("find", server.lastRequest("/user/code").get("type"));
        type(mLogin, "edt_code", server.lastCode(account.phone));
        type(mLogin, "edt_phone_password", "newpwd");
        click("btn_phone_submit");
        assertTrue(await(() -> mLogin.isFinishing()));
        assertEquals("newpwd", account.password);
        assertEquals("newpwd", server.lastRequest("/user/login").get("password"));
        assertLoggedIn(account);
    }

    private void assertLoggedIn(StubSdkServer.Account account) {
        assertTrue(await(() -> mLogin.isFinishing()));
        assertTrue(mEvents.contains("login true " + account.verifyToken));
    }

    private void click(String name) {
        find(mLogin, name).performClick();
    }
}
