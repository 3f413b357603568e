/*
 * Draws grid dividers for a RecyclerView that uses a grid or staggered grid layout manager.
 * getItemOffsets reserves space around each item from its column and from whether it sits in the
 * last row. onDrawOver then paints the divider drawable into that space, with horizontal bars
 * under items and vertical bars to the right of items. getSpanCount and isLastRow are shared by
 * both paths, and includeEdge decides whether the last row keeps its bottom gap.
 */
package com.fennetor.application.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 网格布局的分割线
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int dividerWidth;
    private int dividerHeight;
    private Drawable divider;
    /**
     * Starts false and no shown code changes it, so last-row items get neither a bottom gap nor a
     * bar beneath them.
     */
    private boolean includeEdge = false;

    public GridItemDecoration(Drawable divider, int dividerWidth, int dividerHeight) {
        this.divider = divider;
        this.dividerWidth = dividerWidth;
        this.dividerHeight = dividerHeight;
    }

    /**
     * Runs after the items are drawn, so the bars paint over anything that reaches into the
     * reserved gaps.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    //绘制水平分割线
    private void drawHorizontal(Canvas c, RecyclerView parent){
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            
            final View child = parent.getChildAt(i);
            // The row test here uses the index among the currently attached children and their
            // count, not adapter positions.
            if (isLastRow(parent, i, getSpanCount(parent), childCount) && !includeEdge)
            {
                continue;
            }
            
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    //绘制竖直分割线
    private void drawVertical(Canvas c, RecyclerView parent){
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // An adapter position plus one that divides evenly by spanCount marks the last column,
            // so with 3 spans positions 2, 5 and 8 get no bar on their right.
            if ((parent.getChildViewHolder(child).getAdapterPosition() + 1) % getSpanCount(parent) == 0)
            {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            // Extending the bottom by dividerHeight makes the vertical bar also cover its crossing
            // with the horizontal bar below.
            final int bottom = child.getBottom() + params.bottomMargin + dividerHeight;
            final int left = child.getRight() + params.rightMargin;
            int right = left + dividerWidth;

            // For the last attached child, right is pulled back to left, which gives a zero-width
            // bar.
            if (i == childCount - 1)
            {
                right = right - dividerWidth;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        // Unlike the draw methods, which count attached children, this uses the adapter's full
        // item count.
        int childCount = parent.getAdapter().getItemCount();
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        
        if (itemPosition >= 0) {
            // Example with spanCount 3 and dividerWidth 30: column 0 gets left 0 and right 20,
            // column 1 gets 10 and 10, and column 2 gets 20 and 0. Each pair of neighbours
            // therefore adds up to 30, and every item gives up the same 20 pixels of width.
            int column = itemPosition % spanCount; //计算这个child 处于第几列
            //需要知道 这个View 左侧的有多少个间隔， 由于每个间隔都是统一的平均有dividerWidth个像素
            //所以只需根据比例划分就可以了。
            //最后一行只有在includeEdge时才留出底部间隔
            outRect.set(column * dividerWidth / spanCount, 0, dividerWidth - (column + 1) * dividerWidth / spanCount,
                    isLastRow(parent, itemPosition, spanCount, childCount) ? (includeEdge ? dividerHeight : 0) : dividerHeight);
        }
    }
    
    private int getSpanCount(RecyclerView parent)
    {
        // Stays -1 for any layout manager other than GridLayoutManager or
        // StaggeredGridLayoutManager.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 是否是最后一行
     * @param parent
     * @param pos
     * @param spanCount
     * @param childCount
     * @return
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount)
    {
        boolean isLastRow = false;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            isLastRow = isLastSpanRow(pos, spanCount, childCount);
        } else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();  //为什么需要获取方向呢？ 因为StaggeredGridLayoutManager 支持水平垂直
            if (orientation == StaggeredGridLayoutManager.VERTICAL)
            {
                isLastRow = isLastSpanRow(pos, spanCount, childCount);
            } else if ((pos + 1) % spanCount == 0)
            {
                isLastRow = true;
            }
        }
        return isLastRow;
    }

    /**
     * 是否是最后一行
     * @param pos
     * @param childCount
     * @return
     */
    private boolean isLastSpanRow(int pos, int spanCount, int childCount)
    {
        boolean isLast = false;
        int count = childCount;

        //如果是能被整除的话，最后一行数量刚好是等于spanCount 的。
        //例如每行固定为4个，总数为8的话，最后一行一定有4个
        if (count % spanCount == 0)
        {
            // With 8 items in 4 spans the threshold is 4, so positions 4 to 7 are last.
            if (pos >= (count - spanCount) )
            {
                isLast = true;
            }
        }else
        {
            //如果是不能被整除的话，最后一行的数量小于spanCount的
            //例如每行固定为4个，总数为14的话，最后一行有2个
            count = count % spanCount;
            // With 14 items in 4 spans the remainder is 2, so positions 12 and 13 are last.
            if (pos >= (childCount - count) )
            {
                isLast = true;
            }
        }
        return isLast;

    }

}
