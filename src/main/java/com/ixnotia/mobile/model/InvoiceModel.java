/*
 * Holds invoice details as six strings with plain getters and setters: type, company name,
 * billOrder, contact person, phone and detailed address.
 */
package com.ixnotia.mobile.model;

/**
 * 发票信息；type "1" 为公司发票
 */
public class InvoiceModel {

    /**
     * A string, so the company case must be matched as the text "1"; null or any other value means
     * it is not that case.
     */
    private String type;
    /**
     * Not cleared or checked against type here; it may be set whatever type holds.
     */
    private String companyName;
    private String billOrder;
    private String linkMan;
    private String phone;
    private String addrDetail;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBillOrder() {
        return billOrder;
    }

    public void setBillOrder(String billOrder) {
        this.billOrder = billOrder;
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

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }
}
