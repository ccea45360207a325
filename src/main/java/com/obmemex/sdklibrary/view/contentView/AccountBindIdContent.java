/*
 * Page that takes a real name and an id number, checks that both are non-empty after trimming, and
 * sends them through the platform's id-card request. A success disables the submit button, so this
 * page cannot send a second binding; a failure leaves the form as it is.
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
 * Real-name verification: real name and id number.
 */
public class AccountBindIdContent extends BaseContentView {

    private EditText mEdtRealName;
    private EditText mEdtIdNumber;
    private Button mBtnSubmit;

    public AccountBindIdContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_bind_id"), null, false));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mEdtRealName = (EditText) findView("edt_real_name");
        mEdtIdNumber = (EditText) findView("edt_id_number");
        mBtnSubmit = (Button) findView("btn_bind_id");
    }

    @Override
    protected void initListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing spaces are trimmed before the empty check, so input made
                // only of spaces counts as empty and shows the toast without sending a request.
                String name = mEdtRealName.getText().toString().trim();
                String idNumber = mEdtIdNumber.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                    Toast.makeText(mContext, "请输入真实姓名和身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                mPlatform.sendBindIDCardRequest(mContext, name, idNumber, new SDKSimpleCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // Only the button is disabled and the fields keep their text. The state is
                        // held by this instance's button alone.
                        mBtnSubmit.setEnabled(false);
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
        return "实名认证";
    }
}
