/*
 * Calls onReachEnd or onLeaveEnd when a RecyclerView stops scrolling, judging from the last
 * visible positions whether the end of the data is on screen. Subclasses override these two empty
 * callbacks. They run on every matching idle event, so they can fire repeatedly.
 */
package com.support.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 到达底部滚动监听
 */
public class OnDataScrollListener extends RecyclerView.OnScrollListener {
    /**
     * 滚动状态改变时触发</br>
     * 判断当前RecyclerView是否已经划到底部【data最后一个子View】  </br>
     * onReachEnd
     */
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // The staggered branch, like the linear one, reacts only when scrolling stops, and calls
        // back once: the end when any span has reached it.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The idle check is part of this condition, so a staggered grid still moving falls to the
        // else branch. That branch never matches it, because StaggeredGridLayoutManager is not a
        // LinearLayoutManager.
        if (lm instanceof StaggeredGridLayoutManager && newState == RecyclerView.SCROLL_STATE_IDLE) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) lm;
            int spanCount = layoutManager.getSpanCount();
            int[] into = new int[spanCount];
            layoutManager.findLastVisibleItemPositions(into);
            for (int i = 0; i < into.length; i++) {
                // The threshold is the last spanCount positions: with 20 items and 2 spans, any
                // span showing position 18 or 19 triggers.
                if (into[i] >= layoutManager.getItemCount() - spanCount) {
                    onReachEnd();
                    return;
                }
            }
            onLeaveEnd();
        } else if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = recyclerView.getAdapter().getItemCount();
            // Only completely visible positions count, so a partly shown last row is not treated
            // as the end.
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int visibleItemCount = recyclerView.getChildCount();
            //如果不是正在滑动的话
            if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount > 0) {
                //最后一个可见的ITEM是最后一个ITEM
                if (lastVisibleItemPosition == totalItemCount - 1) {
                    onReachEnd();
                } else if (firstVisibleItemPosition == 0) {
                    onLeaveEnd();
                }
            }
        }

    }

    /**
     * 到底了回调
     */
    public void onReachEnd() {
    }

    /**
     * 离开底部回调
     */
    public void onLeaveEnd() {
    }
}
