package com.ixnotia.mobile.ui.cloudproduct.callback;

/**
 * Callback to refresh cloud goods.
 */
public interface CloudGoodsRefresher {

    /**
     * Called once a cloud goods refresh finishes.
     */
    void onComplete();

}
