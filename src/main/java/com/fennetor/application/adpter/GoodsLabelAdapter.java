/*
 * Shows goods labels as selectable chips in a RecyclerView built on DataAdapter. Each chip shows a
 * label's name, styled red on pink when isSelect is set and dark on gray otherwise. Tapping a chip
 * reports its adapter position to the item listener. The adapter never changes isSelect itself.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennetor.application.R;
import com.fennetor.application.bean.Label;
import com.support.adapter.DataAdapter;

import java.util.List;

public class GoodsLabelAdapter extends DataAdapter {
    private List<Label> labels;
    private Context context;

    @Override
    public int getDataCount() {
        return labels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the chip's root view are not applied, so
        // the RecyclerView gives the row default layout params.
        View view= LayoutInflater.from(context).inflate(R.layout.goods_label_item,null);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LabelViewHolder)holder).bind(labels.get(position));
    }

    public GoodsLabelAdapter(List<Label> labels,Context context) {
        this.labels = labels;
        this.context=context;
    }

    class LabelViewHolder extends RecyclerView.ViewHolder{
        private TextView labelView;
        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView=itemView.findViewById(R.id.labelTv);
           itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                 itemClickListener.onItemClick(view,getAdapterPosition());
               }
           });
        }
        public void bind(Label label){
            labelView.setText(label.nName);
            // Both branches set color and background, so a recycled chip never keeps the look of
            // the label it showed before.
            if (label.isSelect){
                labelView.setTextColor(context.getResources().getColor(R.color.redF5));
                labelView.setBackgroundResource(R.drawable.pink_cir_bg);
            }else {
                labelView.setTextColor(context.getResources().getColor(R.color.black6));
                labelView.setBackgroundResource(R.drawable.gray_cir_bg);
            }

        }
    }
}
