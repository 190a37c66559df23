/*
 * Pairs a company's wei id (a long) with its name as a plain bean; the id is 0 and the name null
 * until set.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class PlatformSupplierKV {
    private long companyWeiid;
    private String companyName;

    public long getCompanyWeiid() {
        return companyWeiid;
    }

    public void setCompanyWeiid(long companyWeiid) {
        this.companyWeiid = companyWeiid;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
