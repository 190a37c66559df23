package com.ixnotia.mobile.api;

/**
 * 订单操作的接口地址（ApiUrls 中同一接口的另一组名字）。
 */
public class ApiConstants {
    public static final String CANCEL_ORDER = ApiUrls.CANCEL_ORDER;
    public static final String CONFIRM_ORDER = ApiUrls.CONFIRM_ORDER;
    public static final String CONFIRM_RECEIVE = ApiUrls.CONFIRM_RECEIPT;
    public static final String CONFIRM_TAIL_PAID = ApiUrls.CONFIRM_TAIL_PAYMENT;
    public static final String REFUND = ApiUrls.REFUND_OPERATE;
    public static final String RELOAD_LIST_URL = ApiUrls.REFRESH_PRODUCT_IN_LIST;
    public static final String SOLD_ORDER_COUNT_URL = ApiUrls.API + "sold_order_count";
    public static final String BOUGHT_ORDER_COUNT_URL = ApiUrls.API + "bought_order_count";
}
