package com.fennetor.application.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennetor.application.R;
import com.support.adapter.DataAdapter;
import com.support.adapter.EdgeViewHolder;

/**
 * A data adapter whose footer row starts hidden and is toggled by showFooter and hideFooter.
 */
public abstract class SnakeAdapter extends DataAdapter{

    private EdgeViewHolder footerHolder;
    private View footerView;

    public SnakeAdapter(Context context) {
        super();
        // The wrapper starts without layout params, so MATCH_PARENT width is set to make the
        // footer span the list.
        FrameLayout footerLayout_ = new FrameLayout(context);
        // Inflating with a null parent drops the layout's own root layout_ attributes.
        footerView = LayoutInflater.from(context).inflate(R.layout.list_foot_layout, null);
        ViewGroup.LayoutParams l = footerLayout_.getLayoutParams();
        if (l == null) {
            l = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        l.width = ViewGroup.LayoutParams.MATCH_PARENT;
        footerLayout_.setLayoutParams(l);
        footerLayout_.addView(footerView);

        footerHolder = new EdgeViewHolder(footerLayout_);
        setFooterView(footerHolder);
        hideFooter();
    }

    public void showFooter() {
        if (footerView == null){

        }
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the inner view, while the wrapper row stays in the adapter.
     */
    public void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

}
