/*
 * Keeps one account dialog and a stack of pages for it. The dialog is built lazily from the first
 * page's context, and a null mDialog means no dialog exists. The dismiss listener is the single
 * clean-up path: it destroys every remaining page, empties the frame and drops the dialog, so the
 * next show builds a new one.
 */
package com.obmemex.sdklibrary.view.contentView.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.base.BaseContentView;

import java.util.LinkedList;

/**
 * Shows contents in named containers. "AccountDialog" is one dialog holding a stack of contents:
 * the top one is shown under its name, back pops it, close (or dismissing) destroys them all.
 */
public class ContentViewManager {

    private static ContentViewManager mInstance;
    private final LinkedList<BaseContentView> mContents = new LinkedList<>();
    private Dialog mDialog;
    private TextView mTvwTitle;
    private FrameLayout mFltContent;

    public static ContentViewManager instance() {
        if (mInstance == null) {
            mInstance = new ContentViewManager();
        }
        return mInstance;
    }

    public void showContentIntoView(String name, BaseContentView content) {
        // Any other container name is logged, and the page is neither shown nor destroyed.
        if (!"AccountDialog".equals(name)) {
            HTLog.e("未知的容器 == " + name);
            return;
        }
        if (mDialog == null) {
            // The first page's context picks the dialog's owner. Later pages reuse this dialog
            // until it is dismissed.
            createDialog(content.getContext());
        }
        mContents.push(content);
        showTop();
        mDialog.show();
    }

    private void createDialog(Context context) {
        Activity activity = SDKViewManager.instance((Application) context.getApplicationContext()).getCurrentActivity();
        // A dialog window needs an activity to attach to, so the current activity is preferred and
        // the given context is only a fallback.
        Context owner = activity != null ? activity : context;
        mDialog = new Dialog(owner, GetResIdUtil.getId(owner, "style", "MyDialogStyle"));
        View root = LayoutInflater.from(owner).inflate(GetResIdUtil.getId(owner, "layout", "dialog_account"), null, false);
        mTvwTitle = root.findViewById(GetResIdUtil.getId(owner, "id", "tvw_account_title"));
        mFltContent = root.findViewById(GetResIdUtil.getId(owner, "id", "flt_account_content"));
        root.findViewById(GetResIdUtil.getId(owner, "id", "tvw_account_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popped page is destroyed first. Its view stays in the frame until showTop or
                // the dismiss listener removes it.
                mContents.pop().onDestroy();
                if (mContents.isEmpty()) {
                    mDialog.dismiss();
                } else {
                    showTop();
                }
            }
        });
        root.findViewById(GetResIdUtil.getId(owner, "id", "tvw_account_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses. The dismiss listener does the clean-up, so closing,
                // pressing back on the last page and any other dismissal all end the same way.
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                while (!mContents.isEmpty()) {
                    mContents.pop().onDestroy();
                }
                mFltContent.removeAllViews();
                mDialog = null;
            }
        });
        mDialog.setContentView(root);
    }

    /**
     * Closes the account dialog, if it is showing; its contents are destroyed as on close.
     */
    public void close() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void showTop() {
        BaseContentView top = mContents.peek();
        View view = top.getContentView();
        // A view can have only one parent, so a view still attached elsewhere is detached before
        // it is added to the frame.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mFltContent.removeAllViews();
        mFltContent.addView(view);
        mTvwTitle.setText(top.getName());
    }
}
