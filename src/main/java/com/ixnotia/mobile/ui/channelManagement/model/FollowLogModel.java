/*
 * Mutable bean for one follow log entry: its own id, the id of the apply it belongs to, a wei id,
 * remark text and a creation time, each with a plain getter and setter.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class FollowLogModel {

    private int flogId;
    private int applyId;
    private long weiId;
    private String remaks;
    /**
     * createTime is kept as a String, so any ordering or date arithmetic has to parse it first.
     */
    private String createTime;

    public int getFlogId() {
        return flogId;
    }

    public void setFlogId(int flogId) {
        this.flogId = flogId;
    }

    public int getApplyId() {
        return applyId;
    }

    public void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    public long getWeiId() {
        return weiId;
    }

    public void setWeiId(long weiId) {
        this.weiId = weiId;
    }

    public String getRemaks() {
        return remaks;
    }

    public void setRemaks(String remaks) {
        this.remaks = remaks;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
