/*
 * Public-field record of one step, with date, details and gysStatus all kept as strings.
 */
package com.ixnotia.mobile.model;

public class FactoryStepInModel  {
    public String date;
    public String details;
    public String gysStatus;
}
