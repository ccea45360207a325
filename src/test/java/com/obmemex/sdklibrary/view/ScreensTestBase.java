package com.obmemex.sdklibrary.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestSupport;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A game activity that forwards its lifecycle to the SDK and records the SDK's callbacks. */
public abstract class ScreensTestBase extends SdkTestSupport {

    protected final List<String> mEvents = new CopyOnWriteArrayList<>();
    protected Activity mGame;

    protected QLGameSDK startGame(boolean init) {
        FloatView.user_phone_hint = false;
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        QLGameSDK sdk = QLGameSDK.defaultSDK();
        sdk.onCreate(mGame, null);
        sdk.onResumed(mGame);
        if (init) {
            sdk.init(mGame, new Recorder());
            assertTrue(await(() -> mEvents.contains("init true")));
        }
        return sdk;
    }

    protected static View find(Activity activity, String name) {
        return activity.findViewById(GetResIdUtil.getId(activity, "id", name));
    }

    protected static void type(Activity activity, String name, String text) {
        ((TextView) find(activity, name)).setText(text);
    }

    private class Recorder implements SDKCallback {
        public void onInit(boolean ok, InitInfo result) { mEvents.add("init " + ok); }
        public void onLogin(boolean ok, String result) { mEvents.add("login " + ok + " " + result); }
        public void onLogin(boolean ok, String uid, String token, String userName) { }
        public void onLogout(boolean ok) { }
        public void onPay(boolean ok) { }
        public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) { mEvents.add("failed " + msg); }
        public void onSubmitRoleData(boolean ok, int code) { }
    }
}
