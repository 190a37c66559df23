/*
 * Describes one product row in a product list: title, image, sales and stock counts, several price
 * figures, flags for which optional prices exist, supplier, status and type. fastjson annotations
 * tie the three has-price booleans to JSON keys that begin with "is". The class only stores data,
 * and each flag is set independently of its matching storePrice, agentPrice or batchPrice. Nothing
 * here ties a flag to whether its value holds anything.
 */
package com.ixnotia.mobile.ui.productmanage.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixnotia.mobile.model.BrandAgentPrice;

public class ProductItem {
    /**
     * An Integer, so a missing id stays null; unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer productId;
    private String productTitle;
    private String defaultImg;
    private int selledCount;
    private int stockCount;
    /**
     * An int unlike the double prices beside it, so a fractional display price cannot be held
     * here.
     */
    private int displayPrice;
    private double defaultPrice;
    private double defaultConmision;
    private double factoryPrice; //出厂价
    private double advicePrice;  //建议零售价

    /**
     * Binds this field to the JSON key "isHasBatchPrice"; without it fastjson would take the name
     * from the isHasBatchPrice accessor as "hasBatchPrice". The two flags below work the same way.
     */
    @JSONField(name = "isHasBatchPrice")
    private boolean hasBatchPrice;
    /**
     * Kept as a raw String, unlike the list of tiers in ProductForEdit and ProductForPublish;
     * nothing in this class parses it.
     */
    private String batchPrice;

    @JSONField(name = "isHasStorePrice")
    private boolean hasStorePrice;
    @JSONField(name = "isHasAgentPrice")
    private boolean hasAgentPrice;

    private double storePrice;
    private double agentPrice;

    private int supplierWeiId;
    private String supplierName;
    /**
     * Stays null until setBrandAgentPrice is called or the input supplies it.
     */
    private BrandAgentPrice brandAgentPrice;
    private int status; //商品状态
    private String statusIntro;
    /**
     * Starts at 1, so a product whose input carries no type keeps 1 rather than 0.
     */
    private int type = 1;//商品类型

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setSelledCount(int selledCount) {
        this.selledCount = selledCount;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }

    public void setDisplayPrice(int DisplayPrice) {
        this.displayPrice = DisplayPrice;
    }

    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public void setDefaultConmision(double defaultConmision) {
        this.defaultConmision = defaultConmision;
    }

    public void setFactoryPrice(double factoryPrice) {
        this.factoryPrice = factoryPrice;
    }

    public void setAdvicePrice(double advicePrice) {
        this.advicePrice = advicePrice;
    }

    public void setHasBatchPrice(boolean hasBatchPrice) {
        this.hasBatchPrice = hasBatchPrice;
    }

    public void setBatchPrice(String batchPrice) {
        this.batchPrice = batchPrice;
    }

    public void setHasStorePrice(boolean hasStorePrice) {
        this.hasStorePrice = hasStorePrice;
    }

    public void setHasAgentPrice(boolean hasAgentPrice) {
        this.hasAgentPrice = hasAgentPrice;
    }

    public void setStorePrice(double storePrice) {
        this.storePrice = storePrice;
    }

    public void setAgentPrice(double agentPrice) {
        this.agentPrice = agentPrice;
    }

    public void setSupplierWeiId(int supplierWeiId) {
        this.supplierWeiId = supplierWeiId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusIntro(String statusIntro) {
        this.statusIntro = statusIntro;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getDefaultImg() {
        return defaultImg;
    }

    public int getSelledCount() {
        return selledCount;
    }

    public int getStockCount() {
        return stockCount;
    }

    public int getDisplayPrice() {
        return displayPrice;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public double getDefaultConmision() {
        return defaultConmision;
    }

    public double getFactoryPrice() {
        return factoryPrice;
    }

    public double getAdvicePrice() {
        return advicePrice;
    }

    public boolean isHasBatchPrice() {
        return hasBatchPrice;
    }

    public String getBatchPrice() {
        return batchPrice;
    }

    public boolean isHasStorePrice() {
        return hasStorePrice;
    }

    public boolean isHasAgentPrice() {
        return hasAgentPrice;
    }

    public double getStorePrice() {
        return storePrice;
    }

    public double getAgentPrice() {
        return agentPrice;
    }

    public int getSupplierWeiId() {
        return supplierWeiId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusIntro() {
        return statusIntro;
    }

    public int getType() {
        return type;
    }

    public BrandAgentPrice getBrandAgentPrice() {
        return brandAgentPrice;
    }

    public void setBrandAgentPrice(BrandAgentPrice brandAgentPrice) {
        this.brandAgentPrice = brandAgentPrice;
    }
}
