/*
 * Shows picked gallery images as a horizontal row of square thumbnails with a delete icon on each.
 * The adapter keeps the caller's list of MediaBean items and an activity used for inflating and
 * for measuring the screen. A delete tap reports the mapped position to the item listener and
 * leaves removal to the caller.
 */
package com.fennetor.application.adpter;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.common.lib.DensityUtils;
import com.fennetor.application.R;
import com.support.adapter.DataAdapter;

import java.io.File;
import java.util.List;

public class HorAdapter extends DataAdapter {
    private Activity activity;
    private List<MediaBean> images;
    @Override
    public int getDataCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
       View view= LayoutInflater.from(activity).inflate(R.layout.image_photo_item,parent,false);
       return new PhotoViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PhotoViewHolder)holder).bind(images.get(position));
    }

    public HorAdapter(Activity activity,List<MediaBean> images) {
        this.activity=activity;
        this.images=images;
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private ImageView deleteView;
        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.image);
            deleteView=itemView.findViewById(R.id.deleteIv);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The adapter position goes through getRealPosition before it reaches the
                   // listener, and the view passed is the delete icon.
                   itemClickListener.onItemClick(view,getRealPosition(getAdapterPosition()));
                }
            });
        }

        public void bind(MediaBean mediaBean){
            Uri uri=Uri.fromFile(new File(mediaBean.getOriginalPath()));
            // The cast needs the image's parent in image_photo_item to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // square thumbnails, five per screen width
            layoutParams.width= DensityUtils.getScreenWidth(activity)/5;
            // Example: a 1080-pixel-wide screen gives 1080/5 = 216, so each thumbnail is 216 by
            // 216 pixels; integer division drops any remainder.
            layoutParams.height=layoutParams.width;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageURI(uri);
            deleteView.setVisibility(View.VISIBLE);
        }

    }
}
