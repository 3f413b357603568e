/*
 * Fragment counterpart of the activity base, built on the same frame layout with title,
 * network-state and body slots. onCreateView inflates the frame, caches the slots and the
 * inflater, then calls onContentCreated, so the slot methods work from that hook on. Unlike the
 * activity, it can toggle the title shadow and drop the status bar padding.
 */
package com.fennetor.application.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.lib.DensityUtils;
import com.fennetor.application.R;
import com.network.http.OkHttpFragment;

public class HttpAppFragment extends OkHttpFragment {
    private FrameLayout titleLayout;
    protected FrameLayout httpLayout;
    protected FrameLayout bodyLayout;
    private LayoutInflater layoutInflater;
    private ImageView shadowView;
    private RelativeLayout rootLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.http_activity, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
        // getStatusBarHeight needs the host activity, which is attached while onCreateView runs.
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        titleLayout = (FrameLayout) view.findViewById(R.id.titleLayout);
        httpLayout = (FrameLayout) view.findViewById(R.id.httpLayout);
        bodyLayout = (FrameLayout) view.findViewById(R.id.bodyLayout);
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        onContentCreated(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Removes the status bar top padding, for screens whose content should reach under the status
     * bar.
     */
    protected void resetRootPadding() {
        rootLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * The shadow below the title is set on every call, so a later call with false hides a shadow
     * that an earlier call showed.
     */
    protected void setTitleLayout(int layid, boolean shadow) {
        titleLayout.removeAllViews();
        titleLayout.setVisibility(View.VISIBLE);
        if (shadow) {
            shadowView.setVisibility(View.VISIBLE);
        }
        else {
            shadowView.setVisibility(View.GONE);
        }
        layoutInflater.inflate(layid, titleLayout, true);
    }

    protected void onContentCreated(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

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
        return DensityUtils.getStatusBarHeight(getActivity());
    }

    /**
     * The cast is unchecked: if the found view is not the type the caller assigns it to, a
     * ClassCastException appears at the call site. An id that is not found gives null.
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findRootChild(@IdRes int id) {
        return (T) rootLayout.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
