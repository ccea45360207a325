package com.obmemex.sdklibrary;

import android.content.Intent;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.CombinePlatform;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.service.QLSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import sdkserver.StubSdkServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 24 and 25 of JOBS.md: the platform calls the SDK's own screens make. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest extends GameRunSupport {

    private static <T> SDKSimpleCallBack<T> into(AtomicReference<Object> result) {
        return new SDKSimpleCallBack<T>() {
            public void onSuccess(T data) { result.set(data); }
            public void onFailed(String msg) { result.set(msg); }
        };
    }

    private Object run(Consumer<AtomicReference<Object>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(result);
        assertTrue(await(() -> result.get() != null));
        return result.get();
    }

    private StubSdkServer.Account savedUser(String name, boolean current) {
        StubSdkServer.Account acc = server.createAccount(name, "pw");
        acc.token = "saved-token";
        UserData user = new UserData();
        user.setUid(acc.uid);
        user.setUserName(name);
        user.setToken(acc.token);
        UserDataNewManager.instance(activity).updateUserData(user);
        if (current) {
            UserDataNewManager.instance(activity).setCurrentUser(user);
        }
        return acc;
    }

    @Test
    public void savedTokenLogsInWithoutAScreen() {
        initSdk();
        StubSdkServer.Account acc = savedUser("auto1", false);
        QLGamePlatform.instance(activity).execute(activity, "operate_login", null);
        assertTrue(await(() -> calls.contains("login true " + acc.verifyToken)));
        assertEquals(acc.token, SDKParams.USER_TOKEN);
        assertEquals(acc.token, UserDataNewManager.instance(activity).getCurrentUser().getToken());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QLSocketService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.socketAddress(), started.getStringExtra("targetHostAndPort"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateCheckGivesTheFullPackageOrTheServerMessage() {
        startGame();
        QLGamePlatform platform = QLGamePlatform.instance(activity);
        InitResponse.DataBean.UpdateBean update = (InitResponse.DataBean.UpdateBean)
                run(r -> platform.getUpdateData(activity, into(r)));
        InitResponse.DataBean.UpdateBean.FullBean full = update.getFull();
        assertEquals(server.testGame().getJSONObject("latest").getString("download"), full.getDownload());
        assertEquals("1.1.0", full.getPackage_version());
        assertEquals(1, full.getType());

        GameParams.GAME_PACKAGE_VERSION = "1.1.0";
        full = ((InitResponse.DataBean.UpdateBean) run(r -> platform.getUpdateData(activity, into(r)))).getFull();
        assertEquals("当前已是最新版本", full.getDescription());
        assertNull(full.getSdk_version());
    }

    @Test
    public void vipServiceContactsOnlyForAVipAndCached() {
        initSdk();
        StubSdkServer.Account acc = savedUser("vip1", true);
        QLGamePlatform platform = QLGamePlatform.instance(activity);
        assertEquals("仅限VIP用户", run(r -> platform.getVipServiceData(activity, into(r))));

        PayInfo pay = new PayInfo();
        pay.setUid(acc.uid);
        pay.setCp_order_num("cp-vip");
        pay.setTotal_fee("10000");
        CombinePlatform.getInstance(activity).pay(activity, pay);
        assertTrue(await(() -> server.orders(acc.uid).size() == 1));
        server.markPaid(server.orders(acc.uid).get(0).orderId);
        AccountServiceDataResponse.DataBean contacts = (AccountServiceDataResponse.DataBean)
                run(r -> platform.getVipServiceData(activity, into(r)));
        assertEquals("800067890", contacts.getQq());
        assertSame(contacts, CacheManager.instance(activity).getVipServiceCache());
    }
}
