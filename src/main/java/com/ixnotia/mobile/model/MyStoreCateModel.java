/*
 * Holds one category of the shop's goods with plain getters and setters; it is Serializable, so
 * every field must stay a primitive or a serializable type.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 小店的商品分类
 */
public class MyStoreCateModel implements Serializable {

    private int sid;
    private String sname;
    private String name;
    private int count;
    /**
     * A long, unlike the int count beside it; the two are independent values and nothing here
     * derives one from the other.
     */
    private long allCountcanUp;
    private String wapUrl;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getAllCountcanUp() {
        return allCountcanUp;
    }

    public void setAllCountcanUp(long allCountcanUp) {
        this.allCountcanUp = allCountcanUp;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }
}
