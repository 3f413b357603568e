/*
 * Holds a header or footer view; DataAdapter calls bind() when binding that row.
 */
package com.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

//头部 脚部 类
public class EdgeViewHolder extends RecyclerView.ViewHolder {
    public EdgeViewHolder(View itemView) {
        super(itemView);
    }

    public void bind() {
    }
}
