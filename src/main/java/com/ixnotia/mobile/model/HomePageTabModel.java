/*
 * Names one home page tab by type id and label; Java serialization can carry it whole.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class HomePageTabModel implements Serializable{
    public String name;
    public int typeId;

    public HomePageTabModel(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }
}
