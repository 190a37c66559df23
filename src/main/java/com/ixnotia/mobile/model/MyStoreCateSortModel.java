/*
 * Pairs a category sid with its sort value; nothing here checks that sort values are unique or in
 * range.
 */
package com.ixnotia.mobile.model;

/**
 * 分类排序提交项
 */
public class MyStoreCateSortModel {

    private int sid;
    private int sort;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
