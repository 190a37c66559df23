/*
 * Serializable bean for one class of shops: its id and name, the isOts flag, a weiName string and
 * two counts.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 分类店铺信息
 */
public class ClassifictionEx implements Serializable {

    private int classId;
    private String name;
    /**
     * The same int flag style as BrandSupplier.isOts; it is 0 when the key is absent.
     */
    private int isOts;
    private String weiName;
    /**
     * otsCount and productCount are plain ints, so large totals are limited to int range and a
     * missing count reads as 0.
     */
    private int otsCount;
    private int productCount;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsOts() {
        return isOts;
    }

    public void setIsOts(int isOts) {
        this.isOts = isOts;
    }

    public String getWeiName() {
        return weiName;
    }

    public void setWeiName(String weiName) {
        this.weiName = weiName;
    }

    public int getOtsCount() {
        return otsCount;
    }

    public void setOtsCount(int otsCount) {
        this.otsCount = otsCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }
}
