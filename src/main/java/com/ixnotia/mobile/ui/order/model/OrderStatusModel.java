package com.ixnotia.mobile.ui.order.model;

public class OrderStatusModel {
}
