/*
 * Serializable carrier of one flow record: a flow id, the int codes flowStatu, state and type, and
 * two ExamineUserInfo references for the user and the advisor. The accessors only read and write
 * their fields, with no checks. advisorUserInfo is also public, so callers can read or replace it
 * without the accessors.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class FlowStatus implements Serializable {
    public ExamineUserInfo getAdvisorUserInfo() {
        return advisorUserInfo;
    }

    public void setAdvisorUserInfo(ExamineUserInfo advisorUserInfo) {
        this.advisorUserInfo = advisorUserInfo;
    }

    public ExamineUserInfo advisorUserInfo;
    private int flowid;

    public int getFlowid() {
        return flowid;
    }

    public void setFlowid(int flowid) {
        this.flowid = flowid;
    }

    public int getFlowStatu() {
        return flowStatu;
    }

    public void setFlowStatu(int flowStatu) {
        this.flowStatu = flowStatu;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ExamineUserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(ExamineUserInfo userinfo) {
        this.userinfo = userinfo;
    }

    private int flowStatu;
    private int state;
    private int type;
    private ExamineUserInfo userinfo;


}
