/*
 * Holds just the text name of one attribute value.
 */
package com.ixnotia.mobile.model;

/**
 * 销售属性的一个取值
 */
public class SaleAttrValueModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
