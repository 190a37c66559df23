/*
 * Holds one product on a share page as the share screens pass it around.
 * ShareProductSelectListActivity matches products on shelveId when one is unticked, and
 * SharePageDetailAdapter shows the name, picture, retailPrice and displayPrice.
 */
package com.ixnotia.mobile.ui.shareprefecture.model;

/**
 * 分享专页里的商品；type 1 为分销商品
 */
public class ProductListModel {

    /**
     * A primitive long, so == compares values, which is how products are matched on untick.
     */
    private long shelveId;
    private int productId;
    private int sellerWid;
    private String productName;
    private String productPicture;
    /**
     * Prices are doubles with no rounding here; the adapter prints them as they are after a ￥
     * sign.
     */
    private double retailPrice;
    private double displayPrice;
    private double commission;
    /**
     * An int code of which only 1 is named, in the comment above.
     */
    private int type;

    public long getShelveId() {
        return shelveId;
    }

    public void setShelveId(long shelveId) {
        this.shelveId = shelveId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSellerWid() {
        return sellerWid;
    }

    public void setSellerWid(int sellerWid) {
        this.sellerWid = sellerWid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPicture() {
        return productPicture;
    }

    public void setProductPicture(String productPicture) {
        this.productPicture = productPicture;
    }

    public double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public double getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(double displayPrice) {
        this.displayPrice = displayPrice;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
