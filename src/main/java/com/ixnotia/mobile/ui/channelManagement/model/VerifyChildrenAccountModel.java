/*
 * Bundles the outcome of verifying one child account: the account id, a pass flag, a reason text
 * and a password, all set and read through plain accessors.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class VerifyChildrenAccountModel {
    private String accountId;
    /**
     * An int rather than a boolean, so its meaning rests on the values the code that fills it
     * uses; it starts at 0.
     */
    private int isPass;
    private String notPassReson;
    private String password;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getIsPass() {
        return isPass;
    }

    public void setIsPass(int isPass) {
        this.isPass = isPass;
    }

    public String getNotPassReson() {
        return notPassReson;
    }

    public void setNotPassReson(String notPassReson) {
        this.notPassReson = notPassReson;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
