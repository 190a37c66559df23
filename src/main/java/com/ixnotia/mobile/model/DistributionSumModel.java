/*
 * Holds a reward summary as pairs of a stage value and a running total for pre-points, star points
 * and points, plus a text label for the award type.
 */
package com.ixnotia.mobile.model;

public class DistributionSumModel {
    private String awardTypeText;
    /**
     * Each stage value is stored apart from its total; no setter adds one to the other or checks
     * that a total is at least its stage value.
     */
    private double prePoint;
    private double totalPrePoint;
    /**
     * The star-point pair are ints, unlike the other four amounts, which are doubles and can hold
     * fractions.
     */
    private int pointStar;         //阶段积分
    private int totalPointStar;    //累积积分
    private double point;
    private double totalPoint;

    public String getAwardTypeText() {
        return awardTypeText;
    }

    public void setAwardTypeText(String awardTypeText) {
        this.awardTypeText = awardTypeText;
    }

    public double getPrePoint() {
        return prePoint;
    }

    public void setPrePoint(double prePoint) {
        this.prePoint = prePoint;
    }

    public double getTotalPrePoint() {
        return totalPrePoint;
    }

    public void setTotalPrePoint(double totalPrePoint) {
        this.totalPrePoint = totalPrePoint;
    }

    public int getPointStar() {
        return pointStar;
    }

    public void setPointStar(int pointStar) {
        this.pointStar = pointStar;
    }

    public int getTotalPointStar() {
        return totalPointStar;
    }

    public void setTotalPointStar(int totalPointStar) {
        this.totalPointStar = totalPointStar;
    }

    public double getPoint() {
        return point;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    public double getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(double totalPoint) {
        this.totalPoint = totalPoint;
    }
}
