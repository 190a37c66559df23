/*
 * Holds one category record as plain fields, each with a setter and a getter, and does no
 * validation or derivation. Every int field reads 0 and the name and child list read null until
 * they are set. A caller reading a partly filled record therefore sees those defaults, not an
 * error.
 */
package com.ixnotia.mobile.ui.shareprefecture.model;

import java.util.List;

public class ClassModel {

    private int classId;
    private String className;
    private int weiid;
    private int state;
    private int sort;
    private int level;
    private int paretId;
    private int productCount;

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setWeiid(int weiid) {
        this.weiid = weiid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParetId(int paretId) {
        this.paretId = paretId;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    /**
     * Keeps the reference it is given, so later changes the caller makes to that list show through
     * getChildClass. Because of the wildcard element type, readers must cast each element.
     */
    public void setChildClass(List<?> childClass) {
        this.childClass = childClass;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getWeiid() {
        return weiid;
    }

    public int getState() {
        return state;
    }

    public int getSort() {
        return sort;
    }

    public int getLevel() {
        return level;
    }

    public int getParetId() {
        return paretId;
    }

    public int getProductCount() {
        return productCount;
    }

    public List<?> getChildClass() {
        return childClass;
    }

    /**
     * Declared after the accessors, which has no effect on initialization; it stays null unless
     * setChildClass is called.
     */
    private List<?> childClass;
}
