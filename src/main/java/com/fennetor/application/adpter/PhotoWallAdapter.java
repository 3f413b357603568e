/*
 * Shows a grid of photo URLs followed by one extra add cell, with an edit mode that reveals a
 * delete icon on each photo. DataAdapter asks for getDataCount and the holder callbacks, and
 * onBindDataViewHolder chooses the add cell or a photo by position. Taps on a delete icon and on
 * the add cell both go to itemClickListener, and setEditMode redraws every cell.
 */
package com.fennetor.application.adpter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.lib.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.support.adapter.DataAdapter;

import java.util.List;

public class PhotoWallAdapter extends DataAdapter {

    private List<String> photos;
    private Activity activity;
    private boolean editMode;

    public PhotoWallAdapter(Activity activity, List<String> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public int getDataCount() {
        // One extra cell holds the add button; for example, 3 photos give 4 cells, with positions
        // 0 to 2 showing photos and 3 the add cell, so an empty list still shows the add cell.
        return photos.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parentView, int viewType) {
        // Inflating without a parent drops the layout parameters of the item's root from XML, so
        // the size is set on the photo view below instead.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.photo_image_item, null);
        return new PhotoWallHolder(itemView);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoWallHolder photoWallHolder = (PhotoWallHolder) holder;
        boolean lastPosition = (position == photos.size());
        if (lastPosition) {
            photoWallHolder.bindAddButton();
        } else {
            photoWallHolder.bind(photos.get(position));
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    private class PhotoWallHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView photoView;
        private ImageView deleteView;

        public PhotoWallHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.image);
            deleteView = itemView.findViewById(R.id.deleteIv);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position goes through DataAdapter's getRealPosition before it
                    // reaches the listener.
                    itemClickListener.onItemClick(view, getRealPosition(getAdapterPosition()));
                }
            });

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            // Each photo is a square one third of the screen width, fixed when the holder is
            // created.
            lp.width = DensityUtils.getScreenWidth(activity) / 3;
            lp.height = lp.width;
            photoView.setLayoutParams(lp);
        }

        public void bind(String url) {
            photoView.setImageURI(url);
            // A holder that was the add cell no longer opens the gallery once it shows a photo.
            photoView.setOnClickListener(null);
            if (editMode) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }

        public void bindAddButton() {
            // INVISIBLE keeps the delete icon's space on the add cell, whereas GONE in bind
            // removes it from the layout.
            deleteView.setVisibility(View.INVISIBLE);
            photoView.setImageResource(R.drawable.bg_add_photo);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The add cell reports photos.size(), its own index, so the listener can tell
                    // an add tap from a delete tap by that value or by the view.
                    itemClickListener.onItemClick(view, photos.size());
                }
            });
        }
    }
}
