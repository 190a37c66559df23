/*
 * Represents one domestic shipping-fee template row for display: a freight name and id, whether it
 * is a system template, and whether it is selected.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * @category 国内运费模板实体(页面展示)
 * @description 国内运费模板实体
 */
public class DomesticFeeTemplateModel implements Serializable {
    /**
     * Implements Serializable with a fixed serialVersionUID, so incompatible changes to field
     * types make previously serialized instances fail to read.
     */
    private static final long serialVersionUID = 1L;
    private int isCustomTemplate;   //是否系统模板(是否不可编辑（系统统一）)

    private int isSelect;           //是否选中 0：未选中，1：选中

    private String freightName;     //快递名称

    private int freightID;

    public int getIsCustomTemplate() {
        return isCustomTemplate;
    }

    public void setIsCustomTemplate(int isCustomTemplate) {
        this.isCustomTemplate = isCustomTemplate;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public String getFreightName() {
        return freightName;
    }

    public void setFreightName(String freightName) {
        this.freightName = freightName;
    }

    public int getFreightID() {
        return freightID;
    }

    public void setFreightID(int freightID) {
        this.freightID = freightID;
    }
}
