/*
 * Payload of the brand-agent home page: a list of advertisement pictures and a list of brand
 * shops.
 */
package com.ixnotia.mobile.ui.brandagent.model;

import java.util.List;

/**
 * 品牌代理首页：广告图和品牌店铺
 */
public class ShopModel {

    /**
     * Either list may be null when not set. Readers should check before iterating.
     */
    private List<ShopPictureAdModel> shopAdPicture;
    private List<BrandShopModel> brandShopList;

    public List<ShopPictureAdModel> getShopAdPicture() {
        return shopAdPicture;
    }

    public void setShopAdPicture(List<ShopPictureAdModel> shopAdPicture) {
        this.shopAdPicture = shopAdPicture;
    }

    public List<BrandShopModel> getBrandShopList() {
        return brandShopList;
    }

    public void setBrandShopList(List<BrandShopModel> brandShopList) {
        this.brandShopList = brandShopList;
    }
}
