/*
 * Pairs a page of shop results with its paging info; both stay null until set.
 */
package com.ixnotia.mobile.model;

import java.util.List;

/**
 * 店铺搜索结果
 */
public class SearchShops {

    private PagingInfo paging;
    private List<WeiShop> shops;

    public PagingInfo getPaging() {
        return paging;
    }

    public void setPaging(PagingInfo paging) {
        this.paging = paging;
    }

    public List<WeiShop> getShops() {
        return shops;
    }

    public void setShops(List<WeiShop> shops) {
        this.shops = shops;
    }
}
