// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds the controller (which image, and
// whether an animated one plays) that SimpleDraweeView.setController loads.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;

public class PipelineDraweeControllerBuilder {
    private Uri uri;
    private boolean autoPlayAnimations;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(uri, autoPlayAnimations) {
        };
    }
}
