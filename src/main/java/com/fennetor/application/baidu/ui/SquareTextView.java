/*
 * Makes a text view measure as a square whose side is the larger of its normal measured width and
 * height, then shifts its drawing by half of the recorded size gap. onMeasure stores the gap in
 * the two offset fields and draw reads them, so drawing relies on a measure pass having run first.
 */
package com.fennetor.application.baidu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

    private int verticalOffset = 0;
    private int horizontalOffset = 0;

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: measured 100 wide by 60 high gives a 100 by 100 view with verticalOffset 40,
        // and draw then translates by (0, 20).
        int smallerDimension = Math.max(width, height);
        if (width > height) {
            verticalOffset = width - height;
            horizontalOffset = 0;
        } else {
            verticalOffset = 0;
            horizontalOffset = height - width;
        }
        setMeasuredDimension(smallerDimension, smallerDimension);
    }

    @Override
    public void draw(Canvas canvas) {
        // 将原内容居中到正方形区域内
        int a = horizontalOffset / 2, b = verticalOffset / 2;
        canvas.translate(a, b);
        super.draw(canvas);
    }
}
