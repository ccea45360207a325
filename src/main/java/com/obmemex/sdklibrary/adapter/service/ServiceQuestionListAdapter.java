/*
 * Lists service center questions, inflating item_service_question for each row and showing each
 * item's title in it. Clicks and the item count come from BaseRecyclerViewAdapter.
 */
package com.obmemex.sdklibrary.adapter.service;

import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

/**
 * Question list of the service center: one question title a row.
 */
public class ServiceQuestionListAdapter extends BaseRecyclerViewAdapter<AccountNotifyListResponse.DataBeanX.DataBean> {

    public ServiceQuestionListAdapter(List<AccountNotifyListResponse.DataBeanX.DataBean> list) {
        super(list, "item_service_question");
    }

    @Override
    protected BaseHolder<AccountNotifyListResponse.DataBeanX.DataBean> getHolder(View view) {
        // The title view is found once per holder and captured by the holder below, so binding a
        // row does not search the view tree again.
        final TextView title = view.findViewById(GetResIdUtil.getId(view.getContext(), "id", "tvw_question_title"));
        return new BaseHolder<AccountNotifyListResponse.DataBeanX.DataBean>(view) {
            @Override
            public void setData(AccountNotifyListResponse.DataBeanX.DataBean data, int position) {
                // Only the title is shown; the item's url is not used in the row.
                title.setText(data.getTitle());
            }
        };
    }
}
