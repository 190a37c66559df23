/*
 * Pairs a page of product results with its paging info; both references are null until set, so
 * check them before reading.
 */
package com.ixnotia.mobile.model;

import java.util.List;

/**
 * 商品搜索结果
 */
public class SearchProduct {

    private PagingInfo paging;
    private List<Product> productList;

    public PagingInfo getPaging() {
        return paging;
    }

    public void setPaging(PagingInfo paging) {
        this.paging = paging;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }
}
