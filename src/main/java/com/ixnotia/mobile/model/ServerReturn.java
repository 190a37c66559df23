/*
 * Generic holder that pairs a success flag with a result of type T; a false flag still leaves
 * resultModel as whatever was set.
 */
package com.ixnotia.mobile.model;

/**
 * 旧搜索接口的返回：success 是否成功，resultModel 为内容
 */
public class ServerReturn<T> {

    private boolean success;
    private T resultModel;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getResultModel() {
        return resultModel;
    }

    public void setResultModel(T resultModel) {
        this.resultModel = resultModel;
    }
}
