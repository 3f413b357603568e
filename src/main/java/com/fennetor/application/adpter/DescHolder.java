/*
 * Holds the title, time and amount views of one detail row so that an adapter can fill them
 * through public fields; the lookups happen once, in the constructor.
 */
package com.fennetor.application.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennetor.application.R;

 public class DescHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView timeView;
    public TextView drawView;

    public DescHolder(View itemView) {
        super(itemView);
        initViews();
    }
    private void initViews() {
        titleView = itemView.findViewById(R.id.titleTv);
        timeView = itemView.findViewById(R.id.timeTv);
        drawView = itemView.findViewById(R.id.drawTv);
    }



}
