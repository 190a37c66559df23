/*
 * A tree of agent areas in which each node holds its id, its name and its child areas of the same
 * type. It implements Serializable, so a whole tree can be put into an Intent or Bundle.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

import java.io.Serializable;
import java.util.List;

/**
 * 代理地区：一级地区及其下级地区
 */
public class AreasModel implements Serializable {

    private String areaId;
    private String areaName;
    /**
     * Child areas, nested recursively. A leaf has a null or empty list. The list implementation
     * must itself be serializable for the tree to serialize.
     */
    private List<AreasModel> areas;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<AreasModel> getAreas() {
        return areas;
    }

    public void setAreas(List<AreasModel> areas) {
        this.areas = areas;
    }
}
