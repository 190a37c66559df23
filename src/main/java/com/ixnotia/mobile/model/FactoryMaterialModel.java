/*
 * Holds the values submitted for a factory's entry: the company, its industry and business
 * content, the province, city and district as Strings, the principal's phone and QQ, the verifier
 * and an image source. Unlike AddMraketModel, the regions here are text, not long codes, and the
 * object is not Serializable.
 */
package com.ixnotia.mobile.model;

/**
 * 工厂入驻提交的资料
 */
public class FactoryMaterialModel {

    private String companyName;
    /**
     * The field and its getter and setter are spelled industy; any JSON key matching this field
     * uses the same spelling.
     */
    private String industy;
    private String shopBusContent;
    private String province;
    private String city;
    private String district;
    private String principal;
    private String phone;
    private String qq;
    /**
     * Plain text naming the verifier, sent along with the rest of the form.
     */
    private String verifier;
    /**
     * One String, so a single image reference is submitted.
     */
    private String imgSrc;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getIndusty() {
        return industy;
    }

    public void setIndusty(String industy) {
        this.industy = industy;
    }

    public String getShopBusContent() {
        return shopBusContent;
    }

    public void setShopBusContent(String shopBusContent) {
        this.shopBusContent = shopBusContent;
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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getVerifier() {
        return verifier;
    }

    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }
}
