// Stand-in for Fresco's DraweeController: what a SimpleDraweeView shows (an image URI) and whether
// an animated image plays.
package com.facebook.drawee.interfaces;

import android.net.Uri;

public interface DraweeController {
    Uri getUri();

    boolean isAutoPlayAnimations();
}
