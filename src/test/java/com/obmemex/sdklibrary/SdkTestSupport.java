package com.obmemex.sdklibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.param.SDKParams;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import sdkserver.StubSdkServer;

/**
 * Base of the SDK's Robolectric tests: each test gets a fresh stand-in server on a free port,
 * GlobalConstance.BASE_URL pointing at it, GameParams set to its test game, and the SDK's
 * singletons reset.
 */
public abstract class SdkTestSupport {

    private static final String[] SINGLETONS = {"QLGameSDK", "platform.QLGamePlatform",
            "platform.QLGamePlatformHelper", "platform.CombinePlatform", "platform.ADHelper",
            "event.SDKEventManager", "manager.UserDataNewManager", "manager.UserDataManager",
            "manager.CacheManager", "manager.OrderDataManager", "view.SDKViewManager",
            "view.contentView.manager.ContentViewManager", "view.contentView.AccountServiceContentView",
            "view.contentView.AccountGiftContentView"};

    protected StubSdkServer server;

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        server = new StubSdkServer(0).start();
        GlobalConstance.BASE_URL = server.baseUrl();
        JSONObject game = server.testGame();
        GameParams.GAME_ID = game.getString("game_id");
        GameParams.GAME_KEY = game.getString("game_key");
        GameParams.GAME_CHANNEL_ID = game.getString("channel_id");
        GameParams.GAME_PACKAGE_NAME = game.getString("package_name");
        GameParams.GAME_PACKAGE_VERSION = game.getString("package_version");
        GameParams.GAME_SDK_VERSION = game.getString("sdk_version");
        SDKParams.USER_TOKEN = "";
    }

    @After
    public void stopServer() {
        server.stop();
        resetSingletons();
    }

    /** Clears every static field of the SDK's singleton classes that holds its own instance (and QLGameSDK's context). */
    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName("com.obmemex.sdklibrary." + name);
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || f.getType() == Context.class)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException ignored) {
                // a class the tree does not hold
            }
        }
    }

    /** Idles the main looper until cond holds or 10 s pass; answers whether it held. */
    public static boolean await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
