/*
 * Page whose root view is a WebView created in the constructor. It loads the builder's url and
 * reports the builder's title as its name. The init hooks do nothing here, because the title and
 * url are read from the builder only after super(...) returns.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmemex.sdklibrary.view.base.BaseContentView;

/**
 * A web page in the account dialog, titled by its title.
 */
public class AccountWebContent extends BaseContentView {

    private String mTitle;

    private AccountWebContent(Builder builder) {
        super(builder.mContext, new WebView(builder.mContext));
        mTitle = builder.mTitle;
        WebView webView = (WebView) getContentView();
        // A plain WebViewClient keeps links opening inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(builder.mUrl);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public String getName() {
        return mTitle;
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mUrl;

        public Builder(Context context, String title, String url) {
            mContext = context;
            mTitle = title;
            mUrl = url;
        }

        public AccountWebContent build() {
            return new AccountWebContent(this);
        }
    }
}
