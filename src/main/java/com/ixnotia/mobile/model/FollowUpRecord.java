/*
 * Plain record of one follow-up entry: applyId, flogId and weiId as ints, a creation time kept as
 * unparsed text, and a remark stored as remaks. The accessors only read and write their fields,
 * and nothing is validated.
 */
package com.ixnotia.mobile.model;

public class FollowUpRecord {
    private int applyId;
    private String createTime;
    private int flogId;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    public void setFlogId(int flogId) {
        this.flogId = flogId;
    }

    public void setWeiId(int weiId) {
        this.weiId = weiId;
    }

    public void setRemaks(String remaks) {
        this.remaks = remaks;
    }

    private int weiId;
    private String remaks;

    public String getCreateTime() {
        return createTime;
    }

    public int getApplyId() {
        return applyId;
    }

    public int getFlogId() {
        return flogId;
    }

    public int getWeiId() {
        return weiId;
    }

    public String getRemaks() {
        return remaks;
    }
}
