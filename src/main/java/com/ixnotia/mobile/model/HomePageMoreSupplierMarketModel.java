/*
 * Carries one supplier market entry for the home page, adding business and area text, ids, region
 * codes, creation time, an image and a verifier count to MoreSupplierMarketModel. Each field has a
 * plain getter and setter with no checks. The province and city codes are ints while districtCode
 * is a String, so the three are not compared or parsed the same way.
 */
package com.ixnotia.mobile.model;

public class HomePageMoreSupplierMarketModel extends MoreSupplierMarketModel {
    private String bussnessContent;
    private String areaContent;
    private int bmId;
    private int cityCode;
    /**
     * Kept as the raw string it is given; no date parsing happens here.
     */
    private String createTime;
    private String districtCode;
    private String marketImg;
    private int provinceCode;
    /**
     * Held as an int here, while MarketDynamicsModel, which shares the same parent, keeps its
     * verifierCount as a String.
     */
    private int verifierCount;

    public String getBussnessContent() {
        return bussnessContent;
    }

    public void setBussnessContent(String bussnessContent) {
        this.bussnessContent = bussnessContent;
    }

    public String getAreaContent() {
        return areaContent;
    }

    public void setAreaContent(String areaContent) {
        this.areaContent = areaContent;
    }

    public int getBmId() {
        return bmId;
    }

    public void setBmId(int bmId) {
        this.bmId = bmId;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getMarketImg() {
        return marketImg;
    }

    public void setMarketImg(String marketImg) {
        this.marketImg = marketImg;
    }

    public int getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(int provinceCode) {
        this.provinceCode = provinceCode;
    }


    public int getVerifierCount() {
        return verifierCount;
    }

    public void setVerifierCount(int verifierCount) {
        this.verifierCount = verifierCount;
    }
}
