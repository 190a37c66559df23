/*
 * Holds one line of an order to submit: a product number, a count and two property strings for its
 * specification.
 */
package com.ixnotia.mobile.model;

/**
 * 下单时提交的一件商品及其规格
 */
public class PostGoodsItem {

    private int proNum;
    /**
     * No lower bound is enforced; a count of 0 or less is stored as given.
     */
    private int count;
    private String property1;
    private String property2;

    public int getProNum() {
        return proNum;
    }

    public void setProNum(int proNum) {
        this.proNum = proNum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getProperty1() {
        return property1;
    }

    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public String getProperty2() {
        return property2;
    }

    public void setProperty2(String property2) {
        this.property2 = property2;
    }
}
