package com.ixnotia.mobile.ui.shopping.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 限时抢购的一场活动；state 1 进行中，其他为未开始
 */
public class SaleActivityModel {

    private int actId;
    private String title;
    private int state;
    private String serverTime;
    private String beginTime;
    private String endTime;

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 标签上显示的状态文字：state 1 为抢购中，其他为未开始（与商品列表的按钮一致）
     */
    @JSONField(serialize = false)
    public String getStateText() {
        return state == 1 ? "抢购中" : "未开始";
    }
}
