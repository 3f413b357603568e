/*
 * Adds spacing around the items of a RecyclerView laid out by a LinearLayoutManager. Each item
 * gets a leading gap and gaps on both cross-axis sides, and the last item also gets a trailing
 * gap.
 */
package com.fennetor.application;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView间距
 *
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpace, verticalSpace;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace){
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass of it.
        LinearLayoutManager manager = (LinearLayoutManager)parent.getLayoutManager();
        if(manager.getOrientation() == LinearLayoutManager.VERTICAL){
            int childPosition = parent.getChildAdapterPosition(view);
            // With three vertical items, only position 2 gets a bottom gap. Every item gets a top
            // gap, so the space between items and after the last one is each one verticalSpace,
            // not double.
            if(childPosition == manager.getItemCount() - 1){
                outRect.bottom = verticalSpace;
            }
            outRect.top = verticalSpace;
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
        }else{
            int childPosition = parent.getChildAdapterPosition(view);
            if(childPosition == manager.getItemCount() - 1){
                outRect.right = horizontalSpace;
            }
            outRect.top = verticalSpace;
            outRect.left = horizontalSpace;
            outRect.bottom = verticalSpace;
        }
    }

}
