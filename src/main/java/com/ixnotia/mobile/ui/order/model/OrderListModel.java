/*
 * One page of the order list with its paging counters and the orders on that page.
 */
package com.ixnotia.mobile.ui.order.model;

import java.util.ArrayList;

/**
 * 订单列表模型
 */
public class OrderListModel {
    public int totalcount;
    public int pageSize;
    public int totalPage;
    public int pageIndex;
    /**
     * Starts as an empty list, so a fresh instance never holds null here until something replaces
     * it.
     */
    public ArrayList<OrderListSingleOrderModel> list=new ArrayList<OrderListSingleOrderModel>();
}
