package com.ixnotia.mobile.ui.circle.model;

/**
 * 好友申请；state 0 待处理，1 已同意
 */
public class FriendRequestModel {

    private int weiNo;
    private String shopName;
    private String shopPicture;
    private String requestExtra;
    private String requestTime;
    private String requestCode;
    private int state;

    public int getWeiNo() {
        return weiNo;
    }

    public void setWeiNo(int weiNo) {
        this.weiNo = weiNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopPicture() {
        return shopPicture;
    }

    public void setShopPicture(String shopPicture) {
        this.shopPicture = shopPicture;
    }

    public String getRequestExtra() {
        return requestExtra;
    }

    public void setRequestExtra(String requestExtra) {
        this.requestExtra = requestExtra;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
