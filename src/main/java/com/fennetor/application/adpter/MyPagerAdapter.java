/*
 * Pages through a fixed array of bitmaps in a ViewPager, one inflated image view per page, with
 * Glide drawing each bitmap. Each page's root view is returned from instantiateItem as its key,
 * which is why isViewFromObject compares by identity and destroyItem removes that same object from
 * the container.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fennetor.application.R;

public class MyPagerAdapter extends PagerAdapter {

    private Bitmap[] bitmaps;
    private Context context;

    public MyPagerAdapter(Context context, Bitmap[] bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.test_viewpager_item, container, false);
        ImageView imageView = view.findViewById(R.id.testImageView);
        Glide.with(context).load(bitmaps[position]).into(imageView);
        // The adapter must add the page to the container itself; ViewPager only keeps the key
        // returned here.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
