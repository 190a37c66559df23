/*
 * Carries one entry of a points detail list: an int value, an int star count, and text, time and
 * source strings, each kept as given with no parsing.
 */
package com.ixnotia.mobile.ui.rebate.model;

/**
 * 积分明细的一条
 */
public class PointModel {

    private int value;
    private int stars;
    private String text;
    /**
     * time is kept as a String, so any date formatting or ordering is up to the caller.
     */
    private String time;
    private String from;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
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
