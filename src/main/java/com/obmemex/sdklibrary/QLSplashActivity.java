/*
 * Launch Activity that shows a permission statement dialog unless the stored NO_ASK_AGAIN
 * preference is true. It then shows a full-screen splash image for 1.5 seconds when SDK_SPLASH is
 * landscape or portrait, and finally calls onSplashStop. The dialog's force action ends the
 * process. attachBaseContext pins font scale to 1, so the system font size does not alter the
 * Activity's text.
 */
package com.obmemex.sdklibrary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.obmemex.sdklibrary.callback.SDKNormalCallback;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.PermissionUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.dialog.PermissionStateDialog;

import java.util.ArrayList;
import java.util.List;

public class QLSplashActivity extends Activity {

    private static Activity mActivity;
    private Handler handler = new Handler();
    private LinearLayout linearLayout;

    SDKNormalCallback mCallback = new SDKNormalCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
        }
        @Override
        public void onFailed(String type) {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference defaults to false, so a first launch shows the dialog; the cast expects
        // the stored value to be a Boolean.
        boolean agree = (boolean) SharedPreferenceUtil.getPreference(QLSplashActivity.this, "NO_ASK_AGAIN", false);
        HTLog.e("DONTShow AGREE == " + agree);
        if (agree == true)
            /**如果已同意权限说明，开始加载闪屏**/
            splashStart();
        else
            /**否则弹出权限说明弹窗**/
            showPermission();
    }

    /**
     * 闪屏开始，闪屏结束有控制方式
     */
    private void splashStart() {
        HTLog.i("判断闪屏");
        // Any SDK_SPLASH value other than the two orientation names skips the splash and calls
        // onSplashStop at once.
        if (!GameParams.SDK_SPLASH.equals("landscape") && !GameParams.SDK_SPLASH.equals("portrait")) {
            HTLog.i("没闪屏");
            //没有闪屏
            onSplashStop();
        } else {
            HTLog.i("有闪屏");
            linearLayout = new LinearLayout(QLSplashActivity.this);
            LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(linParams);//设置布局
            linearLayout.setBackgroundColor(Color.WHITE);

            ImageView splashView = new ImageView(QLSplashActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.FILL;
            splashView.setLayoutParams(params);
            splashView.setScaleType(ImageView.ScaleType.FIT_XY);
            //图片
            splashView.setImageResource(getResources().getIdentifier(GameParams.SDK_SPLASH.equals("landscape") ? "ht_splash_landscape" : "ht_splash_portrait", "drawable", getPackageName()));
            linearLayout.addView(splashView);
            setContentView(linearLayout);
            // onSplashStop runs on the main thread after 1500 ms, through the Handler created with
            // the Activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSplashStop();
                }
            }, 1500);//闪屏等待1.5秒
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 闪屏结束执行体
     */
    public void onSplashStop() {
    }

    /**
     * 收集未授予的权限
     */
    private void startPermissionStatement() {
        List<String> mPermissionList = new ArrayList<>();
        PermissionUtil mPermissionUtil = PermissionUtil.instance(QLSplashActivity.this);
        List<String> temp = mPermissionUtil.getNotGrantPermissions(mPermissionUtil.getNeedPermissions());
        for (String item : temp) {
            if (ContextCompat.checkSelfPermission(QLSplashActivity.this, item) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(item);
            }
        }
    }

    /**
     * 权限说明
     */
    private void showPermission() {
        PermissionStateDialog permissionStateDialog = new PermissionStateDialog(QLSplashActivity.this, "", new PermissionStateDialog.OnForceStateCancelListener() {
            @Override
            public void onForce() {
                // The force action ends the whole process with status 0 instead of finishing only
                // this Activity.
                System.exit(0);
            }

            @Override
            public void onNormal() {
                // The normal action continues to the splash, the same step taken when NO_ASK_AGAIN
                // is true.
                splashStart();
            }
        });
        permissionStateDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(getConfigurationContext(newBase));
    }
    private static Context getConfigurationContext(Context newBase) {
        Configuration configuration = newBase.getResources().getConfiguration();
        // Setting fontScale to 1 before building the configuration context makes text sizes ignore
        // the user's font size setting.
        configuration.fontScale = 1;
        return newBase.createConfigurationContext(configuration);
    }
}
