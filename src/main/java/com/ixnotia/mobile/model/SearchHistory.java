/*
 * Holds one saved search: an int id, an int search_type and the keyword text, with getters and
 * setters named after those fields.
 */
package com.ixnotia.mobile.model;

/**
 * 搜索历史
 */
public class SearchHistory {

    private int id;
    private int search_type;
    private String keyword;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSearch_type() {
        return search_type;
    }

    public void setSearch_type(int search_type) {
        this.search_type = search_type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
