/*
 * Exercises the SDK's on-device stores: pay reports saved as orders through QLGamePlatform and
 * OrderDataManager, and users kept by UserDataNewManager and UserDataManager. Every test points
 * SDKParams.SDK_SAVE_PATH at a fresh TemporaryFolder and writes or reads JSON files under it. It
 * calls resetSingletons so the next instance() call builds a new manager that reloads from disk
 * instead of answering from memory.
 */
package com.obmemex.sdklibrary;

import android.Manifest;
import android.app.Application;
import android.os.Build;

import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.OrderDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The orders and users the SDK keeps on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest extends SdkTestSupport {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Application app;
    private final String savePath = SDKParams.SDK_SAVE_PATH;

    @Before
    public void saveIntoTempFolder() {
        app = RuntimeEnvironment.getApplication();
        SDKParams.SDK_SAVE_PATH = dir.getRoot().getPath();
    }

    @After
    public void restoreSavePath() {
        SDKParams.SDK_SAVE_PATH = savePath;
    }

    /**
     * The path is relative to the temporary root. With json null only the parent folders are made,
     * which gives a handle to a file the SDK itself is expected to write.
     */
    private File file(String path, String json) throws Exception {
        File f = new File(dir.getRoot(), path);
        f.getParentFile().mkdirs();
        if (json != null) {
            Files.write(f.toPath(), json.getBytes(UTF_8));
        }
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), UTF_8);
    }

    private static UserData user(String uid, String name) {
        UserData u = new UserData();
        u.setUid(uid);
        u.setUserName(name);
        u.setToken("t-" + uid);
        return u;
    }

    @Test
    public void payReportStoresAnOrderOnceAndLoadingDropsOrdersOver30Days() throws Exception {
        QLGamePlatform platform = QLGamePlatform.instance(app);
        platform.sendPayReport(app, "10001", "600", "cp1");
        LocalOrderInfo stored = OrderDataManager.instance(app).getOrderData("cp1");
        assertEquals("1", stored.getStatus());
        assertEquals("10001", stored.getUid());
        assertTrue(OrderDataManager.instance(app).getUserOrderList("10001").isEmpty());
        // The pause gives any rewrite of cp1 a different updateTime, so the equal times checked
        // next show that the repeated report left the stored order as it was.
        Thread.sleep(5);
        platform.sendPayReport(app, "10001", "600", "cp1");
        assertEquals(stored.getUpdateTime(), OrderDataManager.instance(app).getOrderData("cp1").getUpdateTime());
        // A total fee of "0" is expected to store no order at all.
        platform.sendPayReport(app, "10001", "0", "cp0");
        assertNull(OrderDataManager.instance(app).getOrderData("cp0"));
        OrderDataManager.instance(app).setCurrentOrder(stored);
        assertSame(stored, OrderDataManager.instance(app).getCurrentOrder());

        resetSingletons();
        // day is the milliseconds in 24 hours. That puts "old" 31 days back (now minus
        // 2,678,400,000) and "recent" 29 days back (now minus 2,505,600,000), one on each side of
        // the 30-day cut-off.
        long day = 86_400_000L, now = System.currentTimeMillis();
        File orders = file("1001/default/order", "{\"old\":{\"order_id\":\"old\",\"status\":\"1\",\"updateTime\":\"" + (now - 31 * day)
                + "\"},\"recent\":{\"order_id\":\"recent\",\"status\":\"1\",\"updateTime\":\"" + (now - 29 * day) + "\"}}");
        OrderDataManager loaded = OrderDataManager.instance(app);
        assertNull(loaded.getOrderData("old"));
        assertNotNull(loaded.getOrderData("recent"));
        // Loading must also rewrite the order file, not just hide the expired entry in memory.
        assertFalse(read(orders).contains("old"));
    }

    @Test
    public void userStoreIsThePreferenceOrTheFileOnApi29WithStoragePermission() throws Exception {
        // Before SDK_INT is forced, the user lands in the QL_user preference, and the reset below
        // shows the token is read back from there.
        UserDataNewManager.instance(app).updateUserData(user("u1", "alice"));
        assertTrue(((String) SharedPreferenceUtil.getPreference(app, "QL_user", "")).contains("alice"));
        resetSingletons();
        assertEquals("t-u1", UserDataNewManager.instance(app).getLastUserData().getToken());

        int sdk = Build.VERSION.SDK_INT;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // SDK_INT is a static field shared with later tests, so the finally restores it. Together
        // with the storage grant above, API 29 is expected to move the store to the file
        // userInfo/user.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            resetSingletons();
            // u1 was saved only to the preference, so this shows the file-based store still finds
            // the earlier user.
            assertEquals("u1", UserDataNewManager.instance(app).getLastUserData().getUid());
            UserDataNewManager.instance(app).updateUserData(user("u2", "bob"));
            assertTrue(read(file("userInfo/user", null)).contains("bob"));
            resetSingletons();
            assertEquals("u2", UserDataNewManager.instance(app).getLastUserData().getUid());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void mainAndPlatformUserFilesFillEachOther() throws Exception {
        // Entry b has no userName or pwd and is expected to be left out, so only alice counts. The
        // platform file does not exist yet and is expected to be written from the main one.
        file("userInfo/user", "{\"a\":{\"uid\":\"a\",\"userName\":\"alice\",\"pwd\":\"pa\"},\"b\":{\"uid\":\"b\"}}");
        File platform = file("1001/default/user", null);
        assertEquals("alice", UserDataManager.instance(app).getLastUserData().getUserName());
        assertEquals(1, UserDataManager.instance(app).getUserList().size());
        assertTrue(read(platform).contains("alice"));

        resetSingletons();
        // Here each file holds part of user c: the main file has the name and password, and the
        // platform file has the token. The merged UserData must carry all three.
        file("userInfo/user", "{\"c\":{\"uid\":\"c\",\"userName\":\"carol\",\"pwd\":\"pc\"}}");
        file("1001/default/user", "{\"c\":{\"uid\":\"c\",\"token\":\"tc\"}}");
        UserData c = UserDataManager.instance(app).getUserData("c");
        assertEquals("carol", c.getUserName());
        assertEquals("pc", c.getPwd());
        assertEquals("tc", c.getToken());
    }
}
