// Stand-in for Fresco's AbstractDraweeController: the controller PipelineDraweeControllerBuilder
// builds.
package com.facebook.drawee.controller;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

/**
 * Keeps only the URI and autoplay flag it was built with.
 */
public abstract class AbstractDraweeController implements DraweeController {
    private final Uri uri;
    private final boolean autoPlayAnimations;

    protected AbstractDraweeController(Uri uri, boolean autoPlayAnimations) {
        this.uri = uri;
        this.autoPlayAnimations = autoPlayAnimations;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }
}
