// Stand-in for the youth Banner library's ImageLoaderInterface: makes a banner page's view and
// shows one image (path: whatever the app put in the list given to Banner.setImages) in it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoaderInterface {
    void displayImage(Context context, Object path, ImageView imageView);

    ImageView createImageView(Context context);
}
