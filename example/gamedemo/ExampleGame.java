/*
 * Drives a game through the SDK from start to end inside a Robolectric test. It starts a
 * StubSdkServer and points GlobalConstance and GameParams at it, then launches GameLauncher, whose
 * splash opens GameActivity. GameActivity forwards its lifecycle calls to QLGameSDK and chains its
 * work through the SDK callbacks: init leads to login, a successful login submits server and role
 * data, and the role data reply starts a payment and shows the float menu. The test pumps the main
 * looper with await until each stage shows up, and it prints what it sees instead of asserting.
 */
package gamedemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.QLSplashActivity;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.GlobalConstance;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.StubSdkServer;

/** The start: a game using the SDK, under Robolectric, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's launcher: the SDK's splash, then the game. */
    public static class GameLauncher extends QLSplashActivity {
        @Override
        public void onSplashStop() {
            // The test reads back the Intent started here with getNextStartedActivity and builds
            // GameActivity from it.
            startActivity(new Intent(this, GameActivity.class));
            finish();
        }
    }

    /** The game's activity: forwards its lifecycle, calls the SDK, prints its callbacks. */
    public static class GameActivity extends Activity implements SDKCallback {
        /**
         * Static and volatile, so the test's await loop can poll it without the activity and still
         * see a write made on whatever thread runs onInit. Only ever set to true, so it stays set
         * for any later test in the same JVM.
         */
        static volatile boolean initDone;
        /**
         * Every lifecycle forward and every SDK call in this activity goes through this field.
         */
        final QLGameSDK sdk = QLGameSDK.defaultSDK();
        String uid;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK gets onCreate before init. Init is passed this activity twice: as the host,
            // and as the SDKCallback whose methods below receive the results.
            sdk.onCreate(this, savedInstanceState);
            sdk.init(this, this);
        }

        /**
         * The entry callbacks run the framework first and then the SDK, while onPause, onStop and
         * onDestroy run the SDK first, so the SDK's handling nests inside the activity's own state
         * changes.
         */
        @Override protected void onStart() { super.onStart(); sdk.onStart(this); }
        @Override protected void onResume() { super.onResume(); sdk.onResumed(this); }
        @Override protected void onPause() { sdk.onPaused(this); super.onPause(); }
        @Override protected void onStop() { sdk.onStopped(this); super.onStop(); }
        @Override protected void onDestroy() { sdk.onDestroyed(this); super.onDestroy(); }

        @Override
        public void onInit(boolean ok, InitInfo info) {
            // info may be null, so game_id is printed only when it is present.
            System.out.println("onInit: " + ok + (info == null ? "" : ", game_id=" + info.getGame_id()));
            // Set whether init succeeded or not, so the test's first await ends either way, and
            // login is asked for even after a failed init.
            initDone = true;
            sdk.login(this);
        }

        @Override
        public void onLogin(boolean ok, String verifyToken) {
            System.out.println("onLogin: " + ok + ", verify_token=" + verifyToken);
            // On failure nothing is submitted, so no role data reply and no pay dialog follow, and
            // the test's second await runs out its full wait.
            if (!ok) {
                return;
            }
            // a game's server maps verify_token to the uid; here the SDK's saved user
            uid = UserDataNewManager.instance(this).getCurrentUser().getUid();
            // Server data goes first, then role data; only the role data reply (onSubmitRoleData)
            // carries the flow on to payment.
            SubmitServerData server = new SubmitServerData();
            server.setUid(uid);
            server.setServer_id("s1");
            server.setServer_name("一区");
            // Whole seconds since the epoch, e.g. 12345678 ms / 1000 gives "12345".
            server.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
            sdk.submitServerData(this, server);

            SubmitRoleData role = new SubmitRoleData();
            role.setUid(uid);
            role.setServer_id("s1");
            role.setServer_name("一区");
            role.setRole_id("r1");
            role.setRole_name("勇者");
            role.setRole_level("1");
            // The server and role ids here match the server entry submitted above.
            role.setDataType("enterGame");
            sdk.submitRoleData(this, role);
        }

        @Override
        public void onSubmitRoleData(boolean ok, int isVip) {
            // Pays whether or not the role data was accepted, using the uid kept from onLogin.
            System.out.println("onSubmitRoleData: " + ok + ", is_vip=" + isVip);
            PayInfo pay = new PayInfo();
            pay.setUid(uid);
            pay.setServer_id("s1");
            pay.setRole_id("r1");
            pay.setRole_name("勇者");
            pay.setRole_level("1");
            pay.setTotal_fee("6.00");
            // Prefixing the current time gives a new cp order number on each run.
            pay.setCp_order_num("cp-" + System.currentTimeMillis());
            pay.setExt("gems60");
            sdk.pay(this, pay);
            // Shown after pay is requested; the test finds it by the FloatView tag in the
            // activity's content view.
            sdk.showFloatMenu(this);
        }

        /**
         * This four-argument login result and the callbacks below only print, so they never move
         * the flow forward.
         */
        @Override public void onLogin(boolean ok, String id, String t, String n) { System.out.println("onLogin: " + ok); }
        @Override public void onLogout(boolean ok) { System.out.println("onLogout: " + ok); }
        @Override public void onPay(boolean ok) { System.out.println("onPay: " + ok); }
        @Override public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) {
            System.out.println("onFailed: " + type + ", " + msg);
        }
    }

    @Test
    public void play() throws Exception {
        // The server is stopped in finally, so a failed step does not leave it running.
        StubSdkServer server = new StubSdkServer(0).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            GlobalConstance.BASE_URL = server.baseUrl();
            JSONObject game = server.testGame();
            // Each GameParams value comes from the server's test game record, so the game identity
            // the SDK sends comes from the same server it talks to.
            GameParams.GAME_ID = game.getString("game_id");
            GameParams.GAME_KEY = game.getString("game_key");
            GameParams.GAME_CHANNEL_ID = game.getString("channel_id");
            GameParams.GAME_PACKAGE_NAME = game.getString("package_name");
            GameParams.GAME_PACKAGE_VERSION = game.getString("package_version");
            GameParams.GAME_SDK_VERSION = game.getString("sdk_version");
            GameParams.SDK_SPLASH = "portrait";
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            // Registers a package named com.tencent.mm with the shadow package manager, so the
            // package manager reports it as installed.
            shadowOf(app.getPackageManager()).installPackage(weChat);
            System.out.println("stand-in server at " + server.baseUrl());

            // setup() carries the launcher through create, start and resume, which puts up the
            // permission statement dialog.
            Robolectric.buildActivity(GameLauncher.class).setup();
            // the player accepts the permission statement; the splash runs 1.5 s
            Dialog statement = ShadowDialog.getLatestDialog();
            System.out.println("permission statement shown: " + statement.isShowing());
            statement.findViewById(id(app, "tvw_ps_confirm")).performClick();
            // 1600 ms of main-looper time passes the 1.5 s splash by 100 ms, so onSplashStop has
            // run and has started GameActivity.
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("launcher opened " + next.getComponent().getShortClassName());
            // Built from the launcher's own Intent; setup() triggers onCreate and, with it,
            // sdk.init.
            GameActivity activity = Robolectric.buildActivity(GameActivity.class, next).setup().get();

            // Waits for onInit, which has already called sdk.login, before the sign-in code is
            // sent.
            await(() -> GameActivity.initDone);
            // WeChat hands the sign-in code to the game's WeChat entry activity, which passes it on:
            app.sendBroadcast(new Intent("com.example.yourapp.WX_LOGIN").setPackage(app.getPackageName())
                    .putExtra("code", "wxcode-" + System.currentTimeMillis()));
            // Waits until the newest dialog's class is PayDialog, which marks the end of the
            // callback chain: login, both submissions and sdk.pay.
            await(() -> ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("PayDialog"));

            Dialog pay = ShadowDialog.getLatestDialog();
            WebView page = pay.findViewById(id(app, "wv_web_page"));
            System.out.println("pay dialog: " + pay.getClass().getSimpleName()
                    + ", page: " + shadowOf(page).getLastLoadedUrl());
            System.out.println("float menu shown: "
                    + (activity.findViewById(android.R.id.content).findViewWithTag("FloatView") != null));
        } finally {
            // Runs on both success and failure of the steps above.
            server.stop();
        }
    }

    /**
     * Looks up a view id by resource name in the app's package; getIdentifier returns 0 when no
     * such id exists.
     */
    private static int id(Application app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Idles the main looper until done, at most ~10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass runs queued main-looper work and then sleeps 10 ms, so 1000 passes give about
        // 10 s. If done never holds, the method returns normally and the caller goes on.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
