package com.ixnotia.mobile.model;

public class BaseRespBean<T> {
}
