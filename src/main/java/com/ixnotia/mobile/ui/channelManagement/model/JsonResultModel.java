/*
 * Result of a channel operation. It carries a result code, the id of any agent created, and the id
 * of any order waiting for payment.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

/**
 * 渠道操作的结果：result 11/12/13 为审核结果码，agentId、orderId 为生成的代理和待付订单
 */
public class JsonResultModel {

    private int result;
    private int agentId;
    /**
     * The order id is a string, while the agent id is an int, which reads 0 when absent.
     */
    private String orderId;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
