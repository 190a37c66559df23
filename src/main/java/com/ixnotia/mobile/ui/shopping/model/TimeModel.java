package com.ixnotia.mobile.ui.shopping.model;

/**
 * 剩余时间：天、时、分、秒
 */
public class TimeModel {

    private int day;
    private int hour;
    private int minute;
    private int second;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
