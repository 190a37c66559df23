/*
 * Summary of one brand shop for the brand-agent home page. It holds the owner and brand ids, the
 * brand name and logo, two counts, and the list of products on sale, reusing ProductModel from the
 * shopping screens. It has getters and setters only.
 */
package com.ixnotia.mobile.ui.brandagent.model;

import com.ixnotia.mobile.ui.shopping.model.ProductModel;
import java.util.List;

/**
 * 品牌店铺及其在售商品
 */
public class BrandShopModel {

    /**
     * The shop's user id and the brand id are separate numbers, and both read 0 until set.
     */
    private int userId;
    private int brandId;
    private String brandName;
    private String brandLogo;
    /**
     * Count of products on sale. Being an int, it reads 0 when the field is absent, just as a real
     * zero would.
     */
    private int saleProductsNum;
    private int agentPeopleNum;
    /**
     * Null until set. The getter hands back this same list rather than a copy.
     */
    private List<ProductModel> productList;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public int getSaleProductsNum() {
        return saleProductsNum;
    }

    public void setSaleProductsNum(int saleProductsNum) {
        this.saleProductsNum = saleProductsNum;
    }

    public int getAgentPeopleNum() {
        return agentPeopleNum;
    }

    public void setAgentPeopleNum(int agentPeopleNum) {
        this.agentPeopleNum = agentPeopleNum;
    }

    public List<ProductModel> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductModel> productList) {
        this.productList = productList;
    }
}
