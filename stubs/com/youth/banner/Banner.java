// Stand-in for the youth Banner library's Banner: an image carousel. A ViewPager with one ImageView
// page per image (made and filled by the image loader); auto-play moves to the next page every few
// seconds, wrapping round; a tap on a page reports its position.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters store the loader, image list and tap listener; start then asks the loader for one page
 * per image and hands those pages to the ViewPager, so the loader must be set before start
 * whenever the list is non-empty; auto-play runs only between startAutoPlay and stopAutoPlay.
 */
public class Banner extends FrameLayout {
    private static final long DELAY_MILLIS = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> pages = new ArrayList<ImageView>();
    private ImageLoaderInterface imageLoader;
    private List<?> images = new ArrayList<Object>();
    private OnBannerListener listener;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
            }
            handler.postDelayed(this, DELAY_MILLIS);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages from the images given so far and shows the first one. */
    public Banner start() {
        pages.clear();
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            ImageView page = imageLoader.createImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            imageLoader.displayImage(getContext(), images.get(i), page);
            pages.add(page);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // In this stub, start does not begin auto-play, unlike the library's Banner, which starts
        // it by default, so callers must call startAutoPlay themselves.
        return this;
    }

    public void startAutoPlay() {
        stopAutoPlay();
        handler.postDelayed(advance, DELAY_MILLIS);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(advance);
    }
}
