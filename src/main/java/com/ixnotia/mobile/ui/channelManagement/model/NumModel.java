/*
 * Carries three int counts about merchants (followed, recommended and child) through plain
 * accessors with no validation.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class NumModel {
    private int followMerchantCount;
    private int recommendMerchant;
    /**
     * Every count defaults to 0 when not set, so 0 cannot tell an absent value from a real zero.
     */
    private int childMerchantCount;

    public void setFollowMerchantCount(int followMerchantCount) {
        this.followMerchantCount = followMerchantCount;
    }

    public void setRecommendMerchant(int recommendMerchant) {
        this.recommendMerchant = recommendMerchant;
    }

    public void setChildMerchantCount(int childMerchantCount) {
        this.childMerchantCount = childMerchantCount;
    }

    public int getFollowMerchantCount() {
        return followMerchantCount;
    }

    public int getRecommendMerchant() {
        return recommendMerchant;
    }

    public int getChildMerchantCount() {
        return childMerchantCount;
    }
}
