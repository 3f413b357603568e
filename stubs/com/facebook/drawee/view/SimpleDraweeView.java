// Stand-in for Fresco's SimpleDraweeView: an ImageView that loads the image at a URI. The loading is
// handed on to Glide: http(s) URLs, file paths and file/content URIs as they are, "res:<id>" and
// "res:///<id>" as the drawable resource <id>. As in Fresco, an animated image plays only through a
// controller built with setAutoPlayAnimations(true); otherwise its first frame shows.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private static final String RES_SCHEME = "res:";

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        load(uriString, false);
    }

    @Override
    public void setImageURI(Uri uri) {
        load(uri == null ? null : uri.toString(), false);
    }

    public void setController(DraweeController controller) {
        load(controller.getUri() == null ? null : controller.getUri().toString(), controller.isAutoPlayAnimations());
    }

    /** A resource set directly replaces whatever a URI was loading. */
    @Override
    public void setImageResource(int resId) {
        glide().clear(this);
        super.setImageResource(resId);
    }

    /**
     * The application's RequestManager: Glide refuses a load for a destroyed Activity, where Fresco
     * takes it; a view may get its URI after its screen has closed.
     */
    private RequestManager glide() {
        return Glide.with(getContext().getApplicationContext());
    }

    private void load(String uriString, boolean autoPlayAnimations) {
        Object model = uriString;
        if (uriString != null && uriString.startsWith(RES_SCHEME)) {
            model = Integer.valueOf(uriString.substring(RES_SCHEME.length()).replaceFirst("^/*", ""));
        }
        RequestOptions options = new RequestOptions().format(
                Fresco.getImagePipelineConfig().getBitmapsConfig() == Bitmap.Config.RGB_565
                        ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
        RequestManager glide = glide();
        if (autoPlayAnimations) {
            glide.load(model).apply(options).into(this);
        } else {
            glide.asBitmap().load(model).apply(options).into(this);
        }
    }
}
