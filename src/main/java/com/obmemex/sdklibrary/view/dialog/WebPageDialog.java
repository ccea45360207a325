/*
 * Dialog that inflates the web page layout, loads the given url into its WebView with JavaScript
 * on, and dismisses itself from its close control. The shown subclasses only choose the url.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * Full-window dialog showing one page in a WebView, with a close control.
 */
public class WebPageDialog extends Dialog {

    public WebPageDialog(Context context, String url) {
        super(context, GetResIdUtil.getId(context, "style", "MyDialogStyle"));
        View root = LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "dialog_web_page"), null, false);
        WebView webView = root.findViewById(GetResIdUtil.getId(context, "id", "wv_web_page"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, tapping a link would leave the dialog for another app. This client
        // keeps navigation inside the view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        root.findViewById(GetResIdUtil.getId(context, "id", "tvw_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        // Stretches the dialog's window to the full width and height, whatever size the style
        // would otherwise give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
