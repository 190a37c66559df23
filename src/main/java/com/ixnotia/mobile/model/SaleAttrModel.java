/*
 * Pairs an attribute name with its values as an ArrayList, which stays null until set, so callers
 * must check it before iterating.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售属性（如颜色、尺码）及其取值
 */
public class SaleAttrModel {

    private String name;
    private ArrayList<SaleAttrValueModel> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SaleAttrValueModel> getList() {
        return list;
    }

    public void setList(ArrayList<SaleAttrValueModel> list) {
        this.list = list;
    }
}
