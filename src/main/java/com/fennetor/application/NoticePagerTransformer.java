/*
 * Tilts ViewPager pages as they slide: a page rotates 20 degrees per unit of its offset from
 * centre, around its bottom-right corner while left of centre and its bottom-left corner while
 * right of it.
 */
package com.fennetor.application;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class NoticePagerTransformer implements ViewPager.PageTransformer {

    private float rotation;

    @Override
    public void transformPage(View view, float position) {
        // Pages a full width or more away are reset to no rotation. Example: position -0.5 gives
        // -10 degrees; 0.25 gives 5.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewCompat.setRotation(view, 0);

        } else if (position < 0) { // [-1,0)
            //右滑frame动画
            rotation = 20 * position;
            ViewCompat.setPivotX(view,view.getMeasuredWidth());
            ViewCompat.setPivotY(view,view.getMeasuredHeight());
            ViewCompat.setRotation(view, rotation);

        } else if (position <1) { // [0,1)
            //左滑frame动画
            rotation = 20 * position;
            ViewCompat.setPivotX(view,0);
            ViewCompat.setPivotY(view,view.getMeasuredHeight());
            ViewCompat.setRotation(view, rotation);

        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            ViewCompat.setRotation(view, 0);
        }
    }
}
