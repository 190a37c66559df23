/*
 * Serializable bean for one promotion on a product, so it can be put into an Intent or Bundle. The
 * promotion price, the purchase limit and the state flag are numbers. The server time, start time
 * and end time are kept as text, so a countdown can be measured against the server's clock.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 商品参加的活动（限时抢购等）：state 0 未开始，1 进行中；时间为 "yyyy-MM-dd HH:mm:ss"
 */
public class ActivityModel implements Serializable {

    private int actId;
    /**
     * The price while the promotion applies; 0.0 when the key is absent.
     */
    private double actPrice;
    /**
     * An int, 0 when the key is absent.
     */
    private int buyNumLimit;
    private int state;
    /**
     * A String, kept as received.
     */
    private String stateImage;
    private String serverTime;
    private String beginTime;
    private String endTime;

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public double getActPrice() {
        return actPrice;
    }

    public void setActPrice(double actPrice) {
        this.actPrice = actPrice;
    }

    public int getBuyNumLimit() {
        return buyNumLimit;
    }

    public void setBuyNumLimit(int buyNumLimit) {
        this.buyNumLimit = buyNumLimit;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateImage() {
        return stateImage;
    }

    public void setStateImage(String stateImage) {
        this.stateImage = stateImage;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
