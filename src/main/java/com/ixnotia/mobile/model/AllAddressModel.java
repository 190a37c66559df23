/*
 * Serializable region row. The rows form a tree because each parent holds the code of the row
 * above. parent and level have getters but no setters; they are public fields and are set directly
 * or by deserialization.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 地区（省、市、区、街道）；code 为 -1 时表示“全部”，parent 为上级地区的 code，level 1 为国家，2 为省，3 为市，4 为区
 */
public class AllAddressModel implements Serializable {

    public long code;
    public String name;
    public long parent;
    public int level;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }
}
