/*
 * Lists Baidu map points of interest, each row showing a place's name and its address. DataAdapter
 * asks for getDataCount and the data holder callbacks. Binding copies PoiInfo fields into two text
 * views, and a row tap reports the adapter position to itemClickListener.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fennetor.application.R;
import com.support.adapter.DataAdapter;

import java.util.List;

public class LocNearAddressAdapter extends DataAdapter {

    /**
     * The list is held by reference, so a caller that changes it must notify the adapter.
     */
    private List<PoiInfo> addresses;
    private Context context;

    public LocNearAddressAdapter(Context context, List<PoiInfo> addresses) {
        this.addresses = addresses;
        this.context = context;
    }

    @Override
    public int getDataCount() {
        return addresses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.loc_near_item, parent, false);
        return new LocNearHolder(itemView);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocNearHolder itemHolder = (LocNearHolder) holder;
        itemHolder.bind(addresses.get(position));
    }

    private class LocNearHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView addressView;

        public LocNearHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.nameTv);
            addressView = itemView.findViewById(R.id.dataTv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so one must be set before any
                    // row can be tapped.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public void bind(PoiInfo item) {
            nameView.setText(item.getName());
            addressView.setText(item.getAddress());
            // TextUtils.isEmpty is true for both null and "", and in either case the second line
            // repeats the place's name instead of staying blank.
            if(TextUtils.isEmpty(item.getAddress())){
                addressView.setText(item.getName());
            }
        }
    }
}
