/*
 * Carries one entry of a pre-points detail list: a double value, a percent already held as text,
 * an int toPoint flag, and text, time and source strings.
 */
package com.ixnotia.mobile.ui.rebate.model;

/**
 * 预积分明细的一条；toPoint 1 表示已转为积分
 */
public class PrePointModel {

    private double value;
    /**
     * percent is a String, so it is shown as given and is never used in arithmetic here.
     */
    private String percent;
    /**
     * toPoint is an int rather than a boolean, and this type gives no meaning to values other than
     * the 1 named above.
     */
    private int toPoint;
    private String text;
    private String time;
    private String from;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getToPoint() {
        return toPoint;
    }

    public void setToPoint(int toPoint) {
        this.toPoint = toPoint;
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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
