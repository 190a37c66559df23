/*
 * One order in the order list page. It carries the buyer and supplier names and ids, order ids,
 * state, type and time, its product lines in productOrderChildList and booking data in bookAssist.
 * It is a plain public-field holder with no logic.
 */
package com.ixnotia.mobile.ui.order.model;

import java.util.ArrayList;

public class OrderListSingleOrderModel {
    /**
     * 总价
     */
    public double totalPrice;
    /**
     * 采购商名称
     */
    public String buyerWeiName;
    /**
     * 供货商名称
     */
    public String supplierWeiName;
    /**
     * 供货商编号
     */
    public String supplierWeiId;
    /**
     * 采购商编号
     */
    public String buyerWeiId;
    public int buyerIdentity;
    public String supplierOrderId;
    public String backOrder;
    /**
     * 付款订单
     */
    public String payOrderId;
    public int orderState;
    /**
     * 订单日期
     */
    public String orderTime;
    public int orderType;
    /**
     * 订单栏目，里面的商品详情
     */
    public ArrayList<OrderListSingleGoodsModel> productOrderChildList;

    /**
     * Booking data for this order.
     */
    public BookAssist bookAssist;

}
