/*
 * Full details of one child account for the channel-management screens. It holds contact fields, a
 * nested Location chain for the area, the verifier, the platform id, product counts, the review
 * status and a rejection reason. The nested Location is a linked chain in which each level points
 * to the next finer one through area. Walking it from the top gives province, then city, then
 * district, ending where area is null.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

/**
 * 子商户（子账号）详情；status 2 已通过，4 未通过
 */
public class ChildAccountDetailModel {

    private String accountId;
    private String supplierName;
    private String linkName;
    private String phone;
    private String address;
    /**
     * The top node of the area chain. Its area leads to the city, and that node's area leads to
     * the district.
     */
    private Location location;
    private String verifyName;
    /**
     * The verifier's id is an int here, while platformId is a long. These widths bound the values
     * each field can hold.
     */
    private int verifyWeiId;
    private long platformId;
    /**
     * Total products and products awaiting review, each defaulting to 0 when absent.
     */
    private int totalProduct;
    private int waitAuditProduct;
    /**
     * Holds the review state. No other values are mapped in this class.
     */
    private int status;
    /**
     * The reason text for a rejection. It is expected to be meaningful only alongside the rejected
     * status.
     */
    private String noPassReason;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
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

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getVerifyName() {
        return verifyName;
    }

    public void setVerifyName(String verifyName) {
        this.verifyName = verifyName;
    }

    public int getVerifyWeiId() {
        return verifyWeiId;
    }

    public void setVerifyWeiId(int verifyWeiId) {
        this.verifyWeiId = verifyWeiId;
    }

    public long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(long platformId) {
        this.platformId = platformId;
    }

    public int getTotalProduct() {
        return totalProduct;
    }

    public void setTotalProduct(int totalProduct) {
        this.totalProduct = totalProduct;
    }

    public int getWaitAuditProduct() {
        return waitAuditProduct;
    }

    public void setWaitAuditProduct(int waitAuditProduct) {
        this.waitAuditProduct = waitAuditProduct;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNoPassReason() {
        return noPassReason;
    }

    public void setNoPassReason(String noPassReason) {
        this.noPassReason = noPassReason;
    }

    /**
     * 所在地区：省，area 为下一级（市，再下一级为区）
     */
    public static class Location {
        /**
         * The id and name of this level. Both can be null if the server leaves them out.
         */
        private String areaId;
        private String areaName;
        /**
         * The next, finer level. It is null at the deepest level, which ends the walk.
         */
        private Location area;

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public Location getArea() {
            return area;
        }

        public void setArea(Location area) {
            this.area = area;
        }
    }
}
