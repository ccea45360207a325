/*
 * Opens LoginActivity through the operate_login command and drives its account, one-tap register,
 * phone and reset-password forms by view name. Checks look at what StubSdkServer recorded and at
 * the game's login callback. openLoginScreen builds the activity before every test from the intent
 * the command started. find, click and type look up views by resource name in that activity.
 * assertLoggedIn waits for the activity to finish and for calls to hold "login true" with the
 * account's verifyToken.
 */
package com.obmemex.sdklibrary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.GameRunSupport;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sdkserver.StubSdkServer;

/** The SDK's login screen opened by operate_login without a saved user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends GameRunSupport {

    /**
     * Each test gets its own instance, built in openLoginScreen.
     */
    private LoginActivity mLogin;

    @Before
    public void openLoginScreen() {
        initSdk();
        QLGamePlatform.instance(activity).execute(activity, "operate_login", null);
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent by hand. setup runs it through to resumed.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        mLogin = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void accountLogin() {
        assertNull(mLogin.getActionBar());
        StubSdkServer.Account account = server.createAccount("player", "pwd123");
        click("btn_login");
        // An empty account field is refused in the app with a toast (the account cannot be empty)
        // before any request, so /user/login has nothing recorded.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/user/login"));

        type("edt_account", "player");
        type("edt_password", "pwd123");
        click("btn_login");
        assertLoggedIn(account);
    }

    @Test
    public void oneTapRegister() {
        // One-tap register fills the name and password from /user/random, which answers ql plus
        // six digits and an 8-character hex password. The fill arrives after an HTTP reply, so the
        // test polls until the name is set.
        click("btn_one_key_register");
        TextView name = (TextView) find("edt_account");
        assertTrue(await(() -> name.length() > 0));
        String password = ((TextView) find("edt_password")).getText().toString();
        click("btn_register");
        assertTrue(await(() -> server.account(name.getText().toString()) != null));
        assertEquals(password, server.account(name.getText().toString()).password);
        assertLoggedIn(server.account(name.getText().toString()));
        // Registering is expected to leave exactly one file whose name starts with account_ under
        // SDKParams.SDK_SAVE_PATH.
        String[] shots = new File(SDKParams.SDK_SAVE_PATH).list((dir, file) -> file.startsWith("account_"));
        assertEquals(1, shots.length);
    }

    @Test
    public void phoneLoginWithTheServersCode() {
        String phone = "13800001234";
        click("btn_phone_mode");
        type("edt_phone", phone);
        click("btn_get_code");
        // The server keeps every code it issues, so the test reads it back through lastCode. Type
        // reg is the code type that /user/mobilelogin consumes.
        assertTrue(await(() -> server.lastCode(phone) != null));
        assertEquals("reg", server.lastRequest("/user/code").get("type"));
        type("edt_code", server.lastCode(phone));
        type("edt_phone_password", "pwd123");
        click("btn_phone_submit");
        // On first use /user/mobilelogin creates an account named after the phone and sets its
        // phone.
        assertTrue(await(() -> server.account(phone) != null));
        assertLoggedIn(server.account(phone));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        StubSdkServer.Account account = server.createAccount("player", "oldpwd");
        // The phone is set first because /user/code refuses type find for a phone that belongs to
        // no account.
        account.phone = "13800005678";
        click("btn_forget_pwd");
        type("edt_phone", account.phone);
        click("btn_get_code");
        assertTrue(await(() -> server.lastCode(account.phone) != null));
        assertEquals("find", server.lastRequest("/user/code").get("type"));
        type("edt_code", server.lastCode(account.phone));
        type("edt_phone_password", "newpwd");
        click("btn_phone_submit");
        // /user/findpwd replaces the password on the server's Account in place. The SDK then signs
        // in through /user/login, whose recorded password must be the new one.
        assertTrue(await(() -> mLogin.isFinishing()));
        assertEquals("newpwd", account.password);
        assertEquals("newpwd", server.lastRequest("/user/login").get("password"));
        assertLoggedIn(account);
    }

    private void assertLoggedIn(StubSdkServer.Account account) {
        assertTrue(await(() -> mLogin.isFinishing()));
        // signIn issues a new verifyToken on every sign-in, so the match ties the callback to this
        // account's latest sign-in.
        assertTrue(calls.contains("login true " + account.verifyToken));
    }

    private View find(String name) {
        return mLogin.findViewById(id(name));
    }

    private void click(String name) {
        find(name).performClick();
    }

    private void type(String name, String text) {
        ((TextView) find(name)).setText(text);
    }
}
