package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.platform.QLGamePlatformHelper;

/**
 * The server's pay page for an order: the order's params are signed as the other SDK requests
 * are and sent as the page's query.
 */
public class PayDialog extends WebPageDialog {

    public PayDialog(Context context, RequestParams params) {
        super(context, pageUrl(context, params));
    }

    private static String pageUrl(Context context, RequestParams params) {
        params.put("sign", QLGamePlatformHelper.instance(context).getSign(params));
        return AsyncHttpClient.getUrlWithQueryString(false, GlobalConstance.BASE_URL + GlobalConstance.PAY, params);
    }
}
