package com.ixnotia.mobile.ui.shopping.model;

public class WeiShopModel {
}
