// Stand-in for Fresco's ImagePipelineConfig: the image loading settings given to Fresco.initialize.
// The loading is Glide's here (see SimpleDraweeView), which always scales a decoded image down to
// its view and turns it upright by its EXIF data: those two settings are what Glide does anyway.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;

public class ImagePipelineConfig {
    private final Bitmap.Config bitmapsConfig;

    private ImagePipelineConfig(Builder builder) {
        this.bitmapsConfig = builder.bitmapsConfig;
    }

    public Bitmap.Config getBitmapsConfig() {
        return bitmapsConfig;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private Bitmap.Config bitmapsConfig = Bitmap.Config.ARGB_8888;

        private Builder() {
        }

        public Builder setDownsampleEnabled(boolean downsampleEnabled) {
            return this;
        }

        public Builder setResizeAndRotateEnabledForNetwork(boolean resizeAndRotateEnabledForNetwork) {
            return this;
        }

        public Builder setBitmapsConfig(Bitmap.Config bitmapsConfig) {
            this.bitmapsConfig = bitmapsConfig;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
