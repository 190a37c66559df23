package com.ixnotia.mobile.constant;

/**
 * Same constants as com.ixnotia.mobile.api.ApiConstants, under the name some screens import.
 */
public class ApiConstants extends com.ixnotia.mobile.api.ApiConstants {
}
