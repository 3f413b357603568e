/*
 * Spaces and paints dividers between the cells of a RecyclerView grid. getItemOffsets hands off to
 * computeItemOffsets. It asks DataAdapter, when the adapter is one, for header and footer counts,
 * gives the header only bottom spacing and the footer only top spacing, and splits the gap around
 * data cells by row and column. onDraw then paints the divider drawable into the strips below and
 * to the right of each visible child, underneath the item views. getSpanCount supplies the column
 * count to the offset pass.
 */
package com.support.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

/**
 * RecyclerView Grid 样式的分隔线式样控制
 */
public class DataGridDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "ZVEZDA";

    private Drawable divider;
    private int spacing;

    /**
     * As DataListDecoration: the divider is the drawable of that id; spacing is the gap in pixels.
     */
    public DataGridDecoration(Context context, int drawableId, int spacing) {
        divider = context.getResources().getDrawable(drawableId);
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        computeItemOffsets(outRect, view, parent);
    }

    private void computeItemOffsets(Rect outRect, View view, RecyclerView parent) {
        // Adapter position of this child, which the header and footer tests below compare against
        // DataAdapter's positions.
        int position = parent.getChildAdapterPosition(view);

        int headerCount = 0;
        int footerCount = 0;
        int spanCount = getSpanCount(parent);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter.getItemCount();
        // Any other adapter keeps zero header and footer counts, so every position is laid out as
        // a data cell.
        if (adapter instanceof DataAdapter) {
            DataAdapter dataAdapter = (DataAdapter) adapter;
            headerCount = dataAdapter.getHeaderCount();
            footerCount = dataAdapter.getFooterCount();
            itemCount = dataAdapter.getItemCount();

            if (dataAdapter.isHeader(position)) {
                outRect.bottom = spacing;
                return;
            }
            if (dataAdapter.isFooter(position)) {
                outRect.top = spacing;
                return;
            }
        }
        //转换为数据项的个数
        int relyRow = 0;
        // count is the number of data cells only, and relyRow rounds count/spanCount up: 7 cells
        // in 3 columns give 2 full rows plus 1, so 3 rows.
        int count = itemCount - headerCount - footerCount;
        if (count % spanCount == 0) {
            relyRow = count / spanCount;
        } else {
            relyRow = count / spanCount + 1;
        }

        Log.i(TAG, "------------------------------>总个数:" + count + "  总行:" + relyRow + "  总列:" + spanCount);

        // Index is taken relative to the header. Position 5 with one header is data index 4, which
        // is row 1, column 1 in 3 columns.
        int xRow = (position - headerCount) / spanCount;
        int xCol = (position - headerCount) % spanCount;

        Log.i(TAG, "------------------------------>条目:" + position + "  行:" + xRow + "  列:" + xCol);

        // Each edge takes a share of spacing in proportion to its index, so neighbours add up to
        // one full spacing. Column k gets right spacing*(S-k-1)/S, and column k+1 gets left
        // spacing*(k+1)/S. With spacing 30 and S 3, column 0 gets left 0 and right 20, and column
        // 1 gets 10 and 10, so outer edges get 0 up to integer rounding.
        outRect.top = spacing * xRow / relyRow;
        outRect.bottom = spacing * (relyRow - (xRow % relyRow) - 1) / relyRow;
        outRect.left = spacing * xCol / spanCount; // 图文项的距离
        outRect.right = spacing * (spanCount - (xCol % spanCount) - 1) / spanCount; // 图文项的距离
    }


    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        drawDividers(c, parent);
    }

    // 绘制内部分割线
    private void drawDividers(Canvas c, RecyclerView parent) {
        // Only attached children are visited, including header and footer rows and the last row
        // and column.
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = view.getLeft();
            int right = view.getRight();
            // The horizontal strip spans the child's full width, is spacing tall and starts below
            // the bottom margin.
            int top = view.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            //右边的线
            left = view.getRight() + params.rightMargin;
            right = left + spacing;
            top = view.getTop();
            // The vertical strip runs spacing past the child's bottom, so it also fills the corner
            // where it meets the horizontal strip below.
            bottom = view.getBottom() + spacing;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Returns 1 for any layout manager other than GridLayoutManager or StaggeredGridLayoutManager.
     * A LinearLayoutManager therefore gets left and right offsets of 0, and each data item becomes
     * its own row.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

}
