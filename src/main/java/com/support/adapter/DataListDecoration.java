/*
 * Reserves a one-pixel gap above every list item and paints a horizontal divider drawable across
 * the list's padded width under each child. getItemOffsets sets the gap, and onDrawOver paints
 * after the children have drawn, so dividers sit on top of item content.
 */
package com.support.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

/**
 * RecyclerView List 样式的分隔线式样控制
 */
public class DataListDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "ZVEZDA";

    private Drawable divider;
    private int dividerHeight;
    /**
     * While drawLastDivider is false, the loop stops before the last attached child. That is the
     * last visible row, not necessarily the last adapter item.
     */
    private boolean drawLastDivider = false;
    private boolean showTopDivider = false;

    public DataListDecoration(Context context, int drawableId) {
        divider = context.getResources().getDrawable(drawableId);
        dividerHeight = 1;
        Log.i(TAG, "------------------->" + dividerHeight);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the top offset is set; the other sides keep whatever the base call leaves.
        outRect.top = dividerHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the horizontal space inside the RecyclerView's padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (drawLastDivider == false && i == childCount - 1) {
                break;
            }
            View child = parent.getChildAt(i);


            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // (note that item decorations are painted outside the View so we
            // must specify a bounds that includes the item decoration size if
            // we want a complete item background)
            int top = child.getBottom() + params.bottomMargin;
            // The strip height comes from the drawable's intrinsic height, not from dividerHeight.
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
