/*
 * Holds one reward's id, amount, payment flag, developmentWeiName, developmentShopImg and url,
 * with plain getters and setters.
 */
package com.ixnotia.mobile.model;

/**
 * 推荐奖励的一笔；isPayReward 1 为已支付
 */
public class PaidListModel {

    private int rewardId;
    /**
     * A double, so sums over many rewards can pick up binary rounding errors.
     */
    private double rewardAmount;
    /**
     * An int rather than a boolean; only 1 has a stated meaning, and the default 0 applies until
     * set.
     */
    private int isPayReward;
    private String developmentWeiName;
    private String developmentShopImg;
    private String url;

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(double rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getIsPayReward() {
        return isPayReward;
    }

    public void setIsPayReward(int isPayReward) {
        this.isPayReward = isPayReward;
    }

    public String getDevelopmentWeiName() {
        return developmentWeiName;
    }

    public void setDevelopmentWeiName(String developmentWeiName) {
        this.developmentWeiName = developmentWeiName;
    }

    public String getDevelopmentShopImg() {
        return developmentShopImg;
    }

    public void setDevelopmentShopImg(String developmentShopImg) {
        this.developmentShopImg = developmentShopImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
