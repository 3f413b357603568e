// Stand-in for Fresco's entry point. Fresco's native pipeline cannot start on the JVM, so the
// loading is handed on to Glide (see SimpleDraweeView); this keeps the settings it is given.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {
    private static volatile ImagePipelineConfig config = ImagePipelineConfig.newBuilder(null).build();

    public static void initialize(Context context) {
        initialize(context, ImagePipelineConfig.newBuilder(context).build());
    }

    public static void initialize(Context context, ImagePipelineConfig imagePipelineConfig) {
        config = imagePipelineConfig;
    }

    public static ImagePipelineConfig getImagePipelineConfig() {
        return config;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
