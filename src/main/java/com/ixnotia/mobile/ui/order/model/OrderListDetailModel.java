/*
 * Serializable model for one order's detail, filled from the detail endpoints in OrderApi. It
 * holds receiver and contact fields, the product list, the price-related fields (totalPrice,
 * ixnotiaCoin, cashCoupon, postage, amount) and per-line entries in priceList. Booking data sits
 * in bookAssistContent. All fields are public, so the few getters and setters are optional ways to
 * reach them.
 */
package com.ixnotia.mobile.ui.order.model;

import com.ixnotia.mobile.model.GoodsOrderDetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单详情模型
 */
public class OrderListDetailModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies compatible while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String address;

    public String message;

    public String mobilePhone;

    public int orderType;

    public ArrayList<GoodsOrderDetail> productList;

    public String receiverName;

    public int state;

    public String supplierOrderId;

    public double totalPrice;

    public int isSell;

    public int isShipments;

    public int isChangePrice;

    public double ixnotiaCoin;

    /**
     * 现金券抵扣金额
     */
    public double cashCoupon;

    /**
     * Order lines as PriceList entries, each with its own price and count.
     */
    public ArrayList<PriceList> priceList;

    public double amount;

    public String payOrderID;

    public double postage;

    public String backOrder;

    public String weiName;

    public String linkWeiID;

    public String linkName;

    public String linkImg;

    /**
     * 订单时间
     */
    public String orderTime;

    public int isShow;

    public String action;

    /**
     * Booking settings. Its tailPayType, bookPayType, preSendTime and percent are separate fields
     * from the same-named ones on this model, and this class does not keep the two copies in sync.
     */
    public BookAssistContent bookAssistContent;

    /**
     * 尾款支付方式
     */
    public int tailPayType;

    public int bookPayType;

    public int isShowSupply;

    public String preSendTime;

    public String percent;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setProductList(ArrayList<GoodsOrderDetail> productList) {
        this.productList = productList;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSupplierOrderId() {
        return supplierOrderId;
    }

    public void setSupplierOrderId(String supplierOrderId) {
        this.supplierOrderId = supplierOrderId;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getIxnotiaCoin() {
        return ixnotiaCoin;
    }

    public void setIxnotiaCoin(double ixnotiaCoin) {
        this.ixnotiaCoin = ixnotiaCoin;
    }

    /**
     * amount has a getter but no setter here; it is still writable through the public field.
     */
    public double getAmount() {
        return amount;
    }
}
