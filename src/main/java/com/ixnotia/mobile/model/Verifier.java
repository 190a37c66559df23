/*
 * Plain bean for a verifier's profile. It holds an int weino, the shop and contact names, phone,
 * area, market, shop position, detailed address and id card number. It also holds the face and id
 * card pictures, each in a normal and a large form. Every field has a getter and a setter, and
 * none of them check or change the value.
 */
package com.ixnotia.mobile.model;

/**
 * 认证员信息
 */
public class Verifier {

    private int weino;
    private String shopName;
    private String linkMan;
    private String phone;
    private String area;
    /**
     * market is plain text here, unlike the long code and separate marketname that
     * SupplierDetailModel keeps.
     */
    private String market;
    private String shopPosition;
    private String addrDetail;
    private String idCard;
    /**
     * The pictures come in pairs, facePic with facepicLarge and idcardPic with idcardpicLarge.
     * Within each pair the field names differ in case, so use the exact accessor names.
     */
    private String facePic;
    private String idcardPic;
    private String facepicLarge;
    private String idcardpicLarge;

    public int getWeino() {
        return weino;
    }

    public void setWeino(int weino) {
        this.weino = weino;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getShopPosition() {
        return shopPosition;
    }

    public void setShopPosition(String shopPosition) {
        this.shopPosition = shopPosition;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getFacePic() {
        return facePic;
    }

    public void setFacePic(String facePic) {
        this.facePic = facePic;
    }

    public String getIdcardPic() {
        return idcardPic;
    }

    public void setIdcardPic(String idcardPic) {
        this.idcardPic = idcardPic;
    }

    public String getFacepicLarge() {
        return facepicLarge;
    }

    public void setFacepicLarge(String facepicLarge) {
        this.facepicLarge = facepicLarge;
    }

    public String getIdcardpicLarge() {
        return idcardpicLarge;
    }

    public void setIdcardpicLarge(String idcardpicLarge) {
        this.idcardpicLarge = idcardpicLarge;
    }
}
