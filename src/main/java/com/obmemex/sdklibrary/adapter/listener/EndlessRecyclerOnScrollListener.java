/*
 * Fires paging requests for a RecyclerView driven by a LinearLayoutManager. Each scroll event
 * reads the total item count, the child count and the first visible position. Once the total grows
 * past the last total seen, the listener re-arms. It then calls onLoadMore with the next page
 * number when the list nears its end, and disarms until more items arrive.
 */
package com.obmemex.sdklibrary.adapter.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
       /* 声明变量 */
    // 总数
    int totalItemCount;
    // 已加载显示的条目数
    int visibleItemCount;
    // 起始位置
    int firstVisibleItem;

    private LinearLayoutManager mLinearLayoutManager;

    // 此标记用来判断获取后台数据是否加载完成
    private int previousTotal = 0;
    // true => 暂时置为加载ing状态;
    private boolean loading = true;
    // 初始化起始页是第一页
    private int currentPage = 1;
    
    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
    	
        if(loading){
            if (totalItemCount > previousTotal) {
                // 如果 true => 说明数据已经加载完成，将loading置为false，以便执行下面的部分
                loading = false;
                // 把总数赋值给 previousTotal， 以便操作马上要发生的下一页
                previousTotal = totalItemCount;
            }
        }
        // Example: total 20, 5 children and first visible 15 gives 20 - 5 = 15 <= 15, so page 2 is
        // requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                onLoadMore(++currentPage);
                loading = true;

        }
    }
    
    public abstract void onLoadMore(int currentPage);
}
