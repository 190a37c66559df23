/*
 * Plain mutable holder for one merchant-investment demand. Its seven private fields are read and
 * written only through the matching getters and setters, with no checks or logic. Unset fields
 * keep Java's defaults.
 */
package com.ixnotia.mobile.ui.productmanage.model;

/**
 * 招商需求
 */
public class MerchantInvestmentDemandModel {

    private int demandId;
    private String demandName;
    private String img;
    private String areaStr;
    /**
     * agentCount and storeCount start at 0, so an unset count reads the same as a real zero.
     */
    private int agentCount;
    private int storeCount;
    /**
     * status is a bare int; no value of it is named or checked in this type.
     */
    private int status;

    public int getDemandId() {
        return demandId;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
    }

    public String getDemandName() {
        return demandName;
    }

    public void setDemandName(String demandName) {
        this.demandName = demandName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAreaStr() {
        return areaStr;
    }

    public void setAreaStr(String areaStr) {
        this.areaStr = areaStr;
    }

    public int getAgentCount() {
        return agentCount;
    }

    public void setAgentCount(int agentCount) {
        this.agentCount = agentCount;
    }

    public int getStoreCount() {
        return storeCount;
    }

    public void setStoreCount(int storeCount) {
        this.storeCount = storeCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
