package com.obmemex.sdklibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestSupport;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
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
import java.util.ArrayList;
import java.util.List;

import sdkserver.StubSdkServer;

/** Job 8: a second sign-in of the same account elsewhere reaches the player as the 提示 dialog. */
@RunWith(RobolectricTestRunner.class)
public class KickUserJobTest extends SdkTestSupport {

    private final List<String> events = new ArrayList<>();

    @Test
    public void secondSignInElsewhereShowsTheKickDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QLGameSDK.defaultSDK().init(activity, new Recorder());
        assertTrue(await(() -> events.contains("init true")));

        activity.sendBroadcast(new Intent("com.example.yourapp.WX_LOGIN").putExtra("code", "kick-1")
                .setPackage(activity.getPackageName()));
        assertTrue(await(() -> events.contains("login true")));

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(server.socketAddress(), started.getStringExtra("targetHostAndPort"));
        ServiceController<QLSocketService> service = Robolectric.buildService(QLSocketService.class, started).create().startCommand(0, 1);
        assertTrue(await(() -> server.pushConnected(SDKParams.USER_TOKEN)));

        HttpURLConnection other = (HttpURLConnection) new URL(server.baseUrl() + "/combine/login").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode("{\"code\":\"kick-2\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());

        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof VisitorTipsDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", text(dialog, "tvw_tips_title"));
        assertEquals(StubSdkServer.KICK_MESSAGE, text(dialog, "tvw_tips_content"));
        service.destroy();
    }

    private static String text(Dialog dialog, String id) {
        TextView view = dialog.findViewById(GetResIdUtil.getId(dialog.getContext(), "id", id));
        assertNotNull(id, view);
        return view.getText().toString();
    }

    private class Recorder implements SDKCallback {
        public void onInit(boolean ok, InitInfo result) { events.add("init " + ok); }
        public void onLogin(boolean ok, String verifyToken) { events.add("login " + ok); }
        public void onLogin(boolean ok, String uid, String token, String userName) { }
        public void onLogout(boolean ok) { }
        public void onPay(boolean ok) { }
        public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) { events.add("failed " + type + " " + msg); }
        public void onSubmitRoleData(boolean ok, int code) { }
    }
}
