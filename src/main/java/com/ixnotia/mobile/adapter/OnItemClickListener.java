package com.ixnotia.mobile.adapter;

import android.view.View;

/**
 * RecyclerView 条目点击。
 */
public interface OnItemClickListener {
    void onItemClick(View view, int viewType, int position);
}
