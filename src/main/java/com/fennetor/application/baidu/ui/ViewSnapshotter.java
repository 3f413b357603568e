/*
 * Renders a view tree into an ARGB bitmap, optionally after replacing the text of a held text
 * view, and turns the output by a Surface rotation constant. The view is measured without limits,
 * laid out at that size and drawn into a transparent bitmap through a rotated canvas. rootView
 * must be set before snapshot is called.
 */
package com.fennetor.application.baidu.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewSnapshotter {

    private ViewGroup rootView;
    private TextView textView;
    private int rotation;

    public Bitmap snapshotWithText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        return snapshot();
    }

    public Bitmap snapshot() {
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        rootView.measure(measureSpec, measureSpec);
        int measuredWidth = rootView.getMeasuredWidth();
        int measuredHeight = rootView.getMeasuredHeight();
        rootView.layout(0, 0, measuredWidth, measuredHeight);
        // 90度和270度，宽度和高度需要调转
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            int temp = measuredHeight;
            measuredHeight = rootView.getMeasuredWidth();
            measuredWidth = temp;
        }

        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);

        if (rotation == Surface.ROTATION_0) {
        } else if (rotation == Surface.ROTATION_90) {
            // Rotating 90 degrees about the origin moves the view into negative x, so shifting by
            // the bitmap width first maps a view point (x, y) to (width - y, x), inside the
            // bitmap.
            canvas.translate(measuredWidth, 0);
            canvas.rotate(90);
        } else if (rotation == Surface.ROTATION_180) {
            canvas.rotate(180, measuredWidth / 2, measuredHeight / 2);
        } else {
            canvas.translate(0, measuredHeight);
            canvas.rotate(270);
        }

        rootView.draw(canvas);
        return bitmap;
    }
}
