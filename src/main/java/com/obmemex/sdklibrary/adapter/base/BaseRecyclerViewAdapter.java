/*
 * A generic RecyclerView adapter: subclasses supply only getHolder, and rows are inflated from a
 * layout found by name, then bound through BaseHolder.setData. One optional listener receives row
 * clicks with the item and its position.
 */
package com.obmemex.sdklibrary.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

/**
 * List adapter: each item of the list is bound by the holder made for a row inflated from the
 * layout named in the constructor.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {

    protected List<T> mList;
    private String mLayoutName;
    private OnRecyclerViewItemClickListener<T> mListener;

    public BaseRecyclerViewAdapter(List<T> list, String layoutName) {
        // The list is kept as given, so changes the caller makes to it show once the adapter is
        // notified.
        mList = list;
        mLayoutName = layoutName;
    }

    protected abstract BaseHolder<T> getHolder(View view);

    @Override
    public BaseHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(GetResIdUtil.getId(parent.getContext(), "layout", mLayoutName), parent, false);
        return getHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, final int position) {
        final T item = mList.get(position);
        holder.setData(item, position);
        // The position is captured at bind time, and the tag passed on is always 0. The listener
        // is read at click time, so a listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onItemClick(view, position, item, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<T> listener) {
        mListener = listener;
    }

    public interface OnRecyclerViewItemClickListener<T> {
        void onItemClick(View view, int position, T item, int tag);
    }
}
