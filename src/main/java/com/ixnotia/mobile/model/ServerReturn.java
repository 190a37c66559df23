package com.ixnotia.mobile.model;

public class ServerReturn<T> {
}
