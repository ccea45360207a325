/*
 * Signs in once and runs QLSocketService from the intent that login started, so its socket
 * registers the token with the server's push socket. It then posts a second sign-in straight to
 * /combine/login and checks that the SDK shows VisitorTipsDialog with the 提示 title and the
 * server's KICK_MESSAGE. StubSdkServer.signIn pushes that message to the push client of the
 * account's previous token before issuing a new one.
 */
package com.obmemex.sdklibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obmemex.sdklibrary.GameRunSupport;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import sdkserver.StubSdkServer;

/** A second sign-in of the same account elsewhere reaches the player as the 提示 dialog. */
@RunWith(RobolectricTestRunner.class)
public class KickUserTest extends GameRunSupport {

    @Test
    public void secondSignInElsewhereShowsTheKickDialog() throws Exception {
        initSdk();
        login();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric only records a started service, so the test builds it from the captured
        // intent and calls create and startCommand. The await then waits until the service's
        // socket has sent the token as its first line, which puts it among the server's push
        // clients.
        ServiceController<QLSocketService> service = Robolectric.buildService(QLSocketService.class, started).create().startCommand(0, 1);
        assertTrue(await(() -> server.pushConnected(SDKParams.USER_TOKEN)));

        // /combine/login derives the openid from the part of the code before its first '-', here
        // "player". This post therefore maps to the account whose WeChat code shares that prefix,
        // as another device would.
        HttpURLConnection other = (HttpURLConnection) new URL(server.baseUrl() + "/combine/login").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            // The body is one form field, data, holding JSON with a code, which is the shape
            // /combine/login parses.
            out.write(("data=" + URLEncoder.encode("{\"code\":\"player-elsewhere\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());

        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof VisitorTipsDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(id("tvw_tips_title"))).getText().toString());
        assertEquals(StubSdkServer.KICK_MESSAGE, ((TextView) dialog.findViewById(id("tvw_tips_content"))).getText().toString());
        service.destroy();
    }
}
