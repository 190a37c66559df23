/*
 * Extends Product with a shop owner's listing view: image and wap URLs, retail and repricing
 * ranges, commission range, sold and stock counts, and shelf and pin state. fastjson maps the
 * retail range to SellPriceMin and SellPriceMax and the pin state to isTop. Status and position
 * status take values from the public STATUS_ARRAY and POSITION_STATUS_ARRAY and default to each
 * array's first entry. setImg writes the image under a second property name but is excluded from
 * deserialization.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 微店主所有产品实体类
 */

public class ProductV3 extends Product {


    private static final long serialVersionUID = 1L;

    // 上架
    private static final String PULL_ON_SHELVES = "pull_on_shelves";
    // 下架
    private static final String PULL_OFF_SHELVES = "pull_off_shelves";
    // 草稿箱
    private static final String DRAFT_BOX = "draft_box";

    private static final int POSITION_NORMAL = 1;

    private static final int PUT_TOP = 0;

    /**
     * Index 0 is PUT_TOP (0) and index 1 is POSITION_NORMAL (1), so each entry equals its own
     * index.
     */
    public static final int[] POSITION_STATUS_ARRAY = {PUT_TOP,POSITION_NORMAL};


    /**
     * Order matters: index 0, pull_off_shelves, is the default status below, followed by
     * pull_on_shelves and then draft_box.
     */
    public static final String[] STATUS_ARRAY = {PULL_OFF_SHELVES, PULL_ON_SHELVES,DRAFT_BOX};
    //图片地址
    private String imgSrc;
    //	wap地址
    private String wapUrl;
    //最高零售
    private double highRetailPrice;
    //最低零售
    private double lowRetailPrice;

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    // The local product store sets the main image under this name.
    @JSONField(deserialize = false)
    public void setImg(String img) {
        // Writes the same field as setImgSrc; because deserialize is false, fastjson does not
        // route an incoming img key here.
        this.imgSrc = img;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    //状态:pull_on_shelves.上架;pull_off_shelves.下架;draft_box.草稿箱
    private String status = STATUS_ARRAY[0];


    /**
     * Returns STATUS_ARRAY[0], pull_off_shelves, until something sets it.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    @JSONField(name = "SellPriceMin")
    public double getLowRetailPrice() {
        return lowRetailPrice;
    }

    @JSONField(name = "SellPriceMin")
    public void setLowRetailPrice(double lowRetailPrice) {
        this.lowRetailPrice = lowRetailPrice;
    }
    @JSONField(name = "SellPriceMax")
    public double getHighRetailPrice() {
        return highRetailPrice;
    }

    @JSONField(name = "SellPriceMax")
    public void setHighRetailPrice(double highRetailPrice) {
        this.highRetailPrice = highRetailPrice;
    }

    /**
     * isTop carries positionStatus, whose default is POSITION_STATUS_ARRAY[0], that is PUT_TOP
     * with value 0.
     */
    @JSONField(name = "isTop")
    public int getPositionStatus() {
        return positionStatus;
    }

    @JSONField(name = "isTop")
    public void setPositionStatus(int positionStatus) {
        this.positionStatus = positionStatus;
    }

    //开启置顶功能时要用的参数
    private int positionStatus = POSITION_STATUS_ARRAY[0];
    //状态
    private int state = 0;
    //是否是草稿箱的状态
    private boolean isDraf = false;

    /**
     * state and isDraf are kept apart from status: setting status to draft_box does not change
     * isDraf, and neither default depends on the other.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isDraf() {
        return isDraf;
    }

    public void setDraf(boolean isDraf) {
        this.isDraf = isDraf;
    }

    /**
     * Hands the result over entirely to Product's toString.
     */
    @Override
    public String toString() {
        return super.toString();
    }


    /**
     * The repricing, count and commission accessors from here down carry no JSON name annotation,
     * so fastjson maps them by the names it derives from these accessors.
     */
    public double getRePriceMax() {
        return rePriceMax;
    }
    public void setRePriceMax(double rePriceMax) {
        this.rePriceMax = rePriceMax;
    }
    public double getRePriceMin() {
        return rePriceMin;
    }
    public void setRePriceMin(double rePriceMin) {
        this.rePriceMin = rePriceMin;
    }
    public String getProTitle() {
        return proTitle;
    }
    public void setProTitle(String proTitle) {
        this.proTitle = proTitle;
    }
    public int getSelledCount() {
        return selledCount;
    }
    public void setSelledCount(int selledCount) {
        this.selledCount = selledCount;
    }
    public int getStockCount() {
        return stockCount;
    }
    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }
    public double getCommissionMax() {
        return commissionMax;
    }
    public void setCommissionMax(double commissionMax) {
        this.commissionMax = commissionMax;
    }
    public double getCommissionMin() {
        return commissionMin;
    }
    public void setCommissionMin(double commissionMin) {
        this.commissionMin = commissionMin;
    }

    public int getIsWholesaler() {
        return isWholesaler;
    }

    public void setIsWholesaler(int isWholesaler) {
        this.isWholesaler = isWholesaler;
    }

    private int isWholesaler;
    private double rePriceMax;
    private double rePriceMin;
    private String proTitle;
    private int selledCount;
    private int stockCount;
    private double commissionMax;
    private double commissionMin;
}
