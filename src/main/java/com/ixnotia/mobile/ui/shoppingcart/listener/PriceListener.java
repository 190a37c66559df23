/*
 * Callback through which price totals, a goods-count string and a time-limit flag reach the host.
 */
package com.ixnotia.mobile.ui.shoppingcart.listener;

public interface PriceListener {
	public  void updatePrice(Double totalPrice,String goodsCount,boolean timeLimitOrder);

}
