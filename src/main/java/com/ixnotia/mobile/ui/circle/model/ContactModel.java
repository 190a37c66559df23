package com.ixnotia.mobile.ui.circle.model;

public class ContactModel {
}
