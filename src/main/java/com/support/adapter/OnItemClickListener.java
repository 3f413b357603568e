/*
 * Click callback receiving the item view and its position.
 */
package com.support.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
