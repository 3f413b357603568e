/*
 * Shows the user's favourite items. Each card holds seller details, title, counts, price, address,
 * a status icon and a horizontal strip of photos. SnakeAdapter drives the count and the create and
 * bind callbacks. Each bind casts the element to Favorite.UserCollectDtosBean, fills the text
 * views and builds a fresh MyFavoriteHRVAdapter for that card's photo strip. Taps on the order
 * number, title, chat label or whole card all go to the same itemClickListener, told apart only by
 * the view passed along with the position.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.Favorite;
import com.fennetor.application.tool.AppUpdateManager;
import com.support.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteAdapter<T> extends SnakeAdapter {

    private LayoutInflater inflater;
    private List<T> items;
    private Context context;
    /**
     * photoUrls and horizontalAdapter belong to the outer adapter, so every holder overwrites them
     * when it binds. Each photo strip keeps its own adapter once it is set, so these shared fields
     * only reflect whichever card was bound last.
     */
    private List<String> photoUrls;
    private MyFavoriteHRVAdapter horizontalAdapter;

    public MyFavoriteAdapter(Context context, List<T> items) {
        super(context);
        this.context=context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        photoUrls =new ArrayList<>();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.my_recycler_favorite_item, parent, false);
        return new MyFavoriteHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyFavoriteHolder itemHolder = (MyFavoriteHolder) holder;
        itemHolder.bind(items.get(position));
    }

    private class MyFavoriteHolder extends RecyclerView.ViewHolder {

        private RecyclerView photoList;
        private TextView titleView;
        private TextView nameView;
        private TextView moneyView;
        private TextView orderNoView;
        private TextView addressView;

        private TextView collectCountView;
        private TextView pageViewCountView;
        private final int rowCount = 1;

        private SimpleDraweeView avatarView;

        private TextView chatView;
        private ImageView statusView;

        private RelativeLayout itemLayout;

        public MyFavoriteHolder(@NonNull View itemView) {
            super(itemView);

            photoList = itemView.findViewById(R.id.recyclerView);
            nameView = itemView.findViewById(R.id.tv_my_favorite_name);
            titleView = itemView.findViewById(R.id.tv_my_favorite_title);
            collectCountView = itemView.findViewById(R.id.tv_my_favorite_number);
            pageViewCountView = itemView.findViewById(R.id.tv_my_favorite_number2);
            moneyView=itemView.findViewById(R.id.tv_my_favorite_money);
            orderNoView=itemView.findViewById(R.id.tv_my_favorite_no);
            addressView = itemView.findViewById(R.id.tv_my_favorite_address);
            avatarView = itemView.findViewById(R.id.userPhotoIv);
            chatView = itemView.findViewById(R.id.tv_my_favorite_chat);
            itemLayout = itemView.findViewById(R.id.rl_my_favorite);
            statusView = itemView.findViewById(R.id.iv_my_favorite_status);

            // Each holder gets its own horizontal LinearLayoutManager, because a RecyclerView
            // layout manager can be attached to only one list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            photoList.setLayoutManager(linearLayoutManager);
            photoList.setLayoutParams(photoList.getLayoutParams());
            // All four click listeners call itemClickListener without a null check, so a listener
            // must be set before cards can be tapped.
            orderNoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public void bind(T item) {
            Favorite.UserCollectDtosBean userCollectDtosBean =(Favorite.UserCollectDtosBean) item;

            // goodsImageUrl and "," are passed to AppUpdateManager's split, and the returned list
            // becomes this card's photo URLs.
            photoUrls=AppUpdateManager.getInstance().split(userCollectDtosBean.goodsImageUrl,",");
            nameView.setText(userCollectDtosBean.userName);
            titleView.setText(userCollectDtosBean.goodTitle);
            // Concatenating with a string turns the counts and the price into text; a bare int
            // passed to setText would instead be looked up as a string resource id.
            collectCountView.setText(userCollectDtosBean.goodsCollect+"人收藏");
            pageViewCountView.setText(userCollectDtosBean.goodsPageView+"人浏览");
            moneyView.setText(""+userCollectDtosBean.goodsMoney);
            addressView.setText(userCollectDtosBean.userAddress);
            avatarView.setImageURI(userCollectDtosBean.userLogo);
            // Only statuses 2 and 1 have an icon. Any other value shows none.
            if(userCollectDtosBean.goodsStatus==2){
                statusView.setImageResource(R.drawable.ic_status_0);
            }else if(userCollectDtosBean.goodsStatus==1){
                statusView.setImageResource(R.drawable.ic_status_1);
            }else{
                statusView.setImageDrawable(null);
            }

            // A new photo adapter is built on every bind, so a recycled card never keeps the
            // previous item's photos.
            horizontalAdapter = new MyFavoriteHRVAdapter<>(context, photoUrls);
            photoList.setAdapter(horizontalAdapter);

        }
    }
}
