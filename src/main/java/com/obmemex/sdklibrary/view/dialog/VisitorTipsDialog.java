/*
 * Dialog built from the visitor tips layout. Callers fill in its title and message through the two
 * setters, and the confirm control dismisses it.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * Tip with a title, a message and one confirm button that closes it.
 */
public class VisitorTipsDialog extends Dialog {

    private TextView mTvwTitle;
    private TextView mTvwContent;

    public VisitorTipsDialog(Context context, int type) {
        super(context, GetResIdUtil.getId(context, "style", "MyDialogStyle"));
        View root = LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "dialog_visitor_tips"), null, false);
        mTvwTitle = root.findViewById(GetResIdUtil.getId(context, "id", "tvw_tips_title"));
        mTvwContent = root.findViewById(GetResIdUtil.getId(context, "id", "tvw_tips_content"));
        root.findViewById(GetResIdUtil.getId(context, "id", "tvw_tips_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }

    /**
     * This takes a String, so a call with a String argument resolves to this overload. It writes
     * the layout's title view instead of going to Dialog's setTitle(CharSequence).
     */
    public void setTitle(String title) {
        mTvwTitle.setText(title);
    }

    public void setContent(String content) {
        mTvwContent.setText(content);
    }
}
