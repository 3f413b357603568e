/*
 * Feeds a RecyclerView, through the SnakeAdapter base, with product cards in one of two layouts.
 * The layout is chosen from the runtime type of the first list element: RecommendGoods lists get
 * the idle-goods card, and any other list gets the money card, which can bind either Products or
 * SuperSearch.ResultListBean. Both holders send clicks on their item layout to the
 * itemClickListener inherited from the base adapter, with the holder's current adapter position.
 * The list is kept by reference, so the caller still owns it.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.LJApp;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.Products;
import com.fennetor.application.bean.RecommendGoods;
import com.fennetor.application.bean.taobao.SuperSearch;
import com.pridevik.lib.Logger;

import java.util.List;

public class ProductsAdapter<T> extends SnakeAdapter {
    /**
     * Items are typed T only, but every element is expected to be the same kind as the first one,
     * because that element alone decides the layout.
     */
    private List<T> items;
    private Context context;

    public ProductsAdapter(Context context, List<T> items) {
        super(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder goodsHolder;
        // Only items.get(0) is tested, so the list must be non-empty whenever a holder is created.
        // With a RecommendGoods list, every row gets an IdleGoodsViewHolder.
        if (items.get(0) instanceof RecommendGoods) {
            View view = LayoutInflater.from(context).inflate(R.layout.idle_recycler_search_item, parent, false);
            goodsHolder = new IdleGoodsViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.money_recycler_item, parent, false);
            goodsHolder = new MoneyViewHolder(view);
        }
        return goodsHolder;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This test must match the one in onCreateDataViewHolder so that each cast below gets the
        // holder type created for this list.
        if (items.get(0) instanceof RecommendGoods) {
            IdleGoodsViewHolder goodsHolder = (IdleGoodsViewHolder) holder;
            goodsHolder.bindData(items.get(position));
        } else {
            MoneyViewHolder moneyViewHolder = (MoneyViewHolder) holder;
            moneyViewHolder.bindData(items.get(position));
        }
    }

    private class IdleGoodsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView priceView;
        private TextView favoriteView;
        private TextView userNameView;
        private TextView addressView;
        private ImageView goodsImageView;
        private SimpleDraweeView headView;
        private LinearLayout itemLayout;

        public IdleGoodsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.babyTitleTv);
            priceView = (TextView) itemView.findViewById(R.id.currentPriceTv);
            favoriteView = (TextView) itemView.findViewById(R.id.favoriteTv);
            userNameView = (TextView) itemView.findViewById(R.id.userNameTv);
            addressView = (TextView) itemView.findViewById(R.id.addressTv);
            goodsImageView = (ImageView) itemView.findViewById(R.id.goodsIv);
            headView = (SimpleDraweeView) itemView.findViewById(R.id.headSv);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }

        /**
         * One listener per holder. It reads getAdapterPosition() at click time, so the reported
         * position stays current after rows move. It does nothing while no itemClickListener is
         * set.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductsAdapter.this.itemClickListener != null) {

                    //将setOnItemClickListener中实现的方法放在adapter中处理
                    ProductsAdapter.this.itemClickListener.onItemClick(v, getAdapterPosition());
                    Logger.info("-------adapter--------点item" + getAdapterPosition());
                }
            }
        };

        public void bindData(Object o) {
            // The click is wired before the type check, so the row is clickable even when the
            // object is not RecommendGoods.
            itemLayout.setOnClickListener(clickListener);
            if (o instanceof RecommendGoods) {
                RecommendGoods goods = (RecommendGoods) o;
                titleView.setText(goods.nTitle);
                priceView.setText(String.format("", goods.nMoney));
                favoriteView.setText(String.format("", goods.nPageView));
                userNameView.setText(goods.nName);
                addressView.setText(goods.nAddress);

                // only the first of the comma-separated image urls is shown
                String imageUrl = goods.nImageUrl;
                // For example, "a.jpg,b.jpg" gives an index of 5 and loads "a.jpg". A value with
                // no comma gives -1 and is loaded whole.
                int endIndex = imageUrl.indexOf(",");
                String inUrl = imageUrl;
                if (endIndex != -1) {
                    inUrl = imageUrl.substring(0, endIndex);
                }
                // The goods image loads through Glide into a plain ImageView, while the seller
                // logo goes to the Fresco SimpleDraweeView through setImageURI.
                Glide.with(context).load(inUrl).into(goodsImageView);
                headView.setImageURI(goods.nLogo);
            }
        }
    }

    private class MoneyViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private TextView titleView;
        private TextView couponView;
        private TextView buyNumberView;
        private TextView couponPriceView;// 券后价
        private TextView oldPriceView;// 折扣价
        private TextView ordersView;
        private LinearLayout itemLayout;
        private ImageView userTypeView;//1 天猫，2 淘宝

        public MoneyViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.sv_money_goods_photo);
            titleView = (TextView) itemView.findViewById(R.id.tv_money_baby_title);
            couponView = (TextView) itemView.findViewById(R.id.tv_money_coupon);
            buyNumberView = (TextView) itemView.findViewById(R.id.tv_money_baby_buy_number);
            couponPriceView = (TextView) itemView.findViewById(R.id.tv_money_baby_coupon_price);
            oldPriceView = (TextView) itemView.findViewById(R.id.tv_money_baby_coupon_price_old);
            ordersView = (TextView) itemView.findViewById(R.id.tv_money_orders);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            userTypeView = (ImageView) itemView.findViewById(R.id.iv_money_user_type);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductsAdapter.this.itemClickListener != null) {

                    //将setOnItemClickListener中实现的方法放在adapter中处理
                    ProductsAdapter.this.itemClickListener.onItemClick(v, getAdapterPosition());
                    Logger.info("-------adapter--------点item" + getAdapterPosition());
                }
            }
        };

        public void bindData(Object o) {
            // Products prices and rates are strings parsed with Double.parseDouble, which throws
            // NumberFormatException on text that isn't a number and NullPointerException on null.
            if (o instanceof Products) {
                Products product = (Products) o;
                photoView.setImageURI(product.pict_url);
                titleView.setText(product.title);
                couponView.setText(String.format("", product.coupon_amount));
                buyNumberView.setText(String.format("", product.volume));
                //1 天猫，2 淘宝
                if (LJApp.ENABLED.equals(product.user_type)) {
                    userTypeView.setImageResource(R.drawable.ic_money_type_tmall);
                } else {
                    userTypeView.setImageResource(R.drawable.ic_money_type_taobao);
                }
                // The after-coupon price is zk_final_price minus coupon_amount. For example,
                // "59.9" and "10" give 49.9.
                couponPriceView.setText(String.format("", (Double.parseDouble(product.zk_final_price) - Double.parseDouble(product.coupon_amount))));
                oldPriceView.setText(String.format("", product.zk_final_price));
                // setFlags replaces the paint's flags with strike-through plus anti-alias. The
                // paint belongs to this recycled TextView, so the setting stays on it for later
                // rows.
                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // Trace: a price of 100, a coupon of 10 and a commission_rate of "20" give (100 -
                // 10) * 20 * 55 / 10000 = 9.9.
                double number = (Double.parseDouble(product.zk_final_price) - Double.parseDouble(product.coupon_amount)) * Double.parseDouble(product.commission_rate) * 55 / 10000;
                ordersView.setText(String.format("", number));
                // The click listener is attached after all fields are bound.
                itemLayout.setOnClickListener(clickListener);
            } else if (o instanceof SuperSearch.ResultListBean) {
                double commissionRate;// 淘宝联盟的佣金比例
                double orderNumber;
                SuperSearch.ResultListBean results = (SuperSearch.ResultListBean) o;
                // Rates longer than two characters are divided by 100 and shorter ones are used as
                // they are. For example, "1500" becomes 15.0 and "12" stays 12.0.
                if (results.commission_rate.length() > 2) {
                    commissionRate = Double.parseDouble(results.commission_rate) / 100;
                } else {
                    commissionRate = Double.parseDouble(results.commission_rate);
                }
                photoView.setImageURI(results.pict_url);
                titleView.setText(results.title);
                // With no coupon, the displayed price and the computed figure both use the full
                // zk_final_price, and the coupon text is cleared.
                if (results.coupon_amount == null) {
                    couponView.setText("");
                    couponPriceView.setText(String.format("", Double.parseDouble(results.zk_final_price)));
                    orderNumber = commissionRate * Double.parseDouble(results.zk_final_price) * 55 / 10000;
                } else {
                    couponView.setText(String.format("", results.coupon_amount));
                    couponPriceView.setText(String.format("", (Double.parseDouble(results.zk_final_price) - Double.parseDouble(results.coupon_amount))));
                    // This uses the same 55 / 10000 scaling as the Products path, but applied to
                    // commissionRate after the length-based division above.
                    orderNumber = commissionRate * (Double.parseDouble(results.zk_final_price) - Double.parseDouble(results.coupon_amount)) * 55 / 10000;
                }
                oldPriceView.setText(String.format("", results.zk_final_price));
                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                ordersView.setText(String.format("", orderNumber));
                //1 天猫，2 淘宝
                if (1 == results.user_type) {
                    userTypeView.setImageResource(R.drawable.ic_money_type_tmall);
                } else {
                    userTypeView.setImageResource(R.drawable.ic_money_type_taobao);
                }
                buyNumberView.setText(String.format("", results.volume));
                itemLayout.setOnClickListener(clickListener);
            }
        }
    }
}
