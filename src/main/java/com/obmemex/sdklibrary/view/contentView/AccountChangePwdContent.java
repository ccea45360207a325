/*
 * Page that takes the old and the new password, requires both to be non-empty after trimming, and
 * passes them to the platform's change-password request. On success both fields are emptied; on
 * failure nothing on the page changes.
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
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

/**
 * Changes the current user's password: old and new password.
 */
public class AccountChangePwdContent extends BaseContentView {

    private EditText mEdtOldPwd;
    private EditText mEdtNewPwd;
    private Button mBtnSubmit;

    public AccountChangePwdContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_change_pwd"), null, false));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mEdtOldPwd = (EditText) findView("edt_old_pwd");
        mEdtNewPwd = (EditText) findView("edt_new_pwd");
        mBtnSubmit = (Button) findView("btn_change_pwd");
    }

    @Override
    protected void initListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of trimming, surrounding spaces are never sent as part of a password,
                // and a field holding only spaces counts as empty.
                String oldPwd = mEdtOldPwd.getText().toString().trim();
                String newPwd = mEdtNewPwd.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(mContext, "请输入旧密码和新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                mPlatform.sendChangePwdRequest(mContext, oldPwd, newPwd, new SDKSimpleCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // With both fields cleared after a success, pressing submit again without
                        // new input only shows the toast.
                        mEdtOldPwd.setText("");
                        mEdtNewPwd.setText("");
                    }

                    @Override
                    public void onFailed(String msg) {
                    }
                });
            }
        });
    }

    @Override
    public String getName() {
        return "修改密码";
    }
}
