package com.ixnotia.mobile.ui.cloudproduct.callback;

/**
 * Callback to refresh cloud goods.
 */
public interface CloudGoodsRefresher {

    /**
     * Called once the class items can be laid out (the host window has focus and is measured).
     */
    void onClassItemsReady();

}
