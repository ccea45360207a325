/*
 * Page that lists the user's gifts in a RecyclerView. One instance at a time is kept in a static
 * field: getInstance builds it on first use and returns that same object until onDestroy clears
 * the field, after which the next call inflates a new page. The list stays empty until onRefresh
 * runs. Each successful refresh replaces the whole list and redraws it, and a failure shows the
 * server's message as a toast.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.gift.AccountGiftHolder;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's gifts of the current user, one AccountGiftHolder a row. Only one instance exists at a
 * time, through getInstance.
 */
public class AccountGiftContentView extends BaseContentView {

    /**
     * Set by getInstance and cleared by onDestroy. ContentViewManager destroys pages on back and
     * on dismiss, and that is what lets a later getInstance build a fresh page.
     */
    private static AccountGiftContentView mGiftView;

    private RecyclerView mRecyclerView;
    private List<AccountGiftListResponse.GiftData> mGiftList;
    private BaseRecyclerViewAdapter<AccountGiftListResponse.GiftData> mAdapter;

    private AccountGiftContentView(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_gift"), null, false));
    }

    public static AccountGiftContentView getInstance(Context context) {
        if (mGiftView == null) {
            // The second check inside the lock makes sure that two callers who both passed the
            // first check build only one page.
            synchronized (UserDataNewManager.class) {
                if (mGiftView == null)
                    mGiftView = new AccountGiftContentView(context);
            }
        }
        return mGiftView;
    }

    @Override
    protected void initData() {
        mGiftList = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) findView("rvw_gift_list");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BaseRecyclerViewAdapter<AccountGiftListResponse.GiftData>(mGiftList, "item_account_gift") {
            @Override
            protected BaseHolder<AccountGiftListResponse.GiftData> getHolder(View view) {
                return new AccountGiftHolder(view);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onRefresh() {
        mPlatform.sendGetGiftListRequest(mContext, new SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountGiftListResponse.GiftData> data) {
                // Clearing and refilling in place keeps the list object the adapter was built
                // with. Repeated refreshes replace the rows instead of appending to them.
                mGiftList.clear();
                mGiftList.addAll(data);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGiftView = null;
    }

    @Override
    public String getName() {
        return "我的礼包";
    }
}
