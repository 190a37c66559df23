/*
 * Holds the downstream-store detail response as private fields with one setter and one getter
 * each. LandingShopMessageActivity passes this class to request and gets a filled instance back in
 * onSuccess. It keeps that instance to bind views and to choose click targets.
 */
package com.ixnotia.mobile.ui.landingShop.model;

/**
 * No constructor is declared, so only the implicit no-argument constructor exists; values come in
 * through the setters.
 */
public class DownstreamStoreDetailModel {

    /**
     * Shown after the location text taken from the list screen, separated by a space.
     */
    private String address;
    /**
     * Bound to the view unchanged, unlike the list screen, which cuts it at "T".
     */
    private String applyTime;
    private String cancelReason;
    private int demandId;
    /**
     * Shown as the demand text at the top of the detail screen.
     */
    private String demandName;
    private String developmentName;
    private String developmentPhone;
    private int developmentWeiId;
    /**
     * The detail screen shows "not granted" only for 0 and "granted" for any other value.
     */
    private int isPayReward;
    /**
     * Spelled with a lower-case n; its accessors are getLinkname and setLinkname.
     */
    private String linkname;
    private String location;
    private String merchantShopName;
    /**
     * Used both as the StoreActivity extra for the brand link and as the chat id for the merchant
     * QR image.
     */
    private int merchantWeiId;
    private String parentAgentName;
    /**
     * Held as a String here, while DownstreamStoreListModel holds the same name as an int.
     */
    private String parentAgentWeiId;
    private String phone;
    /**
     * A whole number shown after a yuan sign, with no decimal formatting.
     */
    private int rewardAmount;
    private int shopId;
    private String shopName;
    private int status;
    /**
     * Identifies the store's own shop for StoreActivity and for the chat opened from the second QR
     * image.
     */
    private int weiId;
    private String weiPicture;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
    }

    public void setDemandName(String demandName) {
        this.demandName = demandName;
    }

    public void setDevelopmentName(String developmentName) {
        this.developmentName = developmentName;
    }

    public void setDevelopmentPhone(String developmentPhone) {
        this.developmentPhone = developmentPhone;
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

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMerchantShopName(String merchantShopName) {
        this.merchantShopName = merchantShopName;
    }

    public void setMerchantWeiId(int merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public void setParentAgentName(String parentAgentName) {
        this.parentAgentName = parentAgentName;
    }

    public void setParentAgentWeiId(String parentAgentWeiId) {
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

    public void setWeiId(int weiId) {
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

    public String getCancelReason() {
        return cancelReason;
    }

    public int getDemandId() {
        return demandId;
    }

    public String getDemandName() {
        return demandName;
    }

    public String getDevelopmentName() {
        return developmentName;
    }

    public String getDevelopmentPhone() {
        return developmentPhone;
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

    public String getLocation() {
        return location;
    }

    public String getMerchantShopName() {
        return merchantShopName;
    }

    public int getMerchantWeiId() {
        return merchantWeiId;
    }

    public String getParentAgentName() {
        return parentAgentName;
    }

    public String getParentAgentWeiId() {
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

    public int getWeiId() {
        return weiId;
    }

    public String getWeiPicture() {
        return weiPicture;
    }
}
