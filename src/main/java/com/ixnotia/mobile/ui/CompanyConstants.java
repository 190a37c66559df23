package com.ixnotia.mobile.ui;

/**
 * Extras of the company (shop / supplier) detail screen.
 */
public class CompanyConstants {

    /** A Bundle made by ModelConvertUtility.convert. */
    public static final String COMPANY_EXTRA = "company";
}
