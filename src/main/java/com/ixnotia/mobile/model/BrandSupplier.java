/*
 * Serializable bean for one brand's supplier: the brand id and name, an int weiid, a logo string,
 * the province and city names, the company name and the isOts flag.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 品牌供应商；isOts 1 表示已共享
 */
public class BrandSupplier implements Serializable {

    private int brandId;
    private String brandName;
    /**
     * Kept as an int alongside brandId; it is a separate number from the brand's own id.
     */
    private int weiid;
    private String logo;
    private String province;
    private String city;
    private String companyName;
    /**
     * An int, 0 when the key is absent, which reads as not shared.
     */
    private int isOts;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getWeiid() {
        return weiid;
    }

    public void setWeiid(int weiid) {
        this.weiid = weiid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getIsOts() {
        return isOts;
    }

    public void setIsOts(int isOts) {
        this.isOts = isOts;
    }
}
