package com.ixnotia.mobile.ui.channelManagement.model;

public class ChildAccountListModel {
}
