package com.ixnotia.mobile.model;

public class Result<T> {
}
