/*
 * Callbacks that ScrollHelper fires when scrolling settles at the first or last item.
 */
package com.ixnotia.mobile.recyclerView;

import android.support.v7.widget.RecyclerView;

public interface EdgeListener {

  void onReachTop(RecyclerView view);

  void onReachBottom(RecyclerView view);

}
