package com.ixnotia.mobile.model;

public class SearchProduct {
}
