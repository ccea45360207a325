/*
 * Shows a modal consent dialog that asks for permissions, built from a layout that is resolved by
 * name at runtime. The constructor loads the stored "don't ask again" choice, and onCreate
 * inflates the layout and wires up its views. Cancel and confirm both save that choice and dismiss
 * the dialog, then report back through OnForceStateCancelListener: onForce for cancel, onNormal
 * for confirm. askPermission requests the permissions that are still missing, and every result of
 * that request ends in onNormal.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obmemex.sdklibrary.adapter.listener.PermissionListener;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.PermissionUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请权限
 */
public class PermissionStateDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private TextView mPSmsg;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private CheckBox mNoAgain;

    private String psMsg;

    private int cancelId;
    private int confirmId;

    /**
     * Mirrors the checkbox. It starts from the stored PS_NO_AGAIN_FLAG preference and changes on
     * every toggle, but it is only written back when a button is clicked.
     */
    private boolean noAgainFlag = false;


    private View rootView;

    /**
     * Invoked without a null check from onClick and from every permission callback, so it must be
     * non-null.
     */
    private OnForceStateCancelListener mListener;


    public PermissionStateDialog(Context context, String psMsg, OnForceStateCancelListener listener) {
        // The dialog style is looked up by resource name, so a missing "MyDialogStyle" resolves to
        // whatever id GetResIdUtil returns for an unknown name.
        super(context, GetResIdUtil.getId(context, "style", "MyDialogStyle"));
        this.mContext = context;
        this.psMsg = psMsg;
        this.mListener = listener;

        // The stored value is cast to boolean, which relies on getPreference returning a Boolean
        // when given a Boolean default.
        noAgainFlag = (boolean) SharedPreferenceUtil.getPreference(context, "PS_NO_AGAIN_FLAG", false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout name comes from setLayoutName, so a subclass can swap the layout while
        // keeping these view ids.
        rootView = LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", setLayoutName()), null, false);
        HTLog.e("isLandScape" + (CommonUtil.getScreenDirection(this.getContext()) == Configuration.ORIENTATION_LANDSCAPE));
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();


        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Half the screen width is used as the root's minimum width; for example, a 1080-pixel
        // display gives 540.
        int miniW = screenWidth * 1 / 2;
        HTLog.e("windowManager == " + windowManager.getDefaultDisplay());
        HTLog.e("screenWidth == " + screenWidth);
        HTLog.e("screenHeight ==" + screenHeight);
        HTLog.e("miniW ==" + miniW);
        rootView.setMinimumWidth(miniW);
        // Both initView and findView search rootView rather than the dialog content, so they work
        // before setContentView. They must run after the inflate above, or rootView is null.
        initData();
        initView();
        initListener();
        setContentView(rootView);
    }


    @Override
    public void onClick(View v) {

        // Ids are compared with the values resolved in initView, because the layout ids are not
        // compile-time constants here.
        if (v.getId() == cancelId) {
            saveNoAgainFlag(noAgainFlag);
            dismiss();
            // The dialog is dismissed before the callback, so a listener that opens another dialog
            // does not stack it on this one.
            mListener.onForce();
        }

        if (v.getId() == confirmId) {
            saveNoAgainFlag(noAgainFlag);
            dismiss();

            // Only confirm records NO_ASK_AGAIN as true; cancel leaves that preference as it was.
            SharedPreferenceUtil.savePreference(mContext, "NO_ASK_AGAIN", true);
            mListener.onNormal();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void initData() {
        setCanceledOnTouchOutside(false);
    }

    protected void initView() {
        mPSmsg = findView("tvw_ps_content");
        mBtnCancel = findView("tvw_ps_cancel");
        mBtnConfirm = findView("tvw_ps_confirm");
        mNoAgain = findView("cb_no_again");
        cancelId = GetResIdUtil.getId(mContext, "id", "tvw_ps_cancel");
        confirmId = GetResIdUtil.getId(mContext, "id", "tvw_ps_confirm");

        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        // The checkbox is set before initListener attaches its change listener, so this initial
        // state does not trigger it.
        mNoAgain.setChecked(noAgainFlag);

        // resetMsg only fills the content view when psMsg is null or empty.
        if (TextUtils.isEmpty(psMsg)) {
            resetMsg();
        }
    }

    protected void initListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mNoAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noAgainFlag = isChecked;
                HTLog.e(">>>>>>>>>>noAgainFlag == " + noAgainFlag);
            }
        });
    }

    /**
     * The return type is inferred from the caller's variable, so asking for the wrong view type
     * fails with a ClassCastException at the assignment.
     */
    protected <T extends View> T findView(String idName) {
        return rootView.findViewById(GetResIdUtil.getId(getContext(), "id", idName));
    }

    private void resetMsg() {
        String allMsg = "请您在使用本游戏前充分阅读《用户注册协议》及《隐私协议》中各条款，"
            + "了解我们对您个人信息的处理规则及申请权限的目的。"
            + "点击“同意”按钮代表您已同意前述协议及本指引。"
            + "在你使用游戏服务的过程中，我们可能会申请必要的权限和信息。"
            + "存储权限：用于实现账号、图片、资源的缓存和保存使用；"
            + "传感器数据：用于游戏安全分析，打击破坏游戏公平环境的行为；"
            + "电话权限（IMEI信息、Android ID、IMSI信息、MAC信息）："
            + "作为您设备的标识，用于了解和提升游戏产品的设备适配性、识别游戏服务异常状态、保护账号安全；"
            + "优量汇个人信息（OAID、IMEI、Android ID）收集及网络访问，"
            + "用于广告监控、归因及反作弊统计。"
            + "如您希望与其他玩家互动，我们可能申请您的麦克风、摄像头、蓝牙、位置权限为您实现相关功能。"
            + "上述权限均不会默认或强制开启收集信息。";


        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(allMsg);
        // The same color is used for the highlight spans and for both clickable spans, so it is
        // captured once for the anonymous classes below.
        int colorRed = mContext.getResources().getColor(GetResIdUtil.getId(mContext, "color", "text_red_color"));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(colorRed);
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(colorRed);
        ForegroundColorSpan redSpan3 = new ForegroundColorSpan(colorRed);
        ForegroundColorSpan redSpan4 = new ForegroundColorSpan(colorRed);
        ForegroundColorSpan redSpan5 = new ForegroundColorSpan(colorRed);
        // These ranges are hard-coded character offsets into allMsg. Any edit to the text before
        // them shifts what they cover, and an end beyond the text length makes setSpan throw.
        builder.setSpan(redSpan, 109, 113, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan3, 135, 140, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan2, 164, 200, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan4, 254, 274, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan5, 319, 334, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan userSoftClickspan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HTLog.e("dianjiyonghuxieyi");
                new AgreementDialog(mContext).show();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link style, which adds an underline and uses the link
                // color, with plain text in the highlight color.
                ds.setUnderlineText(false);
                ds.setColor(colorRed);
                ds.clearShadowLayer();
            }
        };

        ClickableSpan privacySoftClickspan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HTLog.e("dianjiyinsixieyi");
                new PrivacyAgreementDialog(mContext).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(colorRed);
                ds.clearShadowLayer();
            }
        };
        // Offsets 13–21 and 22–28 cover the two bracketed agreement titles at the start of allMsg:
        // eight and six characters, with one character between them.
        builder.setSpan(userSoftClickspan, 13, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacySoftClickspan, 22, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        //设置让TextView可点击
        mPSmsg.setMovementMethod(LinkMovementMethod.getInstance());
        //设置点击后文字颜色，不然会变成灰色
        mPSmsg.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        mPSmsg.setText(builder);
    }


    /**
     * 请求尚未授予的权限
     */
    private void goToSetting(Context context) {


        // Only these two permissions are checked, each through ContextCompat.checkSelfPermission.
        // The cast below requires the context to be an Activity, and request code 1 is what the
        // Activity's result callback receives.
        List<String> permissions1 = new ArrayList<String>();
        permissions1.add("android.permission.READ_PHONE_STATE");
        permissions1.add("android.permission.WRITE_EXTERNAL_STORAGE");

        List<String> lackPermissions = new ArrayList<String>();
        for (String str : permissions1) {
            if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(str);
            }
        }

        // With nothing missing, no request is made and no result callback follows.
        if (!lackPermissions.isEmpty()) {
            ((Activity) context).requestPermissions(lackPermissions.toArray(new String[lackPermissions.size()]), 1);
        }
    }

    /**
     * All three outcomes end in onNormal, so the caller moves on whether or not the permissions
     * were granted. Only a full grant sets SDKParams.PERMISSION_FLAG to true.
     */
    PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onGranted() {
            HTLog.i("权限已授权,初始化");
            SDKParams.PERMISSION_FLAG = true;
            mListener.onNormal();
        }

        @Override
        public void onDenied(List<String> deniedPermission) {
            mListener.onNormal();
        }

        @Override
        public void onShouldShowRationale(List<String> deniedPermission) {
            mListener.onNormal();
        }
    };


    /**
     * The OAID is refreshed first, and the floating window is handled only when
     * SDKParams.SHOW_FLOAT_FLAG is set. The needed permissions are then narrowed to the ones not
     * yet granted and requested, with mPermissionListener receiving the outcome.
     */
    public void askPermission() {
        DevicesUtil.refreshOAID(mContext);
        PermissionUtil permissionUtil = PermissionUtil.instance(mContext);
        if (SDKParams.SHOW_FLOAT_FLAG) {
            permissionUtil.applyOrShowFloatWindow();
        }
        List<String> lackPermissions = permissionUtil.getNeedPermissions();
        lackPermissions = permissionUtil.getNotGrantPermissions(lackPermissions);
        permissionUtil.requestPermissions(lackPermissions, mPermissionListener);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets the settings screen open as its own task. For API levels of 9
     * and above it uses the standard application-details action keyed by package URI; API levels
     * of 8 and below go to the settings app's InstalledAppDetails component with the package name
     * as an extra.
     */
    private void getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //9以后或等于9
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }


    /**
     * onForce reports the cancel button. onNormal reports the confirm button and any permission
     * result from askPermission.
     */
    public interface OnForceStateCancelListener {

        void onForce();

        void onNormal();
    }


    /**
     * Only a true value is ever written, and only if it is not already stored, so unchecking the
     * box later never clears a saved true.
     */
    private void saveNoAgainFlag(boolean noAgainFlag) {
        if (noAgainFlag) {
            boolean isNoAGain = (boolean) SharedPreferenceUtil.getPreference(mContext, "PS_NO_AGAIN_FLAG", false);
            if (!isNoAGain) {
                SharedPreferenceUtil.savePreference(mContext, "PS_NO_AGAIN_FLAG", noAgainFlag);
            }
        }

    }

    //读取文本文件中的内容
    private String readTextFromSDcard(InputStream is) throws Exception {
        // This uses the platform's default charset. Each line gets "\n" appended, so line endings
        // are normalized and the result ends with a newline, while an empty stream yields "".
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        String line = "";
        StringBuffer sb = new StringBuffer("");
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        return sb.toString();
    }


    /**
     * This is a resource name, not an id: onCreate resolves it through GetResIdUtil. Subclasses
     * override it to supply their own layout.
     */
    protected String setLayoutName() {
        return "dialog_permission_state";
    }
}
