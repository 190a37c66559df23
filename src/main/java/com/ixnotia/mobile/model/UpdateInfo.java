package com.ixnotia.mobile.model;

public class UpdateInfo {
}
