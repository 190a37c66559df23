/*
 * One product line inside an order list entry, held in
 * OrderListSingleOrderModel.productOrderChildList. It is a plain public-field holder with no
 * logic; the price, count, share ids and wapUrl are carried as received.
 */
package com.ixnotia.mobile.ui.order.model;

public class OrderListSingleGoodsModel {
    /**
     * 商品名称
     */
    public String prodcutTitle;
    /**
     * 商品图片
     */
    public String productImg;
    /**
     * 商品编号
     */
    public String productId;
    /**
     * 显示价格
     */
    public double displayPrice;
    /**
     * 订单编号
     */
    public String productOrderId;
    /**
     * 规格
     */
    public String styleDes;
    /**
     * 销售价格
     */
    public double price;
    /**
     * 销售商
     */
    public String sellWeiId;
    public String backOrder;
    public int shareOne;
    public int sharePageProducer;
    /**
     * 商品数量
     */
    public int count;
    public int states;
    /**
     * WAP页面地址
     */
    public String wapUrl;
    /**
     * 分享页Id
     */
    public int sharePageId;
    public int isShow;
}
