/*
 * Carries a product as it is built for publishing, with the same core fields as ProductForEdit but
 * every number as a primitive int. An int cannot be null, so any field a caller leaves unset reads
 * as 0, and 0 cannot be told apart from a value that was never given. It adds a product type and
 * keeps auditStatus as a String. It holds only ids for type, postage, brand and demand, with no
 * name fields. All members are plain stores with no checks between them.
 */
package com.ixnotia.mobile.ui.productmanage.model;

import java.util.List;

public class ProductForPublish {

    private int productId;
    private String productTitle;
    private String description;
    private int typeNo;
    private int customTypeNo;
    private String defaultImg;
    private String imgs;
    private int postFeeId;
    private int customPostFee;
    /**
     * Prices are int, so only whole numbers fit; a value such as 12.5 must be cast or rounded by
     * the caller before it is set, which drops or rounds the fraction.
     */
    private int costPrice;
    private int suggestPrice;
    private int price;
    private int commission;
    private int storePrice;
    private int agentPrice;
    private int inventory;
    /**
     * 商品类型
     */
    private int type;
    /**
     * 商品审核状态
     */
    private String auditStatus;
    /**
     * 审核不通过说明
     */
    private String notPassIntro;
    private int brandId;
    private int demandId;
    /**
     * Held by reference and returned unchanged by getBatchPrice; it stays null until setBatchPrice
     * is called.
     */
    private List<BatchPriceEntity> batchPrice;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTypeNo(int typeNo) {
        this.typeNo = typeNo;
    }

    public void setCustomTypeNo(int customTypeNo) {
        this.customTypeNo = customTypeNo;
    }

    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setPostFeeId(int postFeeId) {
        this.postFeeId = postFeeId;
    }

    public void setCustomPostFee(int customPostFee) {
        this.customPostFee = customPostFee;
    }

    public void setCostPrice(int costPrice) {
        this.costPrice = costPrice;
    }

    public void setSuggestPrice(int suggestPrice) {
        this.suggestPrice = suggestPrice;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    public void setStorePrice(int storePrice) {
        this.storePrice = storePrice;
    }

    public void setAgentPrice(int agentPrice) {
        this.agentPrice = agentPrice;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setNotPassIntro(String notPassIntro) {
        this.notPassIntro = notPassIntro;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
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

    public int getTypeNo() {
        return typeNo;
    }

    public int getCustomTypeNo() {
        return customTypeNo;
    }

    public String getDefaultImg() {
        return defaultImg;
    }

    public String getImgs() {
        return imgs;
    }

    public int getPostFeeId() {
        return postFeeId;
    }

    public int getCustomPostFee() {
        return customPostFee;
    }

    public int getCostPrice() {
        return costPrice;
    }

    public int getSuggestPrice() {
        return suggestPrice;
    }

    public int getPrice() {
        return price;
    }

    public int getCommission() {
        return commission;
    }

    public int getStorePrice() {
        return storePrice;
    }

    public int getAgentPrice() {
        return agentPrice;
    }

    public int getInventory() {
        return inventory;
    }

    public int getType() {
        return type;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public String getNotPassIntro() {
        return notPassIntro;
    }

    public int getBrandId() {
        return brandId;
    }

    public int getDemandId() {
        return demandId;
    }

    public List<BatchPriceEntity> getBatchPrice() {
        return batchPrice;
    }

    /**
     * A quantity and its int price for one tier. Unlike ProductForEdit.BatchPriceEntity it has no
     * JSONField names and uses int instead of Double, so the two tier types are not
     * interchangeable.
     */
    public static class BatchPriceEntity {
        private int Num;
        private int Price;

        public void setNum(int Num) {
            this.Num = Num;
        }

        public void setPrice(int Price) {
            this.Price = Price;
        }

        public int getNum() {
            return Num;
        }

        public int getPrice() {
            return Price;
        }
    }
}
