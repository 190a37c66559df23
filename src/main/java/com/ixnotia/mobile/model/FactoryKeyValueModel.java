/*
 * Public-field pair of a display name and an ids string, used for the industy and district lists.
 */
package com.ixnotia.mobile.model;

public class FactoryKeyValueModel {
    public String name;
    public String ids;
}
