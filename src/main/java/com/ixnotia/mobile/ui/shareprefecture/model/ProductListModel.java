package com.ixnotia.mobile.ui.shareprefecture.model;

public class ProductListModel {
}
