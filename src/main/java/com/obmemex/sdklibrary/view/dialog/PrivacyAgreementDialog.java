/*
 * Web page dialog opened on the privacy agreement address held in SDKParams.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;

import com.obmemex.sdklibrary.param.SDKParams;

/**
 * 隐私协议
 */
public class PrivacyAgreementDialog extends WebPageDialog {

    public PrivacyAgreementDialog(Context context) {
        super(context, SDKParams.PRIVACY_AGREEMENT);
    }
}
