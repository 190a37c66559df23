/*
 * Holds one customer's fields, which CustomerListFragment shows and uses to open a profile, chat,
 * store or web page.
 */
package com.ixnotia.mobile.ui.rebate.model;

public class MyCustomerModel {
    public int userId;
    public String userName;
    public String userImg;
    public int status;
    public String statusText;
    public String companyName;
    public String companyImg;
    public String signature;
    public int identityType;
}
