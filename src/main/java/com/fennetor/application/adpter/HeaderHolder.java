/*
 * Holds a header row's title, amount and time-container views, found once in the constructor and
 * exposed as public fields for an adapter to fill or hide.
 */
package com.fennetor.application.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennetor.application.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView drawView;
    public RelativeLayout timeLayout;

    public HeaderHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.titleTv);
        drawView = itemView.findViewById(R.id.drawTv);
        timeLayout = itemView.findViewById(R.id.rl_income_expenses_time);
    }
}
