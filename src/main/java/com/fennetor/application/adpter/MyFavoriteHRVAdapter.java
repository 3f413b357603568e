/*
 * Feeds one favourite card's horizontal photo strip: each element of items is an image URL shown
 * in a Fresco SimpleDraweeView. DataAdapter drives the count and the holder callbacks, and no
 * click handling is attached to the photos.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.support.adapter.DataAdapter;
import com.support.adapter.OnItemClickListener;

import java.util.List;

public class MyFavoriteHRVAdapter<T> extends DataAdapter {

    private LayoutInflater inflater;
    /**
     * Each element must be a String URL because bind casts it; any other type throws
     * ClassCastException there.
     */
    private List<T> items;
    private Context context;





    public MyFavoriteHRVAdapter(Context context, List<T> items) {
        this.context=context;
        this.items = items;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.my_recycler_h_favorite_item, parent, false);
        return new MyFavoriteHRVHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only delegates to DataAdapter; the holders here never call the listener.
        super.setOnItemClickListener(listener);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyFavoriteHRVHolder itemHolder = (MyFavoriteHRVHolder) holder;
        itemHolder.bind(items.get(position));
    }

    private class MyFavoriteHRVHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView photoView;


        public MyFavoriteHRVHolder(@NonNull View itemView) {
            super(itemView);
            photoView=itemView.findViewById(R.id.image);
        }

        public void bind(T item) {
            String url=(String)item;
            // Passing the URL string lets Fresco fetch and cache the image for this view.
            photoView.setImageURI(url);

        }
    }
}
