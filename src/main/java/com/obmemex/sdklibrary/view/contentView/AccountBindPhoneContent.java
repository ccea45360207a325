/*
 * Page that binds a phone to the current user or, when one is already bound, unbinds it. isBound
 * is read from the current user in initData and decides whether the password field shows, the
 * button text, the code type asked for and which request is sent. A successful request flips
 * isBound and clears the code and password, so the same page switches to the other mode without
 * being rebuilt.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

/**
 * Binds a phone to the current user (code type 2), or unbinds the bound one with code type 3 and
 * the password.
 */
public class AccountBindPhoneContent extends BaseContentView implements View.OnClickListener {

    private EditText mEdtPhone;
    private EditText mEdtCode;
    private EditText mEdtPwd;
    private Button mBtnGetCode;
    private Button mBtnSubmit;
    /**
     * Has no declaration initializer because initData sets it during super(...), and an
     * initializer would overwrite that value afterwards.
     */
    private boolean isBound;

    public AccountBindPhoneContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_bind_phone"), null, false));
    }

    @Override
    protected void initData() {
        isBound = UserDataNewManager.instance(mContext).getCurrentUser().isPhone();
    }

    @Override
    protected void initView(View view) {
        mEdtPhone = (EditText) findView("edt_bind_phone");
        mEdtCode = (EditText) findView("edt_bind_code");
        mEdtPwd = (EditText) findView("edt_bind_pwd");
        mBtnGetCode = (Button) findView("btn_bind_get_code");
        mBtnSubmit = (Button) findView("btn_bind_submit");
        showMode();
    }

    /**
     * Called from initView once the views are found, and from the success callback after isBound
     * flips. It touches the views, so it must not run before initView.
     */
    private void showMode() {
        mEdtPwd.setVisibility(isBound ? View.VISIBLE : View.GONE);
        mBtnSubmit.setText(isBound ? "解绑手机" : "绑定手机");
    }

    @Override
    protected void initListener() {
        mBtnGetCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String phone = mEdtPhone.getText().toString().trim();
        String code = mEdtCode.getText().toString().trim();
        String pwd = mEdtPwd.getText().toString().trim();
        // Both buttons need the phone, so it is checked first. The code and password are checked
        // only for submit.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (view == mBtnGetCode) {
            // Example: with no phone bound, the code is requested with type 2; after a bind
            // succeeds, isBound is true and the next code request uses type 3.
            mPlatform.sendVerifyCodeRequest(mContext, isBound ? 3 : 2, phone);
            return;
        }
        if (TextUtils.isEmpty(code) || (isBound && TextUtils.isEmpty(pwd))) {
            Toast.makeText(mContext, isBound ? "请输入验证码和密码" : "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        SDKSimpleCallBack callBack = new SDKSimpleCallBack() {
            @Override
            public void onSuccess(Object data) {
                isBound = !isBound;
                mEdtCode.setText("");
                mEdtPwd.setText("");
                showMode();
            }

            @Override
            public void onFailed(String msg) {
            }
        };
        if (isBound)
            mPlatform.sendUnBindPhoneRequest(mContext, phone, code, pwd, callBack);
        else
            mPlatform.sendBindPhoneRequest(mContext, phone, code, callBack);
    }

    @Override
    public String getName() {
        return isBound ? "解绑手机" : "绑定手机";
    }
}
