/*
 * Plain bean pairing a recommended shop's int id, weiID, with its name, weiName.
 */
package com.ixnotia.mobile.model;

/**
 * 推荐关注的微店
 */
public class WeiShopTag {

    private int weiID;
    private String weiName;

    public int getWeiID() {
        return weiID;
    }

    public void setWeiID(int weiID) {
        this.weiID = weiID;
    }

    public String getWeiName() {
        return weiName;
    }

    public void setWeiName(String weiName) {
        this.weiName = weiName;
    }
}
