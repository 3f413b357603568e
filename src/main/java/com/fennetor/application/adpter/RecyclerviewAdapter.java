/*
 * Shows a horizontal row of category tabs whose look follows the collapse state of an
 * AppBarLayout. A listener registered in the constructor stores each new state in scrollState and
 * rebinds every item. onBindDataViewHolder then reads that state to show or hide the subtitle and
 * the red underline and to set the title size. The selection is held in selectedFlags, one Boolean
 * per position, which is filled when holders are created and rewritten on each click so that only
 * the tapped position is true. Items are cast to IndexCate when bound, so the list must hold
 * IndexCate whatever T is.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennetor.application.R;
import com.fennetor.application.base.AppBarStateChangeListener;
import com.fennetor.application.bean.IndexCate;
import com.pridevik.lib.Logger;
import com.support.adapter.DataAdapter;
import com.support.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecyclerviewAdapter<T> extends DataAdapter {
    private List<T> categories;
    /**
     * This is overwritten on every bind, so it holds only the last bound item, not the user's
     * selection.
     */
    private IndexCate selectedCate;
    private AppBarStateChangeListener.State scrollState;
    private AppBarLayout appBarLayout;
    private LinearLayout container;
    private List<Boolean> selectedFlags;
    private Context context;

    public RecyclerviewAdapter(Context context, List<T> categories, AppBarLayout appBarLayout, LinearLayout container) {
        // Rows render as expanded until the first offset callback arrives.
        this.scrollState = AppBarStateChangeListener.State.EXPANDED;
        this.context = context;
        this.categories = categories;
        this.appBarLayout = appBarLayout;
        this.container = container;
        // Each branch records the new state and calls notifyDataSetChanged, so every visible tab
        // is rebound with the new sizes and visibility.
        this.appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    Logger.debug("" + state.name());
                    scrollState = State.EXPANDED;
                    notifyDataSetChanged();
                } else if (state == State.COLLAPSED) {
                    Logger.debug("" + state.name());
                    scrollState = State.COLLAPSED;
                    notifyDataSetChanged();
                } else {
                    Logger.debug("" + state.name());
                    scrollState = State.IDLE;
                    notifyDataSetChanged();
                }

            }
        });
        selectedFlags = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets a CategoryViewHolder, built here directly through
        // createCategoryHolder.
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        selectedCate = (IndexCate) categories.get(position);
        // EXPANDED and IDLE render the same. Only COLLAPSED hides the subtitle, shrinks the title
        // and shows the underline on the selected tab.
        if (scrollState == AppBarStateChangeListener.State.EXPANDED) {
            holder.bodyView.setVisibility(View.VISIBLE);
            holder.redLine.setVisibility(View.GONE);
            holder.titleView.setTextSize(18);
        } else if (scrollState == AppBarStateChangeListener.State.COLLAPSED) {
            holder.bodyView.setVisibility(View.GONE);
            // selectedFlags must already have an entry at this position. Entries are added only in
            // the CategoryViewHolder constructor.
            if (selectedFlags.get(position)) {
                holder.redLine.setVisibility(View.VISIBLE);
            } else {
                holder.redLine.setVisibility(View.GONE);
            }
            holder.titleView.setTextSize(16);
        } else {
            holder.bodyView.setVisibility(View.VISIBLE);
            holder.redLine.setVisibility(View.GONE);
            holder.titleView.setTextSize(18);
        }
        holder.titleView.setText(selectedCate.topName);
        holder.bodyView.setText(selectedCate.subName);
        // Colors follow the selection whatever the scroll state is.
        if (selectedFlags.get(position)) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.red0));
            holder.bodyView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.bodyView.setBackgroundResource(R.drawable.gradient_ramp_bg);
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black6));
            holder.bodyView.setTextColor(ContextCompat.getColor(context, R.color.gray9E));
            holder.bodyView.setBackgroundResource(R.drawable.gray_f5_bg);
        }
        // A new listener is attached on every bind and captures this bind's final position, not
        // the holder's current adapter position.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes only when an item click listener has been set. Without
                // one, taps do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                    Logger.info("" + position);
                    // only the clicked item stays selected
                    for (int i = 0; i < selectedFlags.size(); i++) {
                        selectedFlags.set(i, false);
                    }
                    selectedFlags.set(position, true);
                    // A full rebind is needed so that both the old and the new selection are
                    // recolored.
                    notifyDataSetChanged();
                }
            }
        });
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout containerLayout;
        private TextView titleView;
        private TextView bodyView;
        private View redLine;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            redLine = itemView.findViewById(R.id.v_red_line);
            titleView = (TextView) itemView.findViewById(R.id.tv_money_title);
            bodyView = (TextView) itemView.findViewById(R.id.tv_money_body);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_money);
            // Every holder created appends categories.size() + 1 flags. For example, with 3
            // categories the first holder adds true, false, false, false, which selects index 0 at
            // first.
            for (int i = 0; i < categories.size(); i++) {
                if (i == 0) {
                    selectedFlags.add(true);
                }
                selectedFlags.add(false);
            }
        }
    }

    /**
     * Inflates the horizontal tab layout without attaching it, as RecyclerView requires.
     */
    public CategoryViewHolder createCategoryHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.money_recycler_item_horizontal, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // This only delegates to DataAdapter, which stores the listener in the itemClickListener
        // field read by the click handler above.
        super.setOnItemClickListener(listener);
    }

    @Override
    public int getDataCount() {
        return categories.size();
    }

}
