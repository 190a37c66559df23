/*
 * Carries a supplier application's details in public fields, so code can read them directly or
 * through the getters. Only idno and bussnessno have setters, but every field is public and
 * writable. Apart from the plain getters, getAllAddress joins the province, city and district
 * names into one display string.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 供应商（入驻申请）详情；带 Large 的是大图地址。province、city、district 为地区编码
 */
public class SupplierDetailModel implements Serializable {

    public int weiid;
    public String linkman;
    public String phone;
    public String shopname;
    public String area;
    /**
     * Region codes are longs, and their readable names sit beside them in provinceName, cityName
     * and districtName. getAllAddress uses only the names and never the codes.
     */
    public long province;
    public String provinceName;
    public long city;
    public String cityName;
    public long district;
    public String districtName;
    public String addrdetail;
    public long market;
    public String marketname;
    public int marketStatu;
    public int marketManager;
    public String marketimage;
    public int zoneId;
    public String shopposition;
    public String shoppic;
    public String shoppicLarge;
    public String shopcontent;
    public String buscontent;
    public String verimage;
    public String verimageLarge;
    public int intype;
    public String idno;
    public String idcardpic;
    public String idcardpicLarge;
    public String facepic;
    public String facepicLarge;
    public String bussnesstyp;
    public long bussness;
    public String bussnessno;
    public String bussnesspic;
    public String bussnesspicLarge;

    public int getWeiid() {
        return weiid;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getPhone() {
        return phone;
    }

    public String getShopname() {
        return shopname;
    }

    public String getArea() {
        return area;
    }

    public String getAddrdetail() {
        return addrdetail;
    }

    public String getMarketname() {
        return marketname;
    }

    public int getMarketStatu() {
        return marketStatu;
    }

    public int getMarketManager() {
        return marketManager;
    }

    public String getShoppic() {
        return shoppic;
    }

    public String getShoppicLarge() {
        return shoppicLarge;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getIdcardpic() {
        return idcardpic;
    }

    public String getIdcardpicLarge() {
        return idcardpicLarge;
    }

    public String getFacepic() {
        return facepic;
    }

    public String getFacepicLarge() {
        return facepicLarge;
    }

    public String getBussnessno() {
        return bussnessno;
    }

    public void setBussnessno(String bussnessno) {
        this.bussnessno = bussnessno;
    }

    public String getBussnesspic() {
        return bussnesspic;
    }

    public String getBussnesspicLarge() {
        return bussnesspicLarge;
    }

    /**
     * 省市区连成的地址，如 "A B C"；没有区时为 "A B"，没有省时为 null。
     */
    public String getAllAddress() {
        // A missing province name makes the whole result null, whatever the city and district
        // names hold.
        if (provinceName == null) {
            return null;
        }
        // The char ' ' is appended as a space because the left operand is already a String. For
        // example, "P", "C" and "D" give "P C D".
        return districtName != null ? provinceName + ' ' + cityName + ' '
                + districtName : provinceName + ' ' + cityName;
    }
}
