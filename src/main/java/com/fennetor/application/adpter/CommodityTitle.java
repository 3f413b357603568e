/*
 * Binds a list of mixed goods objects into product cards for a RecyclerView built on SnakeAdapter.
 * The adapter holds the list and inflates one card layout. Its view holder picks a branch in bind
 * by the runtime type of each item and fills photo, title, prices and counters from that type's
 * fields. Taps on a card go to the adapter's item listener with the holder's adapter position, and
 * Publish cards also report taps on their delete icon.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.GoodsInfo;
import com.fennetor.application.bean.Publish;
import com.fennetor.application.bean.RecommendGoods;
import com.fennetor.application.bean.XianYu;
import com.support.adapter.OnItemClickListener;

import java.util.List;

/**
 * The type parameter only types the stored list; bind receives each element as Object and
 * dispatches with instanceof, so one adapter instance can hold several goods types.
 */
public class CommodityTitle<T> extends SnakeAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so the row count follows the caller's list.
     */
    private List<T> items;
    public CommodityTitle(Context context, List<T> data) {
        super(context);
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
        View itemView = inflater.inflate(R.layout.common_baby_item_layout, parent, false);
        return new CommodityViewHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Only delegates to the base class; the holder reads the listener when a tap happens, so
        // setting it after holders exist still takes effect.
        super.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CommodityViewHolder) holder).bind(items.get(position));
    }

    private class CommodityViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private TextView titleView;
        private TextView currentPriceView;
        private TextView originalPriceView;
        private TextView favoriteView;
        private TextView browseView;
        private ImageView deleteView;

        public CommodityViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.babyPhotoIv);
            titleView=itemView.findViewById(R.id.babyTitleTv);
            currentPriceView=itemView.findViewById(R.id.currentPriceTv);
            originalPriceView=itemView.findViewById(R.id.originalPriceTv);
            favoriteView=itemView.findViewById(R.id.favoriteTv);
            browseView=itemView.findViewById(R.id.browseTv);
            // Runs once per holder; because views are recycled, every item later bound to this
            // holder shows its original price struck through.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
            browseView=itemView.findViewById(R.id.browseTv);
            deleteView =itemView.findViewById(R.id.deleteIv);
            // Field initializers run after super(itemView) and before this body, so clickListener
            // is already set here even though it is declared below.
            itemView.setOnClickListener(clickListener);
        }

        /**
         * Reads the adapter position at tap time, not bind time, so the index reflects row changes
         * notified since the last bind.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        };

        /**
         * Each branch handles one bean type; an object of any other type leaves the text and image
         * from the holder's previous bind in place, with only the delete icon hidden.
         */
        public void bind(Object object) {
            // Hidden first because holders are recycled; otherwise a holder that showed a Publish
            // card would keep its delete icon on a different item type.
            deleteView.setVisibility(View.GONE);
            if (object instanceof GoodsInfo.UserAndGoodsDtoBean.GoodsSynopsisDtosBean) {
                GoodsInfo.UserAndGoodsDtoBean.GoodsSynopsisDtosBean goodsInfo = (GoodsInfo.UserAndGoodsDtoBean.GoodsSynopsisDtosBean) object;
                String photoStr=goodsInfo.nImageUrl;
                // The image field may hold several URLs joined by commas, and only the part before
                // the first comma is shown: "a.jpg,b.jpg" gives "a.jpg", and a string with no
                // comma is used whole. The field must be non-null.
                int firstIndex=photoStr.indexOf(",");
                if (firstIndex != -1) {
                    photoStr=photoStr.substring(0,firstIndex);
                }
                photoView.setImageURI(photoStr);
                titleView.setText(goodsInfo.nTitle);
                currentPriceView.setText(String.format("¥%s",StringUtils.formatDouble(goodsInfo.nMoney)));
                // the shown original price is the current price plus 10%
                double originalPrice=110d*goodsInfo.nMoney/100;
                // Example: nMoney 50 gives 110*50/100 = 55.0, passed through
                // StringUtils.formatDouble for display.
                originalPriceView.setText(String.format("¥原价:%s",StringUtils.formatDouble(originalPrice)));
                favoriteView.setText(String.format("%s人收藏",goodsInfo.nCollectView));
                browseView.setText(String.format("%s人浏览",goodsInfo.nPageView));
            } else if (object instanceof RecommendGoods) {
                RecommendGoods recommendGoods = (RecommendGoods) object;
                String photoStr=recommendGoods.nImageUrl;
                int firstIndex=photoStr.indexOf(",");
                if (firstIndex != -1) {
                    photoStr=photoStr.substring(0,firstIndex);
                }
                photoView.setImageURI(photoStr);
                titleView.setText(recommendGoods.nTitle);
                currentPriceView.setText(String.format("￥%s", StringUtils.formatDouble(recommendGoods.nMoney)));
                double originalPrice=110d*recommendGoods.nMoney/100;
                originalPriceView.setText(String.format("¥原价:%s",StringUtils.formatDouble(originalPrice)));
                favoriteView.setText(String.format("%s人收藏", recommendGoods.nCollectView));
                browseView.setText(String.format("%s人浏览",recommendGoods.nPageView));
            } else if (object instanceof Publish) {
                Publish Publish = (Publish) object;
                String photoStr=Publish.nImageUrl;
                int firstIndex=photoStr.indexOf(",");
                if (firstIndex != -1) {
                    photoStr=photoStr.substring(0,firstIndex);
                }
                photoView.setImageURI(photoStr);
                titleView.setText(Publish.nTitle);
                currentPriceView.setText(String.format("￥%s", StringUtils.formatDouble(Publish.nMoney)));
                // Unlike the other branches, the original price here comes from the object's own
                // nCostMoney field rather than being derived from the current price.
                originalPriceView.setText(String.format("¥原价:%s",StringUtils.formatDouble(Publish.nCostMoney)));
                favoriteView.setText(String.format("%s人收藏", Publish.nCollectView));
                browseView.setText(String.format("%s人浏览",Publish.nPageView));
                // Only Publish cards make the delete icon visible; bind hides it for the others.
                // Passing deleteView rather than the item view lets the listener tell a delete tap
                // from an item tap.
                deleteView.setVisibility(View.VISIBLE);
                // A new listener replaces the old one on each Publish bind. It reports the icon
                // view with the position at tap time, and it stays attached while bind hides the
                // icon for other types.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    itemClickListener.onItemClick(deleteView,getAdapterPosition());
                    }
                });
            }else if (object instanceof XianYu.GoodsDataDtoBean) {
                XianYu.GoodsDataDtoBean xyGoods = (XianYu.GoodsDataDtoBean) object;
                String photoStr=xyGoods.images;
                int firstIndex=photoStr.indexOf(",");
                if (firstIndex != -1) {
                   photoStr=photoStr.substring(0,firstIndex);
                }
                photoView.setImageURI(photoStr);
                titleView.setText(xyGoods.title);
                currentPriceView.setText(String.format("￥%s", StringUtils.formatDouble(xyGoods.price)));
                // Here the derived price is computed inline; for example, price 20 gives 22.0. The
                // image comes from the images field and the collect count from xyGoodsCollect.
                originalPriceView.setText(String.format("¥原价:%s",StringUtils.formatDouble(110d*xyGoods.price/100)));
                favoriteView.setText(String.format("%s人收藏", xyGoods.xyGoodsCollect));
                browseView.setText(String.format("%s人浏览",xyGoods.pageviews));
            }
        }
}
}
