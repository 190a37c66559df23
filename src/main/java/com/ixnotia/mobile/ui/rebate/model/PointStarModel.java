/*
 * Carries one entry of a stars detail list. value is a float, so fractional amounts are kept,
 * while icon is an int code.
 */
package com.ixnotia.mobile.ui.rebate.model;

/**
 * 爱心（星）明细的一条；icon 1 为消费到账
 */
public class PointStarModel {

    /**
     * Unlike PointModel's int value, this one can hold fractions, for example 0.5.
     */
    private float value;
    private int icon;
    private String text;
    private String time;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
