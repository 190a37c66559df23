package com.ixnotia.mobile.ui.channelManagement.model;

/**
 * 状态筛选项；下拉框里显示 statusName
 */
public class StatusSpinnerModel {

    private int status;
    private String statusName;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    @Override
    public String toString() {
        return statusName;
    }
}
