/*
 * Receives the scroll state changes and deltas that ScrollHelper forwards from a RecyclerView.
 */
package com.ixnotia.mobile.recyclerView;

import android.support.v7.widget.RecyclerView;

public interface ScrollStateListener {

  void onScrollStateChanged(RecyclerView view,int newState);
  void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
