/*
 * List adapter base that installs a footer built from the list_foot_layout resource and starts
 * with it hidden. The inflated footer is wrapped in a full-width FrameLayout and handed to the
 * base adapter as an EdgeViewHolder. showFooter and hideFooter toggle only the inner view, so the
 * wrapper stays in the list.
 */
package com.fennetor.application.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennetor.application.R;
import com.support.adapter.DataAdapter;
import com.support.adapter.EdgeViewHolder;

public abstract class SnakeAdapter extends DataAdapter{

    private EdgeViewHolder footerHolder;
    private View footerView;

    public SnakeAdapter(Context context) {
        super();
        FrameLayout footerLayout = new FrameLayout(context);
        // Inflated with no parent, so the resource's root layout parameters are not applied, and
        // the wrapper provides the full width.
        footerView = LayoutInflater.from(context).inflate(R.layout.list_foot_layout, null);
        // A newly created FrameLayout has no layout parameters yet, so this branch creates them.
        ViewGroup.LayoutParams params = footerLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        footerLayout.setLayoutParams(params);
        footerLayout.addView(footerView);

        footerHolder = new EdgeViewHolder(footerLayout);
        setFooterView(footerHolder);
        hideFooter();
    }

    public void showFooter() {
        if (footerView == null){

        }
        footerView.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

}
