/*
 * One row of the child-account list: its id, display name, department and status code.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

/**
 * 子账号列表项
 */
public class ChildAccountListModel {

    private String accountId;
    private String accountName;
    private String department;
    /**
     * A raw int. This class maps no status values to meanings.
     */
    private int status;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
