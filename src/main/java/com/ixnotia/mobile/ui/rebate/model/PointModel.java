package com.ixnotia.mobile.ui.rebate.model;

public class PointModel {
}
