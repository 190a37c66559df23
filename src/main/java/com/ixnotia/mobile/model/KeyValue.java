/*
 * A Serializable pair of strings, key and value, both null until set, with no equality or lookup
 * logic of its own.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 键值对（邮费选项、邀请码等）
 */
public class KeyValue implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
