/*
 * Lists keyword strings as tappable rows in a RecyclerView built on DataAdapter. Each row is
 * inflated from the search-recommend item layout and bound to one string. A tap is passed to the
 * base adapter's itemClickListener with the row's current adapter position.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennetor.application.R;
import com.pridevik.lib.Logger;
import com.support.adapter.DataAdapter;

import java.util.List;

public class SearchKeyAdapter extends DataAdapter {
    private List<String> keywords;
    private Context context;

    public SearchKeyAdapter(Context context, List<String> keywords) {
        this.keywords = keywords;
        this.context = context;
    }

    @Override
    public int getDataCount() {
        // The count comes straight from the caller's list, so later changes to that list show only
        // after the adapter is notified.
        return keywords.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.money_search_recommend_item, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
        keyViewHolder.bindKeyword(keywords.get(position));
    }

    private class KeyViewHolder extends RecyclerView.ViewHolder {
        private TextView keywordView;

        public KeyViewHolder(@NonNull View itemView) {
            super(itemView);
            keywordView = (TextView) itemView.findViewById(R.id.tv_search_recommend);
            // The listener is set once per holder and reads getAdapterPosition() only when tapped,
            // so it reports the row's current position even after the view is recycled.
            // itemClickListener is not checked here, so it must be set before rows can be tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public void bindKeyword(String string) {
            Logger.info("------update-  推荐搜索---- " + string);
            keywordView.setText(string);

        }
    }
}
