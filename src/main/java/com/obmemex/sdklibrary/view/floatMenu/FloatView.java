package com.obmemex.sdklibrary.view.floatMenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.view.contentView.AccountUserContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;

/**
 * Small button at the top left of the game's activity; a tap opens the account center. While
 * user_phone_hint is set it carries a red mark asking for a phone binding.
 */
public class FloatView extends TextView {

    public static boolean user_phone_hint = false;

    private FloatView(final Activity activity) {
        super(activity);
        setTag("FloatView");
        setPadding(24, 16, 24, 16);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentViewManager.instance().showContentIntoView("AccountDialog", new AccountUserContent(activity));
            }
        });
    }

    /**
     * Adds the button to the activity's content once and refreshes its mark.
     */
    public static void show(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        FloatView floatView = content.findViewWithTag("FloatView");
        if (floatView == null) {
            floatView = new FloatView(activity);
            content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        floatView.setText(user_phone_hint ? "账号 ●" : "账号");
        floatView.setTextColor(user_phone_hint ? Color.RED : Color.WHITE);
    }

    /**
     * Takes the button off the activity's content, if it is there.
     */
    public static void hide(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View floatView = content.findViewWithTag("FloatView");
        if (floatView != null) {
            content.removeView(floatView);
        }
    }
}
