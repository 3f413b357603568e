/*
 * Shows a list of goods in a RecyclerView, one card per item, with a thumbnail, title, price,
 * location text, view count, seller avatar and a real-name badge. SnakeAdapter asks for
 * getDataCount and then the data create and bind callbacks. Each bind hands the list element to
 * the holder, which casts it to RecommendGoods and fills the views. A tap on a card goes to the
 * adapter's itemClickListener together with the holder's current adapter position.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.lib.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.RecommendGoods;
import com.support.adapter.OnItemClickListener;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class IdleGoodsAdapter<T> extends SnakeAdapter {

    private LayoutInflater inflater;
    /**
     * The list is held by reference, not copied, so a caller that changes it must notify the
     * adapter itself; every element must be a RecommendGoods, because bind casts it.
     */
    private List<T> items;
    private Context context;

    public IdleGoodsAdapter(Context context, List<T> items) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context=context;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.idle_recycler_item, parent, false);
        return new IdleGoodsHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only delegates to SnakeAdapter; the holders read the stored itemClickListener when a
        // card is tapped.
        super.setOnItemClickListener(listener);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        IdleGoodsHolder itemHolder = (IdleGoodsHolder) holder;
        itemHolder.bind(items.get(position));
    }

    private class IdleGoodsHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private TextView titleView;
        private TextView priceView;
        private TextView originalPriceView;
        private TextView browseView;
        private SimpleDraweeView headView;
        private ImageView authView;

        public IdleGoodsHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.babyPhotoIv);
            titleView = itemView.findViewById(R.id.babyTitleTv);
            priceView = itemView.findViewById(R.id.currentPriceTv);
            browseView = itemView.findViewById(R.id.browseTv);
            headView = itemView.findViewById(R.id.headIv);
            authView = itemView.findViewById(R.id.authenticationIv);
            originalPriceView = itemView.findViewById(R.id.originalPriceTv);
            // The clickListener field initializer runs right after super and before the rest of
            // this constructor, so the listener passed here is already set.
            itemView.setOnClickListener(clickListener);
        }

        public void bind(T item) {
            RecommendGoods goods = (RecommendGoods) item;
            titleView.setText(goods.nTitle);
            String url=goods.nImageUrl;
            // nImageUrl may hold several comma-separated URLs and only the first is loaded, so
            // "a.jpg,b.jpg" becomes "a.jpg"; a string with no comma is used whole.
            int index=url.indexOf(",");
           if(index!=-1){
               url=url.substring(0,index);
           }
            // The corner radius is 4 dp converted to pixels for the screen density, and RESOURCE
            // caching stores the decoded, transformed image on disk rather than the source file.
            Glide.with(context).load(url)
                    .transform(new RoundedCornersTransformation(DensityUtils.dpToPx(context, 4.0F), 0,
                            RoundedCornersTransformation.CornerType.ALL))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(photoView);

            priceView.setText(String.format("￥%s", goods.nMoney));
            // The view named for the original price is given the goods' nAddress text.
            originalPriceView.setText(goods.nAddress);
            browseView.setText(String.format("%s人浏览", goods.nPageView));
            headView.setImageURI(goods.nLogo);
            //1是实名认证
            if(goods.nIsRealName==1){
                authView.setImageResource(R.drawable.ic_realname_1);
            }else {
                authView.setImageResource(R.drawable.ic_realname_0);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IdleGoodsAdapter.this.itemClickListener != null) {
                    // getAdapterPosition gives the row's current index, or
                    // RecyclerView.NO_POSITION if the holder is no longer bound or a layout is
                    // pending, so listeners should check for that value.
                    IdleGoodsAdapter.this.itemClickListener.onItemClick(v, IdleGoodsHolder.this.getAdapterPosition());
                }
            }
        };
    }
}
