/*
 * Lists followed users or fans, showing name, synopsis, avatar, a verification badge and a follow
 * icon. The adapter keeps the caller's list and one inflater, and binds each row by casting its
 * item to Focus. It wires the follow icon on every bind so that taps on it reach the adapter's
 * item listener. The row itself has no click handler.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.Focus;
import com.support.adapter.OnItemClickListener;

import java.util.List;

public class FocusFansAdapter<T> extends SnakeAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<T> items;

    public FocusFansAdapter(Context context, List<T> data) {
        super(context);
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.my_recycler_focus_fans_item, parent, false);
        return new FocusViewHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        super.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onBindDataViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FocusViewHolder viewHolder = (FocusViewHolder) holder;
        viewHolder.bind(items.get(position));
        // A new listener replaces the old one on each bind. It reports the icon view and the
        // position captured at bind time, not getAdapterPosition, so the index stays the one the
        // row was bound with until the next bind.
        viewHolder.focusIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    private class FocusViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private ImageView authIconView;
        private ImageView focusIconView;
        private TextView titleView;
        private TextView detailView;

        public FocusViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_my_focus_title);
            detailView =itemView.findViewById(R.id.tv_my_focus_details);
            photoView=itemView.findViewById(R.id.userPhotoIv);
            authIconView=itemView.findViewById(R.id.tv_my_focus_is_real_name);
            focusIconView=itemView.findViewById(R.id.iv_my_focus_is_focus);
        }

        public void bind(Object object) {
            // Every element must be a Focus; any other type throws ClassCastException here.
            Focus focus = (Focus) object;
            titleView.setText(focus.nName);
            detailView.setText(focus.nSynopsis);
            photoView.setImageURI(focus.nLogo);
            // 0: real name not verified
            if (focus.nIsRealName == 0) {
                authIconView.setImageResource(R.drawable.ic_unverified);
            } else {
                // Any value other than 0, including negative ones, shows the authenticated badge.
                authIconView.setImageResource(R.drawable.ic_authenticated);
            }
            // isFocus true picks ic_focus_0 and false picks ic_focus_1. Both branches set an
            // image, so a recycled row never keeps the previous item's icon.
            if (focus.isFocus) {
                focusIconView.setImageResource(R.drawable.ic_focus_0);
            } else {
                focusIconView.setImageResource(R.drawable.ic_focus_1);
            }
        }
    }
}
