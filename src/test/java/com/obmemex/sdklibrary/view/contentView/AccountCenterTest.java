/*
 * Signs a user in, shows the float menu and opens the account center dialog from it. The tests
 * then exercise the dialog's pages: logout, binding and unbinding a phone, changing the password,
 * real-name binding, gifts, the paged recharge list and the service center. Each page is reached
 * by clicking views found by resource name in mDialog, and the page in view is read from its title
 * text. Results are checked on toasts, on the dialog, and on the Account object StubSdkServer
 * holds, which the server's routes change in place. openAccountCenter must run again whenever the
 * dialog is closed or the user changes, because it reassigns mDialog.
 */
package com.obmemex.sdklibrary.view.contentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdklibrary.GameRunSupport;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sdkserver.StubSdkServer;

/** The account center of a logged-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest extends GameRunSupport {

    /**
     * This is the server's own Account object, so password, phone, token and gift changes made by
     * its routes are visible here without a request.
     */
    private StubSdkServer.Account mAccount;
    /**
     * The dialog that find, click and title search; each openAccountCenter call replaces it.
     */
    private Dialog mDialog;

    @Before
    public void loginAndOpenAccountCenter() {
        QLGameSDK sdk = initSdk();
        mAccount = login();
        sdk.showFloatMenu(activity);
        openAccountCenter();
    }

    private void openAccountCenter() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(await(() -> content.findViewWithTag("FloatView") != null));
        content.findViewWithTag("FloatView").performClick();
        mDialog = ShadowDialog.getLatestDialog();
        assertEquals("个人中心", title());
    }

    @Test
    public void logoutTellsTheGameAndClosesTheAccountCenterUntilTheNextLogin() {
        click("tvw_logout");
        // /user/logout sets the server-side token to null. The SDK also closes the dialog and
        // removes the float view.
        assertTrue(await(() -> calls.contains("logout true")));
        assertNull(mAccount.token);
        assertTrue(await(() -> !mDialog.isShowing()));
        assertNull(activity.findViewById(android.R.id.content).findViewWithTag("FloatView"));
        // With no token left, the operate_logout command and a direct sendLogoutRequest each add
        // one failure entry reporting ERROR_LOGOUT with uid or token empty (uid或者token为空), giving
        // two in all.
        QLGamePlatform platform = QLGamePlatform.instance(activity);
        platform.execute(activity, "operate_logout", null);
        platform.sendLogoutRequest(activity, null);
        assertEquals(2, calls.stream().filter(c -> c.startsWith("failed ERROR_LOGOUT uid或者token为空")).count());

        // A fresh login makes the account center work again and shows the new user's name.
        StubSdkServer.Account next = login();
        QLGameSDK.defaultSDK().showFloatMenu(activity);
        openAccountCenter();
        assertEquals("用户名：" + next.username, ((TextView) find("tvw_account_name")).getText().toString());
    }

    @Test
    public void bindThenUnbindPhone() {
        String phone = "13800001111";
        click("tvw_bind_phone");
        assertEquals("绑定手机", title());
        type("edt_bind_phone", phone);
        // Submitting without a code is refused in the app with a toast (please enter the code),
        // before any /user/bindphone request.
        click("btn_bind_submit");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/user/bindphone"));

        // The code comes from /user/bindcode with type bind, which refuses a phone already bound
        // to any account.
        click("btn_bind_get_code");
        assertTrue(await(() -> server.lastCode(phone) != null));
        String bindCode = server.lastCode(phone);
        type("edt_bind_code", bindCode);
        click("btn_bind_submit");
        assertTrue(await(() -> "手机绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        // /user/bindphone consumes the bind code and sets the phone on the server's Account, so
        // mAccount sees it.
        assertEquals(phone, mAccount.phone);

        click("tvw_account_back");
        // Opening the same entry again now shows 解绑手机 (unbind phone) because the account has a
        // phone.
        click("tvw_bind_phone");
        assertEquals("解绑手机", title());
        type("edt_bind_phone", phone);
        click("btn_bind_get_code");
        // Polls until a code different from the bind code is stored for the phone. This makes sure
        // the unbind code from this second request is the one typed next.
        assertTrue(await(() -> !bindCode.equals(server.lastCode(phone))));
        assertEquals("unbind", server.lastRequest("/user/bindcode").get("type"));
        type("edt_bind_code", server.lastCode(phone));
        // /user/unbindphone checks the current password before it consumes the unbind code.
        type("edt_bind_pwd", mAccount.password);
        click("btn_bind_submit");
        assertTrue(await(() -> "手机解绑成功".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(mAccount.phone);
    }

    @Test
    public void changePassword() {
        click("tvw_change_pwd");
        type("edt_old_pwd", mAccount.password);
        type("edt_new_pwd", "newpwd456");
        click("btn_change_pwd");
        assertTrue(await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // /user/changepwd compares old_pwd with the stored password and then replaces it in place.
        assertEquals("newpwd456", mAccount.password);
    }

    @Test
    public void bindRealName() {
        click("tvw_id_verify");
        assertEquals("实名认证", title());
        type("edt_real_name", "张三");
        // The number must match 17 digits followed by a digit or X, the pattern /user/bindid
        // checks.
        type("edt_id_number", "11010119900307123X");
        click("btn_bind_id");
        assertTrue(await(() -> "身份证绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("11010119900307123X", mAccount.idNo);
    }

    @Test
    public void receiveGiftsAndGift12NeedsRealName() {
        click("tvw_my_gift");
        assertEquals("我的礼包", title());
        RecyclerView list = (RecyclerView) find("rvw_gift_list");
        // Waiting for the second row means both rows are bound before the first one is clicked.
        assertTrue(await(() -> row(list, 1) != null));
        TextView receive = (TextView) row(list, 0).findViewById(id("tvw_is_received"));
        // 马上领取 means "receive now". After the click the row shows 已领取 (received) and makes its
        // result view visible.
        assertEquals("马上领取", receive.getText().toString());
        receive.performClick();
        assertTrue(await(() -> "已领取".equals(receive.getText().toString())));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(id("tvw_receive_result")).getVisibility());
        // The gift cache marks the received gift as 2, the value /gift/list gives a gift the
        // account already holds.
        assertEquals(2, CacheManager.instance(activity).getGiftCache().get(0).isReceived());
        assertTrue(mAccount.giftCodes.containsKey(11));

        // Clicking the second row opens the 实名认证 (real-name verification) page without a new
        // receive request. That is why the last /gift/receive still carries type_id 11 from the
        // first click.
        row(list, 1).findViewById(id("tvw_is_received")).performClick();
        assertEquals("实名认证", title());
        assertEquals("11", server.lastRequest("/gift/receive").get("type_id"));
    }

    @Test
    public void rechargeListLoadsNextPageOnScroll() throws Exception {
        // Twelve orders made straight through /combine/order fill two pages, since the server
        // pages by 10: page 1 holds 10 rows and page 2 the remaining 2.
        for (int i = 0; i < 12; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/combine/order?total_fee=600&uid=" + mAccount.uid).openConnection();
            assertEquals(200, c.getResponseCode());
        }
        // Closing and reopening gives a fresh mDialog before the recharge page is opened.
        click("tvw_account_close");
        openAccountCenter();
        click("tvw_recharge_list");
        assertEquals("充值记录", title());
        RecyclerView list = (RecyclerView) find("rvw_recharge_list");
        // The first page brings 10 rows. Scrolling to the last of them makes the list ask for page
        // 2, which brings the count to 12.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 10));
        list.scrollToPosition(9);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 12));
        assertEquals("2", server.lastRequest("/pay/list").get("page"));
    }

    @Test
    public void serviceContactsAndQuestions() {
        click("tvw_service_center");
        assertEquals("客服中心", title());
        // The QQ and mail values come from the service entry that /service/data returns from the
        // server's data file.
        assertTrue(await(() -> "800012345".equals(((TextView) find("tvw_service_qq")).getText().toString())));
        assertEquals("kefu@gamesdk.example", ((TextView) find("tvw_service_mail")).getText().toString());

        click("rbt_service_question");
        RecyclerView list = (RecyclerView) find("rvw_question_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(await(() -> list.getAdapter().getItemCount() == 10));
        List<Integer> counts = new ArrayList<>();
        // The observer records the item count at every onChanged. A count of 11, 10 rows plus a
        // footer, shows that the loading footer appeared while page 2 was requested.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                counts.add(list.getAdapter().getItemCount());
            }
        });
        list.scrollToPosition(9);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 12));
        assertTrue("footer shown while page 2 loads", counts.contains(11));
        assertEquals("2", server.lastRequest("/article/list").get("page"));

        list.scrollToPosition(0);
        assertTrue(await(() -> row(list, 0) != null));
        // Clicking row 0 loads that article's url into a WebView inside flt_account_content, and
        // the title becomes the article's title.
        row(list, 0).performClick();
        assertEquals("忘记密码怎么办？", title());
        WebView web = (WebView) ((ViewGroup) find("flt_account_content")).getChildAt(0);
        assertEquals("http://127.0.0.1/question/1", shadowOf(web).getLastLoadedUrl());
    }

    private View find(String name) {
        return mDialog.findViewById(id(name));
    }

    private void click(String name) {
        find(name).performClick();
    }

    private void type(String name, String text) {
        ((TextView) find(name)).setText(text);
    }

    private String title() {
        return ((TextView) find("tvw_account_title")).getText().toString();
    }

    /**
     * Gives null while no view holder is bound at that position, for example before the adapter
     * has filled or when the row is off screen.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
