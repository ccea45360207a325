/*
 * Runs a game launcher built on QLSplashActivity under Robolectric and counts its onSplashStop
 * calls. On a first start the statement dialog shows, its links open the two agreement dialogs,
 * and confirming stores NO_ASK_AGAIN. The landscape splash image then stays about 1.5 s before the
 * first stop. A later start skips both dialog and splash, and a granted permission request stops
 * once more. Refusing the statement ends the process, which GameRunSupport.exitStatus traps.
 */
package com.obmemex.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.dialog.AgreementDialog;
import com.obmemex.sdklibrary.view.dialog.PermissionStateDialog;
import com.obmemex.sdklibrary.view.dialog.PrivacyAgreementDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** A game's launcher extending QLSplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Public and static so that Robolectric can instantiate it; stops counts every onSplashStop
     * call.
     */
    public static class GameSplash extends QLSplashActivity {
        int stops;

        @Override
        public void onSplashStop() {
            stops++;
        }
    }

    /**
     * This class does not extend SdkTestSupport, so the two statics it changes are reset here for
     * later tests.
     */
    @After
    public void restore() {
        GameParams.SDK_SPLASH = "";
        SDKParams.PERMISSION_FLAG = false;
    }

    @Test
    public void statementOnFirstStartThenSplashAndPermissions() {
        GameParams.SDK_SPLASH = "landscape";
        GameSplash first = Robolectric.buildActivity(GameSplash.class).setup().get();
        PermissionStateDialog dialog = (PermissionStateDialog) ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) ((TextView) dialog.findViewById(id(first, "tvw_ps_content"))).getText();
        // Each span is found by a one-character range inside the dialog text and clicked directly;
        // the first opens the agreement dialog and the second the privacy dialog.
        text.getSpans(13, 14, ClickableSpan.class)[0].onClick(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        text.getSpans(22, 23, ClickableSpan.class)[0].onClick(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog);

        dialog.findViewById(id(first, "tvw_ps_confirm")).performClick();
        assertEquals(true, SharedPreferenceUtil.getPreference(first, "NO_ASK_AGAIN", false));
        ViewGroup splash = (ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        int drawable = GetResIdUtil.getId(first, "drawable", "ht_splash_landscape");
        assertEquals(drawable, shadowOf(((ImageView) splash.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // There is no stop after 1400 ms but one after another 100 ms, so the splash delay is
        // above 1400 ms and at most 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(0, first.stops);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, first.stops);

        GameParams.SDK_SPLASH = "";
        int dialogs = ShadowDialog.getShownDialogs().size();
        GameSplash later = Robolectric.buildActivity(GameSplash.class).setup().get();
        // With the preference already set, the second launch shows no new dialog and, having no
        // splash, stops at once.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1, later.stops);

        dialog.askPermission();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a permission request as a started activity that carries the
        // requested names in this extra.
        String[] asked = shadowOf(first).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        Fragment request = first.getFragmentManager().findFragmentByTag("ql_permission_request");
        // A zero-filled array reports every permission as PERMISSION_GRANTED, whose value is 0.
        request.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertTrue(SDKParams.PERMISSION_FLAG);
        assertEquals(2, first.stops);
    }

    @Test
    public void refusingTheStatementEndsTheProcess() {
        GameSplash first = Robolectric.buildActivity(GameSplash.class).setup().get();
        PermissionStateDialog dialog = (PermissionStateDialog) ShadowDialog.getLatestDialog();
        // Cancel must call System.exit(0). exitStatus traps that call so the test process
        // survives, and neither the preference nor a stop may follow.
        assertEquals(Integer.valueOf(0), GameRunSupport.exitStatus(() -> dialog.findViewById(id(first, "tvw_ps_cancel")).performClick()));
        assertEquals(false, SharedPreferenceUtil.getPreference(first, "NO_ASK_AGAIN", false));
        assertEquals(0, first.stops);
    }

    private static int id(QLSplashActivity activity, String name) {
        return GetResIdUtil.getId(activity, "id", name);
    }
}
