/*
 * Holds the data of one agent application as a mutable bean: an agent id, contact text, a
 * development id and three lists. Each field is written and read through plain accessors. No
 * setter checks or copies its argument, so fields left unset stay at 0 or null.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

import java.util.List;

public class ApplyAgentModel {
    private int agentId;
    private String linkname;
    private String phone;
    private String address;
    private String intro;
    private long developmentWeiId;
    /**
     * The three list setters store the caller's own list reference, so later changes the caller
     * makes to that list show up here too. Each list is null until its setter runs.
     */
    private List<String> imgs;
    private List<Long> agentAreas;
    private List<Integer> demandIds;

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setDevelopmentWeiId(long developmentWeiId) {
        this.developmentWeiId = developmentWeiId;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setAgentAreas(List<Long> agentAreas) {
        this.agentAreas = agentAreas;
    }

    public void setDemandIds(List<Integer> demandIds) {
        this.demandIds = demandIds;
    }

    public String getLinkname() {
        return linkname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getIntro() {
        return intro;
    }

    public long getDevelopmentWeiId() {
        return developmentWeiId;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<Long> getAgentAreas() {
        return agentAreas;
    }

    public List<Integer> getDemandIds() {
        return demandIds;
    }

}
