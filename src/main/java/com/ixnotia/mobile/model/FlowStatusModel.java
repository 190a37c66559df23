/*
 * Serializable holder with the same fields as FlowStatus, but the fields are package-private and
 * advisorUserInfo has no setter.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

// 状态的数据展示实体类
public class FlowStatusModel implements Serializable {
    int flowid;
    int flowStatu;
    int state;
    int  type;
    ExamineUserInfo userinfo;
    /**
     * Public and getter-only, so code outside the package sets it by assigning the field directly;
     * it stays null until then.
     */
    public ExamineUserInfo advisorUserInfo;
    public ExamineUserInfo getAdvisorUserInfo() {
        return advisorUserInfo;
    }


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
}
