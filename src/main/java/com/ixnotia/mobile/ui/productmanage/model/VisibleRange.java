/*
 * Holds seven int visibility settings for a product group, each exposed only through a plain
 * getter and setter pair. No setter checks its argument, so any int is stored as given, and a
 * field that is never set reads as 0, the Java default for an int field.
 */
package com.ixnotia.mobile.ui.productmanage.model;

/**
 * 商品分组可见范围
 */

public class VisibleRange {
    /**
     * The fields are independent: setting one never changes another, and no combined value is
     * derived from them here.
     */
    private int agentsVisible;
    private int otherAgentsVisible;
    private int dlFullyOpen;
    private int ldAgentsVisible;
    private int shopVisible;
    private int otherShopVisible;
    private int ldFullyOpen;

    public void setAgentsVisible(int agentsVisible) {
        this.agentsVisible = agentsVisible;
    }

    public void setOtherAgentsVisible(int otherAgentsVisible) {
        this.otherAgentsVisible = otherAgentsVisible;
    }

    public void setDlFullyOpen(int dlFullyOpen) {
        this.dlFullyOpen = dlFullyOpen;
    }

    public void setLdAgentsVisible(int ldAgentsVisible) {
        this.ldAgentsVisible = ldAgentsVisible;
    }

    public void setShopVisible(int shopVisible) {
        this.shopVisible = shopVisible;
    }

    public void setOtherShopVisible(int otherShopVisible) {
        this.otherShopVisible = otherShopVisible;
    }

    public void setLdFullyOpen(int ldFullyOpen) {
        this.ldFullyOpen = ldFullyOpen;
    }

    public int getAgentsVisible() {
        return agentsVisible;
    }

    public int getOtherAgentsVisible() {
        return otherAgentsVisible;
    }

    public int getDlFullyOpen() {
        return dlFullyOpen;
    }

    public int getLdAgentsVisible() {
        return ldAgentsVisible;
    }

    public int getShopVisible() {
        return shopVisible;
    }

    public int getOtherShopVisible() {
        return otherShopVisible;
    }

    public int getLdFullyOpen() {
        return ldFullyOpen;
    }
}
