/*
 * Lists credit-point records and withdrawal requests in one RecyclerView. The adapter inflates a
 * single income/expense row. The holder's bind branches on the item's runtime type to fill title,
 * timestamp and amount, picking the sign and the amount color from the RecordStatus codes.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.DateUtils;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.CreditRecord;
import com.fennetor.application.bean.WithdrawMoney;
import com.fennetor.application.constant.RecordStatus;
import com.support.adapter.OnItemClickListener;

import java.util.List;

public class CreditMoney<T> extends SnakeAdapter {
    private LayoutInflater inflater;
    private List<T> items;
    /**
     * Kept for resource lookups in bind, where the amount color is resolved for each row.
     */
    private Context context;

    public CreditMoney(Context context, List<T> data) {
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
        View itemView = inflater.inflate(R.layout.income_expenses_item, parent, false);
        return new RecordViewHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        super.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecordViewHolder) holder).bind(items.get(position));

    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView drawView;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleTv);
            timeView = itemView.findViewById(R.id.timeTv);
            drawView = itemView.findViewById(R.id.drawTv);
        }

        /**
         * Objects of neither type leave the row as the previous bind left it.
         */
        public void bind(Object object) {
            if (object instanceof CreditRecord) {
                CreditRecord creditRecord = (CreditRecord) object;
                // Reset to gray on every bind because holders are reused; without it, a red amount
                // from an earlier withdrawal row would carry over.
                drawView.setTextColor(context.getResources().getColor(R.color.gray9E));
                titleView.setText(creditRecord.nDetail);
                // Timestamps are shown to the minute, in year-month-day hour:minute form, via
                // DateUtils.formatTimestamp.
                timeView.setText(DateUtils.formatTimestamp(creditRecord.nCreateTime, "yyyy-MM-dd HH:mm"));
                // Operation 0 prefixes "-" and operation 1 prefixes "+", so operation 1 with 30
                // credits shows "+30". Any other value leaves drawView's text from an earlier
                // bind.
                if (creditRecord.nOperation == RecordStatus.operationExpense) {
                    drawView.setText("-" + creditRecord.nCreditNum);

                } else if (creditRecord.nOperation == RecordStatus.operationIncome) {
                    drawView.setText("+" + creditRecord.nCreditNum);
                }
            } else if (object instanceof WithdrawMoney) {
                WithdrawMoney withdrawMoney = (WithdrawMoney) object;
                drawView.setTextColor(context.getResources().getColor(R.color.gray9E));
                // Status picks the title: 0 under review, 1 approved, 2 withdrawal passed, 3
                // withdrawal failed, 4 review failed. Only 1 and 2 turn the amount red, and an
                // unknown status keeps the old title.
                if (withdrawMoney.nWithdrawalStatus == RecordStatus.statusReviewing) {//0：审核中
                    titleView.setText("审核中");
                } else if (withdrawMoney.nWithdrawalStatus == RecordStatus.statusApproved) {
                    titleView.setText("审核通过");
                    drawView.setTextColor(context.getResources().getColor(R.color.redF5));
                } else if (withdrawMoney.nWithdrawalStatus == RecordStatus.withdrawPassed) {
                    drawView.setTextColor(context.getResources().getColor(R.color.redF5));
                    titleView.setText("提现通过");
                } else if (withdrawMoney.nWithdrawalStatus == RecordStatus.withdrawFailed) {
                    titleView.setText("提现失败");
                } else if(withdrawMoney.nWithdrawalStatus ==RecordStatus.statusReviewFailed){
                    titleView.setText("审核失败");
                }
                timeView.setText(DateUtils.formatTimestamp(withdrawMoney.nCreateTime, "yyyy-MM-dd HH:mm"));
                // The amount always gets "+", whatever the status; for example, status 3 with 100
                // applied shows "+100" in gray.
                drawView.setText("+" + withdrawMoney.nApplyMoney);
            }
        }

    }

}
