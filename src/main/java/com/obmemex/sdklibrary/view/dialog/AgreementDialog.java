/*
 * Web page dialog opened on the user agreement address held in SDKParams.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;

import com.obmemex.sdklibrary.param.SDKParams;

/**
 * 用户注册协议
 */
public class AgreementDialog extends WebPageDialog {

    public AgreementDialog(Context context) {
        super(context, SDKParams.USER_AGREEMENT);
    }
}
