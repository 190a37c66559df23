/*
 * Pairs an int tag ID with a tag name; they default to 0 and null until set.
 */
package com.ixnotia.mobile.model;

/**
 * 推荐标签
 */
public class RecommendTag {

    private int tagID;
    private String tagName;

    public int getTagID() {
        return tagID;
    }

    public void setTagID(int tagID) {
        this.tagID = tagID;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
