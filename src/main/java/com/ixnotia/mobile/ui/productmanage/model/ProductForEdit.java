/*
 * Holds one product as loaded for editing: title, description, category, images, postage, several
 * price tiers, stock, brand, linked demand, batch prices, audit state and the rebate flag. Most
 * numbers are wrapper types (Integer, Double), so a field missing from the input stays null rather
 * than becoming 0. productId, status, auditStatus and rebateFlag are primitives and default to 0.
 * The class only stores values and never checks ranges or links one field to another, so rules
 * such as the order of price tiers are left to callers. Batch prices are a list of
 * BatchPriceEntity, whose accessors carry fastjson names.
 */
package com.ixnotia.mobile.ui.productmanage.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ProductForEdit {

    /**
     * A primitive, so an unset id reads as 0 rather than null.
     */
    private int productId;
    private String productTitle;
    private String description;
    /**
     * Several ids travel with a matching name field (typeNo/typeName, customTypeNo/customTypeName,
     * postFeeId/postFeeName, brandId/brandName, demandId/demandName). The setters never keep each
     * pair in step, so callers must set both.
     */
    private Integer typeNo;
    private String typeName;
    private Integer customTypeNo;
    private String customTypeName;
    private String defaultImg;
    /**
     * A single String, unlike the list used for batch prices; nothing in this class parses it.
     */
    private String imgs;
    private Integer postFeeId;
    private String postFeeName;
    /**
     * An Integer while the other money fields are Double, so a fractional amount cannot be stored
     * here.
     */
    private Integer customPostFee;
    private Double costPrice;
    private Double suggestPrice;

    /**
     * These numbers sit beside their String forms, priceText and displayPriceText below; each is
     * set separately, so nothing keeps a number and its text equal.
     */
    private Double price;
    private Double displayPrice;

    private Double commission;
    private Double storePrice;
    private Double agentPrice;
    private Integer inventory;
    private int status;
    private Integer brandId;
    private String brandName;
    private Integer demandId;
    private String demandName;
    /**
     * Held by reference: getBatchPrice returns this same list, so editing it changes this object;
     * it is null when never set.
     */
    private List<BatchPriceEntity> batchPrice;

    /**
     * 审核不通过说明
     */
    private String notPassIntro;
    /**
     * 商品审核状态
     */
    private int auditStatus;

    /**
     * 是否启用返利
     */
    private int rebateFlag;

    /**
     * Written only through their own setters; no method here derives them from costPrice, price or
     * displayPrice.
     */
    private String displayPriceText;
    private String priceText;
    private String costPriceText;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTypeNo(Integer typeNo) {
        this.typeNo = typeNo;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setCustomTypeNo(Integer customTypeNo) {
        this.customTypeNo = customTypeNo;
    }

    public void setCustomTypeName(String customTypeName) {
        this.customTypeName = customTypeName;
    }

    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setPostFeeId(Integer postFeeID) {
        this.postFeeId = postFeeID;
    }

    public void setPostFeeName(String postFeeName) {
        this.postFeeName = postFeeName;
    }

    public void setCustomPostFee(Integer customPostFee) {
        this.customPostFee = customPostFee;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
    }

    public void setSuggestPrice(Double suggestPrice) {
        this.suggestPrice = suggestPrice;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public void setStorePrice(Double storePrice) {
        this.storePrice = storePrice;
    }

    public void setAgentPrice(Double agentPrice) {
        this.agentPrice = agentPrice;
    }

    public void setInventory(Integer inventory) {
        this.inventory = inventory;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBrandId(Integer brandID) {
        this.brandId = brandID;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setDemandId(Integer demandID) {
        this.demandId = demandID;
    }

    public void setDemandName(String demandName) {
        this.demandName = demandName;
    }

    public void setBatchPrice(List<BatchPriceEntity> batchPrice) {
        this.batchPrice = batchPrice;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getDescription() {
        return description;
    }

    public Integer getTypeNo() {
        return typeNo;
    }

    public String getTypeName() {
        return typeName;
    }

    public Integer getCustomTypeNo() {
        return customTypeNo;
    }

    public String getCustomTypeName() {
        return customTypeName;
    }

    public String getDefaultImg() {
        return defaultImg;
    }

    public String getImgs() {
        return imgs;
    }

    public Integer getPostFeeId() {
        return postFeeId;
    }

    public String getPostFeeName() {
        return postFeeName;
    }

    public Integer getCustomPostFee() {
        return customPostFee;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public Double getSuggestPrice() {
        return suggestPrice;
    }

    public Double getPrice() {
        return price;
    }

    public Double getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(Double displayPrice) {
        this.displayPrice = displayPrice;
    }

    public Double getCommission() {
        return commission;
    }

    public Double getStorePrice() {
        return storePrice;
    }

    public Double getAgentPrice() {
        return agentPrice;
    }

    public Integer getInventory() {
        return inventory;
    }

    public int getStatus() {
        return status;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public Integer getDemandId() {
        return demandId;
    }

    public String getDemandName() {
        return demandName;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getNotPassIntro() {
        return notPassIntro;
    }

    public void setNotPassIntro(String notPassIntro) {
        this.notPassIntro = notPassIntro;
    }

    public List<BatchPriceEntity> getBatchPrice() {
        return batchPrice;
    }

    public int getRebateFlag() {
        return rebateFlag;
    }

    public void setRebateFlag(int rebateFlag) {
        this.rebateFlag = rebateFlag;
    }

    public String getDisplayPriceText() {
        return displayPriceText;
    }

    public void setDisplayPriceText(String displayPriceText) {
        this.displayPriceText = displayPriceText;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getCostPriceText() {
        return costPriceText;
    }

    public void setCostPriceText(String costPriceText) {
        this.costPriceText = costPriceText;
    }


    /**
     * One tier of batch pricing, a quantity Num and its Price. The JSONField names on every
     * accessor pin the JSON keys to the capitalised "Num" and "Price", so fastjson reads and
     * writes those exact keys rather than names derived from the getter names.
     */
    public static class BatchPriceEntity {

        private int Num;
        /**
         * Double, so a tier with no price in the input stays null; unboxing getPrice() into a
         * double then throws NullPointerException.
         */
        private Double Price;

        @JSONField(name = "Num")
        public void setNum(int Num) {
            this.Num = Num;
        }

        @JSONField(name = "Price")
        public void setPrice(Double Price) {
            this.Price = Price;
        }

        @JSONField(name = "Num")
        public int getNum() {
            return Num;
        }

        @JSONField(name = "Price")
        public Double getPrice() {
            return Price;
        }
    }
}
