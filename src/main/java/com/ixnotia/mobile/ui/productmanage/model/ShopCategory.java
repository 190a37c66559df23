package com.ixnotia.mobile.ui.productmanage.model;

public class ShopCategory {
}
