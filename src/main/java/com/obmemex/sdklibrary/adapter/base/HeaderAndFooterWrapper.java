/*
 * Adds one optional footer row after the rows of an inner adapter and passes every other call
 * through to it. Adding or removing the footer notifies a full data change.
 */
package com.obmemex.sdklibrary.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter and shows an optional footer view as the extra last row.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The footer's view type; it must not equal any view type the inner adapter returns.
     */
    private static final int TYPE_FOOTER = 200000;

    private RecyclerView.Adapter mInnerAdapter;
    private View mFootView;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    public void addFootView(View view) {
        mFootView = view;
        notifyDataSetChanged();
    }

    public void removeFootView() {
        mFootView = null;
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        // The footer sits just past the inner rows: with 5 inner items and a footer, the count is
        // 6 and position 5 is the footer.
        return mFootView != null && position == mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER)
            return new RecyclerView.ViewHolder(mFootView) {
            };
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind; every other position maps one-to-one onto the inner
        // adapter.
        if (!isFooter(position))
            mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (mFootView != null ? 1 : 0);
    }
}
