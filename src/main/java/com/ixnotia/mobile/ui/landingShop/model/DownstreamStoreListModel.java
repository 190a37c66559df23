/*
 * Holds one row of the downstream-store list response. MyDevelopLandingShopActivity binds a row
 * from it and passes its shopId, trimmed applyTime and locationStr on to the detail screen.
 * getLinkName duplicates getLinkname for the same field and is left out of fastjson serialization.
 */
package com.ixnotia.mobile.ui.landingShop.model;

import com.alibaba.fastjson.annotation.JSONField;

public class DownstreamStoreListModel {

    /**
     * Each field has a plain setter and getter of the same name; fastjson maps bean properties by
     * these accessor names.
     */
    private String address;
    /**
     * Cut at the first "T" by the list screen, both for display and for the "time" extra.
     */
    private String applyTime;
    private String areas;
    private String cancelReason;
    private String cancelTime;
    private int developmentWeiId;
    /**
     * The list screen treats 1 as paid and every other value as unpaid.
     */
    private int isPayReward;
    private String linkname;
    /**
     * Passed to the detail screen as its "location" extra.
     */
    private String locationStr;
    private int merchantWeiId;
    private String parentAgentName;
    /**
     * An int here, while the detail model holds the same name as a String.
     */
    private int parentAgentWeiId;
    private String phone;
    private int rewardAmount;
    /**
     * Sent as the "shopId" extra and used by the detail screen to request this store.
     */
    private int shopId;
    private String shopName;
    private int status;
    /**
     * A String here, while the detail model stores weiId as an int.
     */
    private String weiId;
    private String weiPicture;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public void setDevelopmentWeiId(int developmentWeiId) {
        this.developmentWeiId = developmentWeiId;
    }

    public void setIsPayReward(int isPayReward) {
        this.isPayReward = isPayReward;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public void setMerchantWeiId(int merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public void setParentAgentName(String parentAgentName) {
        this.parentAgentName = parentAgentName;
    }

    public void setParentAgentWeiId(int parentAgentWeiId) {
        this.parentAgentWeiId = parentAgentWeiId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWeiId(String weiId) {
        this.weiId = weiId;
    }

    public void setWeiPicture(String weiPicture) {
        this.weiPicture = weiPicture;
    }

    public String getAddress() {
        return address;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getAreas() {
        return areas;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public int getDevelopmentWeiId() {
        return developmentWeiId;
    }

    public int getIsPayReward() {
        return isPayReward;
    }

    public String getLinkname() {
        return linkname;
    }

    /**
     * A second getter for linkname under the property name "linkName". serialize = false keeps
     * fastjson from writing the same value out twice under two keys.
     */
    @JSONField(serialize = false)
    public String getLinkName() {
        return linkname;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public int getMerchantWeiId() {
        return merchantWeiId;
    }

    public String getParentAgentName() {
        return parentAgentName;
    }

    public int getParentAgentWeiId() {
        return parentAgentWeiId;
    }

    public String getPhone() {
        return phone;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getStatus() {
        return status;
    }

    public String getWeiId() {
        return weiId;
    }

    public String getWeiPicture() {
        return weiPicture;
    }
}
