/*
 * Lists the user's Taobao orders with a picture, title, time, trade id, paid amount, rebate and
 * rebate status. SnakeAdapter drives the count and the callbacks. bind casts each element to
 * OrderList.TaobaoOrderModelsBean and maps its tkStatus string code to a label. A tap anywhere on
 * the row reports the row's adapter position to itemClickListener and logs it.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.OrderList;
import com.pridevik.lib.Logger;

import java.util.List;

/**
 * 我的-订单
 */
public class OrderListAdapter<T> extends SnakeAdapter {

    private List<T> items;
    private Context context;

    /**
     * Status codes are compared as text with equals, so only the exact string matches; "13"
     * matches, but " 13" or a number object does not.
     */
    String invalidStatus="13";
    String settledStatus="1";
    /**
     * A status in this group means the rebate is still being worked out, so bind hides its amount.
     */
    String[] calculatingStatuses={"3","12","14"};

    public OrderListAdapter(Context context, List<T> items) {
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.my_order_list_item, parent, false);
        return new OrderListHolder(itemView);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderListHolder itemHolder = (OrderListHolder) holder;
        itemHolder.bind(items.get(position));
    }

    private class OrderListHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView goodsPhotoView;
        private TextView titleView;
        private TextView timeView;
        private TextView orderNumberView;
        private TextView moneyView;
        private TextView rebateView;
        private TextView rebateStatusView;
        private ConstraintLayout itemLayout;

        public OrderListHolder(View view) {
            super(view);
            goodsPhotoView = view.findViewById(R.id.order_goods_photo);
            titleView = view.findViewById(R.id.order_title);
            timeView=view.findViewById(R.id.order_time);
            orderNumberView=view.findViewById(R.id.order_number);
            moneyView=view.findViewById(R.id.money_order);
            rebateView=view.findViewById(R.id.money_rebate);
            rebateStatusView=view.findViewById(R.id.rebate_status);
            itemLayout = view.findViewById(R.id.order_list_item);
            // The clickListener field is initialised before this constructor body runs, so it is
            // already non-null here.
            itemLayout.setOnClickListener(clickListener);
        }

        public void bind(T item) {
            OrderList.TaobaoOrderModelsBean orderModelsBean=(OrderList.TaobaoOrderModelsBean)item;

            titleView.setText(orderModelsBean.itemTitle);
            timeView.setText(orderModelsBean.createTime);
            orderNumberView.setText(orderModelsBean.tradeId);
            moneyView.setText(orderModelsBean.alipayTotalPrice);
            // The rebate amount is written on every bind before the status checks, so a recycled
            // row whose previous order was still calculating gets its amount back.
            rebateView.setText(orderModelsBean.totalCommissionFee);

            // Calling equals on the constant means a null tkStatus matches nothing instead of
            // throwing. A status that matches no code shows no status.
            rebateStatusView.setText("");
            if(invalidStatus.equals(orderModelsBean.tkStatus)){
                rebateStatusView.setText("订单失效");
            }

             if(settledStatus.equals(orderModelsBean.tkStatus)){
                 rebateStatusView.setText("已结算");
             }

             // The codes are distinct, so at most one label applies; for example, tkStatus "12"
             // shows 计算中 and blanks the rebate, while "1" shows 已结算 and keeps it.
             for (int i=0;i<calculatingStatuses.length;i++){
                 if(calculatingStatuses[i].equals(orderModelsBean.tkStatus)){
                     rebateStatusView.setText("计算中");
                     rebateView.setText("");
                 }
             }

             goodsPhotoView.setImageURI(orderModelsBean.pictUrl);

        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap is ignored and nothing is logged.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                    Logger.info("-------adapter--------"+"点item"+getAdapterPosition());
                }
            }
        };
    }
}
