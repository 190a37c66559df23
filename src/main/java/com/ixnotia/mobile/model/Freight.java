/*
 * Holds a freight template's string ID and name; as text it shows only the name.
 */
package com.ixnotia.mobile.model;

/**
 * 运费模板
 */
public class Freight {

    private String freightID;
    private String freightName;

    public String getFreightID() {
        return freightID;
    }

    public void setFreightID(String freightID) {
        this.freightID = freightID;
    }

    public String getFreightName() {
        return freightName;
    }

    public void setFreightName(String freightName) {
        this.freightName = freightName;
    }

    @Override
    public String toString() {
        // Returns null, not an empty string, when no name has been set.
        return freightName;
    }
}
