package com.ixnotia.mobile.ui.request;

import com.ixnotia.mobile.utils.AQUtil;

/**
 * Extends RequestApi with getters for the success, error and before-load callbacks.
 */
public interface CallbackProvider extends RequestApi {
    /**
     * 获取成功的回调
     * @return success callback
     */
    AQUtil.ResponseCallback getSuccessCallback();

    /**
     * 获取错误的回调
     * @return error callback
     */
    AQUtil.ResponseCallback getErrorCallback();

    /**
     * 获取开始加载的回调
     * @return beforeCallback callback
     */
    AQUtil.ResponseCallback getBeforeCallback();
}
