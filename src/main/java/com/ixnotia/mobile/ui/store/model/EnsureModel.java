package com.ixnotia.mobile.ui.store.model;

public class EnsureModel {
}
