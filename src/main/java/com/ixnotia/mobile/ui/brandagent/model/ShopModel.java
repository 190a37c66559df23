package com.ixnotia.mobile.ui.brandagent.model;

public class ShopModel {
}
