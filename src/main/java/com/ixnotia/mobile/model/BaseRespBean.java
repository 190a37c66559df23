/*
 * Generic wrapper whose data type comes from the type argument, for example
 * BaseRespBean<List<BankCard>> read with a fastjson TypeReference; check isSuccess before using
 * getData.
 */
package com.ixnotia.mobile.model;

/**
 * 旧接口的返回：success 是否成功，data 为内容
 */
public class BaseRespBean<T> {

    private boolean success;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
