package com.ixnotia.mobile.ui.request;

import com.ixnotia.mobile.utils.AQUtil;

/**
 * Contract for sending a request and getting either the raw response or an object of classType.
 */
public interface RequestApi {

    /**
     * 请求数据
     * @param info 请求信息
     * @param callback call back 方法
     */
    void request(AQUtil.RequestInfo info, AQUtil.ResponseCallback callback);

    /**
     * 请求对象
     * @param info 请求信息
     * @param classType 对象类型
     * @param callback call back 方法
     */
    void requestObject(AQUtil.RequestInfo info, Class<?> classType, AQUtil.ObjectCallback callback);
}
