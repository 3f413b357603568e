/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: turns a view or a drawable resource
 * into a marker picture, drawn into a Bitmap with a software Canvas at the time of the call.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {

    /** Snapshots the view as it is now, laid out at its own wanted size. */
    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /** Draws the app's drawable resource at its intrinsic size (needs SDKInitializer.initialize). */
    public static BitmapDescriptor fromResource(int resId) {
        Context context = SDKInitializer.getContext();
        Drawable drawable = context.getDrawable(resId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
