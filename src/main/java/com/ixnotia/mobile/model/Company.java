/*
 * Extends WeiShop, so each company row has every shop field plus the list of its products;
 * Companys holds a list of these.
 */
package com.ixnotia.mobile.model;

import java.util.List;

/**
 * 供应商（公司）列表项：微店信息加上它的商品
 */
public class Company extends WeiShop {

    private List<GoodsItem> productList;

    public List<GoodsItem> getProductList() {
        return productList;
    }

    public void setProductList(List<GoodsItem> productList) {
        this.productList = productList;
    }
}
