/*
 * Checks three rules of the util classes without the server. SignUtil must order pairs and key the
 * sign, CommonUtil.isNextDay must compare two time stamps by calendar day, and PermissionUtil must
 * answer when READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are already granted.
 */
package com.obmemex.sdklibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.obmemex.sdklibrary.adapter.listener.PermissionListener;
import com.obmemex.sdklibrary.param.SDKParams;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void signSortsPairsByNameAndKeysTheCombineSignWithCpKey() {
        // Pairs come out sorted by name and joined as name=value with '&'. An empty value keeps
        // its name and '=', as b= shows.
        assertEquals("a=1&b=&c=3", SignUtil.sort(Arrays.asList(new BasicNameValuePair("c", "3"),
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", ""))));
        // CP_KEY is a static field, so this value stays set for anything else in the same process
        // that reads SDKParams. The order of the put calls does not matter, because the pairs are
        // sorted before hashing.
        SDKParams.CP_KEY = "k";
        RequestParams params = new RequestParams();
        params.put("uid", "5");
        params.put("game_id", "7");
        params.put("c", "3");
        // md5("k" + "c=3&game_id=7&uid=5")
        assertEquals("cf0db764fe844060da8ba8d13fa3d4da", SignUtil.getSignByRequestParams(params));
    }

    @Test
    public void isNextDayOnlyWhenTheSecondStampFallsOnALaterDay() {
        // A null stamp on either side gives false rather than throwing.
        assertFalse(CommonUtil.isNextDay(null, "2024-05-01 10:00:00"));
        assertFalse(CommonUtil.isNextDay("2024-05-01 10:00:00", null));
        // Stamps on the same calendar day give false even when almost 24 hours apart, and a second
        // stamp on an earlier day gives false. A later day gives true even when only two seconds
        // apart or across a year end.
        assertFalse(CommonUtil.isNextDay("2024-05-01 00:00:01", "2024-05-01 23:59:59"));
        assertFalse(CommonUtil.isNextDay("2024-05-02 08:00:00", "2024-05-01 09:00:00"));
        assertTrue(CommonUtil.isNextDay("2024-05-01 23:59:59", "2024-05-02 00:00:01"));
        assertTrue(CommonUtil.isNextDay("2024-12-31 22:00:00", "2025-01-01 08:00:00"));
    }

    @Test
    public void grantedPermissionsLeaveNothingToAskAndReportGrantedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtil util = PermissionUtil.instance(activity);
        // With both permissions granted, the list to ask is expected to leave nothing that needs a
        // prompt. outcome is read right after requestPermissions without waiting, so onGranted
        // must be called at once on the calling thread.
        List<String> toAsk = util.getNotGrantPermissions(util.getNeedPermissions());
        List<String> outcome = new ArrayList<>();
        util.requestPermissions(toAsk, new PermissionListener() {
            @Override
            public void onGranted() {
                outcome.add("granted");
            }

            @Override
            public void onDenied(List<String> denied) {
                outcome.add("denied " + denied);
            }

            @Override
            public void onShouldShowRationale(List<String> denied) {
                outcome.add("rationale " + denied);
            }
        });
        // Exactly one callback is allowed, with no denied or rationale entry.
        assertEquals(Arrays.asList("granted"), outcome);
    }
}
