/*
 * Holds a promotion link and an int flag; nothing here enforces the login rule, it only stores the
 * flag.
 */
package com.ixnotia.mobile.model;

/**
 * 推广消息；isloginNeed 1 表示打开链接前需要登录
 */
public class PromotionMsg {

    private String url;
    private int isloginNeed;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsloginNeed() {
        return isloginNeed;
    }

    public void setIsloginNeed(int isloginNeed) {
        this.isloginNeed = isloginNeed;
    }
}
