/*
 * Custom view that draws a full background ring and, over it, an arc in progressPaint's colour
 * that starts at the top and sweeps progress/max of 360 degrees. The setters for max, progress and
 * stroke width all invalidate, so the next onDraw uses the new values. setProgress also clamps the
 * value and reports to the listener. The ring is fitted as a square centred in the padded area.
 */
package com.fennetor.application.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircularProgressBar extends View {

    /**
     * Called on every setProgress with (max, progress, progress / max).
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(int max, int progress, float rate);
    }

    private int max = 100;
    private int progress = 0;
    private float circleWidth = 10f;
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private OnProgressChangeListener listener;

    public CircularProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF0000);
        setCircleWidth(circleWidth);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Kept within 0..max.
     */
    public void setProgress(int value) {
        // Clamped against the current max, so setMax must come first: with max 100, 150 becomes
        // 100 and -5 becomes 0. A later setMax does not clamp the stored progress again.
        progress = Math.max(0, Math.min(value, max));
        invalidate();
        if (listener != null) {
            // The rate is 0 when max is 0 or below, which avoids a division by zero.
            listener.onProgressChanged(max, progress, max > 0 ? (float) progress / max : 0f);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setCircleWidth(float width) {
        circleWidth = width;
        backgroundPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Half the stroke is added because a stroke is centred on its path. For example, a 200x100
        // view with no padding and width 10 gives size 100, left 55 and top 5, so the oval spans
        // 55 to 145 by 5 to 95.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + circleWidth / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + circleWidth / 2;
        oval.set(left, top, left + size - circleWidth, top + size - circleWidth);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        if (max > 0) {
            // Start angle -90 is twelve o'clock; for example, progress 25 of 100 sweeps 90 degrees
            // clockwise.
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        }
    }
}
