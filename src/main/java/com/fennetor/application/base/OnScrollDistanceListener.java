/*
 * Scroll listener that calls the onSmallScroll hook on each vertical scroll step smaller than 130
 * pixels in either direction, after the base listener has handled the event.
 */
package com.fennetor.application.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.support.adapter.OnDataScrollListener;

public class OnScrollDistanceListener extends OnDataScrollListener {

    private double scrollRatio = 1.0;
    private int minDelta = 1;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A dy of 129 or -129 triggers the hook, 130 does not, and a zero step does too.
        if (dy < 130 && dy > -130) {
            onSmallScroll();
        }
    }

    public void onSmallScroll() {

    }
}
