// Stand-in for the youth Banner library's ImageLoader: a loader whose pages are plain ImageViews;
// the app's subclass says how an image is shown.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
