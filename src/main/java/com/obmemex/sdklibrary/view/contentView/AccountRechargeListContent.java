/*
 * Page that lists the user's orders, fetched one page at a time. getData asks for page, appends a
 * non-empty result, stores the server's page count in totalPage and moves page forward. When the
 * list reaches its end, the scroll listener calls getData again, as long as the listener's page
 * number does not exceed totalPage. Each row is drawn by the inner OrderHolder.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.adapter.listener.EndlessRecyclerOnScrollListener;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's orders, loaded page by page while the list is scrolled to its end.
 */
public class AccountRechargeListContent extends BaseContentView {

    private RecyclerView mRecyclerView;
    private List<RechargeListResponse.DataBeanX.DataBean> mOrderList;
    private BaseRecyclerViewAdapter<RechargeListResponse.DataBeanX.DataBean> mAdapter;
    /**
     * The next page to request. It advances only after a non-empty answer, so an empty or failed
     * answer makes the next load ask for the same page again.
     */
    private int page = 1;
    /**
     * Taken from the page count of the last non-empty answer. It is the limit that the scroll
     * listener compares against.
     */
    private int totalPage = 1;

    public AccountRechargeListContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_recharge_list"), null, false));
    }

    @Override
    protected void initData() {
        mOrderList = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) findView("rvw_recharge_list");
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BaseRecyclerViewAdapter<RechargeListResponse.DataBeanX.DataBean>(mOrderList, "item_recharge_list") {
            @Override
            protected BaseHolder<RechargeListResponse.DataBeanX.DataBean> getHolder(View view) {
                return new OrderHolder(view);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Example: with a page count of 3, end-of-list events numbered up to 3 each
                // trigger a request, and event 4 does not.
                if (currentPage <= totalPage)
                    getData();
            }
        });
        // The first request is made here, inside the constructor chain, so the list starts filling
        // without any scrolling.
        getData();
    }

    @Override
    protected void initListener() {
    }

    private void getData() {
        mPlatform.getRechargeList(mContext, page, new SDKSimpleCallBack<RechargeListResponse.DataBeanX>() {
            @Override
            public void onSuccess(RechargeListResponse.DataBeanX response) {
                // An empty answer leaves totalPage, the list and page all unchanged.
                if (response == null || response.getData() == null || response.getData().size() == 0)
                    return;
                totalPage = response.getPagecount();
                mOrderList.addAll(response.getData());
                mAdapter.notifyDataSetChanged();
                // Incremented after the rows are added, so the next call fetches the following
                // page.
                page++;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    @Override
    public String getName() {
        return "充值记录";
    }

    /**
     * An inner class, not a static one, because it reads the page's mContext to resolve the row's
     * view ids.
     */
    private class OrderHolder extends BaseHolder<RechargeListResponse.DataBeanX.DataBean> {
        private TextView mTvwOrderId;
        private TextView mTvwMoney;
        private TextView mTvwStatus;
        private TextView mTvwTime;

        OrderHolder(View itemView) {
            super(itemView);
            mTvwOrderId = (TextView) itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_order_id"));
            mTvwMoney = (TextView) itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_order_money"));
            mTvwStatus = (TextView) itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_order_status"));
            mTvwTime = (TextView) itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_order_time"));
        }

        @Override
        public void setData(RechargeListResponse.DataBeanX.DataBean data, int position) {
            // Only the order id and the amount get a fixed label. Status and time are shown as the
            // server sends them.
            mTvwOrderId.setText("订单号：" + data.getOrder_id());
            mTvwMoney.setText("金额：" + data.getMoney());
            mTvwStatus.setText(data.getStatus());
            mTvwTime.setText(data.getTime());
        }
    }
}
