package com.ixnotia.mobile.model;

/**
 * 旧接口的返回：IsSuc 是否成功，Value 为内容
 */
public class Result<T> {

    private boolean isSuc;
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean getIsSuc() {
        return isSuc;
    }

    public void setIsSuc(boolean isSuc) {
        this.isSuc = isSuc;
    }
}
