/*
 * The form contents sent when creating or changing a child account, either a staff account or a
 * sub-merchant. All fields are strings, including the ids and the area. It holds data only.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

/**
 * 新建或修改子账号（员工账号、子商户）时提交的内容；location 为最末一级地区的编码
 */
public class ChildAccountEditModel {

    private String accountId;
    private String linkName;
    private String companyName;
    private String phone;
    private String address;
    /**
     * A single area code, unlike the nested Location chain in ChildAccountDetailModel. Filling it
     * from that chain means taking the deepest level's areaId.
     */
    private String location;
    /**
     * Kept as a plain string in memory with no transformation here.
     */
    private String password;
    private String department;
    /**
     * Held as a string here, while other models carry merchant ids as long. Converting between the
     * two is up to the caller.
     */
    private String merchantWeiId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getMerchantWeiId() {
        return merchantWeiId;
    }

    public void setMerchantWeiId(String merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }
}
