/*
 * Plain bean describing one new downstream client for display. It holds the shop id text, shop
 * name, province and relation text, logo, a creation time string, and the title, subtitle and
 * picture of that client's newest message. Each field has a getter and a setter, and no method
 * does more than read or write its field.
 */
package com.ixnotia.mobile.model;

/**
 * 新客户（下线）
 */
public class UnderingClientInfo {

    private String weiNo;
    private String shopName;
    private String province;
    private String relation;
    private String logo;
    /**
     * createTime stays as the text received; nothing here parses or formats it.
     */
    private String createTime;
    /**
     * The three newMsg fields describe one latest message. Each is set on its own and stays null
     * until set.
     */
    private String newMsgTitle;
    private String newMsgSubTitle;
    private String newMsgPic;

    public String getWeiNo() {
        return weiNo;
    }

    public void setWeiNo(String weiNo) {
        this.weiNo = weiNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNewMsgTitle() {
        return newMsgTitle;
    }

    public void setNewMsgTitle(String newMsgTitle) {
        this.newMsgTitle = newMsgTitle;
    }

    public String getNewMsgSubTitle() {
        return newMsgSubTitle;
    }

    public void setNewMsgSubTitle(String newMsgSubTitle) {
        this.newMsgSubTitle = newMsgSubTitle;
    }

    public String getNewMsgPic() {
        return newMsgPic;
    }

    public void setNewMsgPic(String newMsgPic) {
        this.newMsgPic = newMsgPic;
    }
}
