/*
 * Base ItemDecoration subclass that adds nothing to RecyclerView.ItemDecoration.
 */
package com.support.adapter;

import android.support.v7.widget.RecyclerView;

public class DataDecoration extends RecyclerView.ItemDecoration {
}
