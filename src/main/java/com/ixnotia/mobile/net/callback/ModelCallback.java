package com.ixnotia.mobile.net.callback;

import com.ixnotia.mobile.model.CallResponse;

/**
 * 返回模型的回调：content 为 BaseModle 解析成的对象（请求失败时为 null）。
 */
public interface ModelCallback<T> {
    void onSuccess(CallResponse response, T content);
}
