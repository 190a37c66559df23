/*
 * Describes one shop product category that may hold child categories of the same type, so
 * categories form a tree through childClass. It is Serializable, so a category can be passed
 * whole, children included, wherever Java serialization is used.
 */
package com.ixnotia.mobile.ui.productmanage.model;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺的商品分类，可有下级分类
 */
public class ShopCategory implements Serializable {

    /**
     * classId and productCount are boxed Integers, so they can be null when unset, and unboxing
     * them without a check would throw.
     */
    private Integer classId;
    private String className;
    private Integer productCount;
    /**
     * Left null until set, so a leaf category may have a null list rather than an empty one.
     */
    private List<ShopCategory> childClass;

    public Integer getClassId() {
        return classId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Integer getProductCount() {
        return productCount;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }

    public List<ShopCategory> getChildClass() {
        return childClass;
    }

    public void setChildClass(List<ShopCategory> childClass) {
        this.childClass = childClass;
    }
}
