/*
 * Activity base that gives each screen a shared frame with a title slot, a network-state slot and
 * a body slot, which subclasses fill from layout resources. onCreate inflates the frame, pads it
 * below the transparent status bar and caches the slot containers, then calls onContentCreated.
 * The set and clear methods use those cached containers, so they work only from that hook onward.
 */
package com.fennetor.application.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.lib.DensityUtils;
import com.fennetor.application.R;
import com.network.http.OkHttpActivity;

public class HttpAppActivity extends OkHttpActivity {
    private FrameLayout titleLayout;
    protected FrameLayout httpLayout;
    protected FrameLayout bodyLayout;
    private RelativeLayout rootLayout;
    private LayoutInflater layoutInflater;
    private ImageView shadowView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        // The status bar is made transparent before the content is set, and the root padding below
        // pushes content down by the status bar height to make up for it.
        DensityUtils.makeStatusBarTransparent(getWindow());
        setContentView(R.layout.http_activity);
        // Resizes the content view to the visible window area whenever the soft keyboard changes
        // it.
        KeyboardAdjuster.attach(findViewById(android.R.id.content));
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        titleLayout = (FrameLayout) findViewById(R.id.titleLayout);
        httpLayout = (FrameLayout) findViewById(R.id.httpLayout);
        bodyLayout = (FrameLayout) findViewById(R.id.bodyLayout);
        shadowView = (ImageView) findViewById(R.id.shadowView);
        onContentCreated(savedInstanceState);
    }

    /**
     * Hook for subclasses, called at the end of onCreate once every slot field is assigned.
     */
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Replaces whatever the title slot holds with the given layout and makes the slot visible;
     * with attachToRoot true the new views go straight into the slot.
     */
    protected void setTitleLayout(int layid) {
        titleLayout.removeAllViews();
        titleLayout.setVisibility(View.VISIBLE);
        layoutInflater.inflate(layid, titleLayout, true);
    }

    protected void setHttpLayout(int layid) {
        httpLayout.removeAllViews();
        layoutInflater.inflate(layid, httpLayout, true);
    }

    protected void clearHttpLayout() {
        httpLayout.removeAllViews();
    }

    protected void setBodyLayout(int layid) {
        bodyLayout.removeAllViews();
        layoutInflater.inflate(layid, bodyLayout, true);
    }

    public int getStatusBarHeight() {
        return DensityUtils.getStatusBarHeight(this);
    }

}
