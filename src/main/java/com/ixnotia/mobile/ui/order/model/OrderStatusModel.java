/*
 * Plain holder for one order status: the status code, a flag for hiding the receiver's details,
 * the prompt messages and the operations allowed in that status. The array setters and getters
 * store and return the same references, so callers share the arrays.
 */
package com.ixnotia.mobile.ui.order.model;

/**
 * 订单状态对应的提示文字、可做的操作以及是否隐藏收货人信息
 */
public class OrderStatusModel {

    private int status;
    /**
     * Defaults to false until set, and is read back through getHidePersonInfo.
     */
    private boolean hidePersonInfo;
    private String[] messages;
    private OperateEnum[] operate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHidePersonInfo(boolean hidePersonInfo) {
        this.hidePersonInfo = hidePersonInfo;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    public OperateEnum[] getOperate() {
        return operate;
    }

    public void setOperate(OperateEnum[] operate) {
        this.operate = operate;
    }

    public boolean getHidePersonInfo() {
        return hidePersonInfo;
    }
}
