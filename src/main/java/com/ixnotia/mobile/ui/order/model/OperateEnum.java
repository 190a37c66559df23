/*
 * Holds the display text and colors for order action buttons. Each constant stores a Chinese
 * label, a background color resource id and a text color resource id, assigned by the constructor
 * in that order. The setters change the shared enum constant itself, so any change is seen by
 * every later user of that constant for the life of the process.
 */
package com.ixnotia.mobile.ui.order.model;

import com.ixnotia.mobile.R;

public enum OperateEnum {
    /**
     * Arguments are (label, background color, text color); for example, CANCEL has a white
     * background with black text, and PAYMENT has a red background with white text.
     */
    PAYMENT("立即付款", R.color.red, R.color.white), CANCEL("取消订单",
            R.color.white, R.color.black), PRICECHANGED("价格修改", R.color.red,
            R.color.white), SENDGOODS("发货", R.color.state_green, R.color.white),
    APPLYREFUND("申请退款", R.color.state_green, R.color.white), CONFIRMRECEIPT(
            "确认收货", R.color.state_green, R.color.white), LOGISTICS("查看物流",
            R.color.white, R.color.found_text_color), CANCELREFUND("取消退款申请",
            R.color.state_green, R.color.white), APPLYCANCEL("申请退款退货",
            R.color.state_green, R.color.found_text_color), PAYMENTTAIL("支付尾款",
            R.color.red, R.color.white), PURCHASERPAYMENT("采购商已支付尾款",
            R.color.state_green, R.color.white), CONFIRMORDER("确认订单",
            R.color.state_green, R.color.white), REFUSE("拒绝订单", R.color.white,
            R.color.found_text_color), CONFIRMFINISH("收货放款", R.color.white,
            R.color.found_text_color), COMMENT("评价", R.color.state_green,
            R.color.white);

    private String value;
    private int bgColor;
    private int txtColor;

    private OperateEnum(String value, int bgColor, int txtColor) {
        this.value = value;
        this.bgColor = bgColor;
        this.txtColor = txtColor;
    }

    public String getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so this replaces the label everywhere the
     * constant is used, not just on one button.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
    }

}
