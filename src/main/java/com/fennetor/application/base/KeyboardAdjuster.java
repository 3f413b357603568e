/*
 * Keeps a view's height equal to the bottom of the window's visible display frame, so the view
 * shrinks when the soft keyboard covers part of the window. attach registers a global layout
 * listener that holds the instance. Each layout pass compares the visible bottom with the last one
 * applied and changes the height only when they differ.
 */
package com.fennetor.application.base;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardAdjuster {
    private View targetView;
    private ViewGroup.LayoutParams layoutParams;
    private int lastVisibleBottom;

    /**
     * No reference is returned, because the listener registered in the constructor keeps the
     * instance alive. A null view registers nothing.
     */
    public static void attach(View targetView) {
        new KeyboardAdjuster(targetView);
    }

    private KeyboardAdjuster(View targetView) {
        if (targetView != null) {
            this.targetView = targetView;
            this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustHeight();
                        }
                    });
            layoutParams = this.targetView.getLayoutParams();
        }
    }

    private void adjustHeight() {
        int visibleBottom = getVisibleBottom();
        // lastVisibleBottom starts at 0, so the first layout always applies a height. Skipping
        // unchanged values stops requestLayout from triggering this listener again in a loop.
        if (visibleBottom != lastVisibleBottom) {
            layoutParams.height = visibleBottom;
            targetView.requestLayout();
            lastVisibleBottom = visibleBottom;
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        targetView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
