/*
 * Result of the user's own agent application. It holds the merchant id, a status, a rejection
 * reason, two per-area flags and the id of the follow-up verifier. With fastjson, the reason field
 * fills from either the statusReson key or the remarks key.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 我的代理申请结果
 */
public class MyAgentApplyResultModel {

    /**
     * The merchant id as a string, unlike followVerifier, which is a long.
     */
    private String merchantWeiId;
    private int status;
    /** 拒绝原因：审核时以 statusReson 发出，记在代理的 remarks 里 */
    @JSONField(alternateNames = {"remarks"})
    private String statusReson;
    /**
     * Kept as ints rather than booleans, so callers compare the number itself. Both read 0 when
     * absent.
     */
    private int currentAreaHasRecruitment;
    private int currentAreaHasAgent;
    /**
     * The id of the assigned verifier. It reads 0 when absent.
     */
    private long followVerifier;

    public String getMerchantWeiId() {
        return merchantWeiId;
    }

    public void setMerchantWeiId(String merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusReson() {
        return statusReson;
    }

    public void setStatusReson(String statusReson) {
        this.statusReson = statusReson;
    }

    public int getCurrentAreaHasRecruitment() {
        return currentAreaHasRecruitment;
    }

    public void setCurrentAreaHasRecruitment(int currentAreaHasRecruitment) {
        this.currentAreaHasRecruitment = currentAreaHasRecruitment;
    }

    public int getCurrentAreaHasAgent() {
        return currentAreaHasAgent;
    }

    public void setCurrentAreaHasAgent(int currentAreaHasAgent) {
        this.currentAreaHasAgent = currentAreaHasAgent;
    }

    public long getFollowVerifier() {
        return followVerifier;
    }

    public void setFollowVerifier(long followVerifier) {
        this.followVerifier = followVerifier;
    }
}
