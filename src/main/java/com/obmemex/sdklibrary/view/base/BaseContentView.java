/*
 * Holds the context, root view and platform object that every page uses. The init hooks run inside
 * super(...), before a subclass's own field initializers, so a field that is also given a value in
 * its declaration is reassigned after the hooks and loses whatever they stored there.
 */
package com.obmemex.sdklibrary.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * A page shown inside a ContentViewManager container. The constructor runs initData, initView and
 * initListener in that order on the given root view.
 */
public abstract class BaseContentView {

    protected Context mContext;
    protected QLGamePlatform mPlatform;
    private View mRootView;

    public BaseContentView(Context context, View root) {
        mContext = context;
        mRootView = root;
        mPlatform = QLGamePlatform.instance(context);
        initData();
        initView(root);
        initListener();
    }

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract void initListener();

    /**
     * Resolves the id from its resource name at run time and searches this page's root view only.
     * Callers cast the result to the widget type that the layout declares.
     */
    protected View findView(String idName) {
        return mRootView.findViewById(GetResIdUtil.getId(mContext, "id", idName));
    }

    public Context getContext() {
        return mContext;
    }

    public View getContentView() {
        return mRootView;
    }

    public void onRefresh() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public String getName() {
        return "";
    }
}
