/*
 * Login screen with two forms that swap visibility: an account group for login, register and
 * one-tap register, and a phone group shared by phone login and password reset. All clicks go
 * through onClick, keyed by resource entry names, which checks the fields and then calls a
 * QLGamePlatform request. Replies come back as SDK events: a random-account event fills the
 * account fields, and a login, register or phone-login event finishes the activity.
 */
package com.obmemex.sdklibrary.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.response.RandomAccountResponse;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * SDK login screen: account login and one-tap register on the account form, phone login and
 * password reset on the phone form. It closes itself once a login or register succeeds.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Resource entry names of the clickable buttons. onCreate binds each one to this activity and
     * onClick switches on the same names, so a name added here also needs a case there and a view
     * with that id in the layout.
     */
    private static final String[] BUTTONS = {"btn_login", "btn_one_key_register", "btn_register",
            "btn_phone_mode", "btn_forget_pwd", "btn_get_code", "btn_phone_submit", "btn_back"};

    private QLGamePlatform mPlatform;
    private View mLltAccountGroup;
    private View mLltAccountForm;
    private View mLltPhoneGroup;
    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private EditText mEdtPhone;
    private EditText mEdtCode;
    private EditText mEdtPhonePwd;
    private Button mBtnPhoneSubmit;
    /**
     * Verification code type of the phone form: 0 phone login, 1 password reset.
     */
    private int mCodeType;

    /**
     * Added in onCreate. A random account fills the account fields so the user can then register
     * with them, and a successful login, register or phone login closes the screen.
     */
    private SDKEventCallBack mEvents = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {
            switch (event.getmEventType()) {
                case SDKEvent.EventType.EVENT_REGISTER_GET_ACCOUNT:
                    // The cast assumes this event always carries a RandomAccountResponse.
                    RandomAccountResponse.DataBean account = ((RandomAccountResponse) event.getmEventData()).getData();
                    mEdtAccount.setText(account.getUsername());
                    mEdtPassword.setText(account.getPassword());
                    break;
                case SDKEvent.EventType.EVENT_LOGIN:
                case SDKEvent.EventType.EVENT_REGISTER:
                case SDKEvent.EventType.EVENT_MOBILE_LOGIN:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are looked up by name at runtime through GetResIdUtil, so they come
        // from the context's package resources; a missing name gives id 0 and a null view.
        setContentView(GetResIdUtil.getId(this, "layout", "activity_login"));
        mPlatform = QLGamePlatform.instance(this);
        mLltAccountGroup = findView("llt_account_group");
        mLltAccountForm = findView("llt_account_form");
        mLltPhoneGroup = findView("llt_phone_group");
        mEdtAccount = (EditText) findView("edt_account");
        mEdtPassword = (EditText) findView("edt_password");
        mEdtPhone = (EditText) findView("edt_phone");
        mEdtCode = (EditText) findView("edt_code");
        mEdtPhonePwd = (EditText) findView("edt_phone_password");
        mBtnPhoneSubmit = (Button) findView("btn_phone_submit");
        for (String name : BUTTONS) {
            findView(name).setOnClickListener(this);
        }
        SDKEventManager.instance().addEventListener("LoginActivity", mEvents);
    }

    @Override
    public void onClick(View v) {
        // The view's id is turned back into its resource entry name, which matches the names in
        // BUTTONS.
        switch (getResources().getResourceEntryName(v.getId())) {
            case "btn_login":
                if (filled(mEdtAccount, mEdtPassword)) {
                    mPlatform.sendLoginRequest(this, text(mEdtAccount), text(mEdtPassword));
                }
                break;
            case "btn_one_key_register":
                mPlatform.sendRandomAccountRequest(this);
                break;
            case "btn_register":
                if (filled(mEdtAccount, mEdtPassword)) {
                    mPlatform.sendRegisterRequest(this, text(mEdtAccount), text(mEdtPassword), mLltAccountForm);
                }
                break;
            case "btn_phone_mode":
                // Phone login uses code type 0; the same fields and submit button serve password
                // reset with type 1.
                showPhoneGroup(0, "登录");
                break;
            case "btn_forget_pwd":
                showPhoneGroup(1, "重置密码");
                break;
            case "btn_get_code":
                if (filled(mEdtPhone)) {
                    // The code is requested for the current mode, as set by the last
                    // showPhoneGroup call.
                    mPlatform.sendVerifyCodeRequest(this, mCodeType, text(mEdtPhone));
                }
                break;
            case "btn_phone_submit":
                // All three phone fields are required in both modes, and only the first empty one
                // is toasted.
                if (!filled(mEdtPhone, mEdtCode, mEdtPhonePwd)) {
                    break;
                }
                if (mCodeType == 0) {
                    mPlatform.sendMobileLoginRequest(this, text(mEdtPhone), text(mEdtPhonePwd), text(mEdtCode));
                } else {
                    mPlatform.sendResetPwdRequest(this, text(mEdtPhone), text(mEdtPhonePwd), text(mEdtCode));
                }
                break;
            case "btn_back":
                // Back only swaps the groups; mCodeType and the typed text stay until the next
                // showPhoneGroup call or edit.
                mLltPhoneGroup.setVisibility(View.GONE);
                mLltAccountGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets the mode first, so the next code or submit click uses it, then relabels the shared
     * submit button.
     */
    private void showPhoneGroup(int codeType, String submitText) {
        mCodeType = codeType;
        mBtnPhoneSubmit.setText(submitText);
        mLltAccountGroup.setVisibility(View.GONE);
        mLltPhoneGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Toasts the hint of the first empty field and returns false, or true when all are filled.
     */
    private boolean filled(EditText... fields) {
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText())) {
                // The field's hint names the field in the message, so a field hinted "Phone" shows
                // "Phone不能为空".
                Toast.makeText(this, field.getHint() + "不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private String text(EditText field) {
        // Values are trimmed before they are sent, so " abc " goes out as "abc".
        return field.getText().toString().trim();
    }

    private View findView(String idName) {
        return findViewById(GetResIdUtil.getId(this, "id", idName));
    }
}
