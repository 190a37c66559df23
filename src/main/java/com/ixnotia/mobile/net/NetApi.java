package com.ixnotia.mobile.net;

import com.ixnotia.mobile.model.CallResponse;

import java.util.Map;

/**
 * 网络接口：向 url 发送参数，回调收到的 CallResponse（网络或解析失败时为 null）。
 */
public interface NetApi {

    void request(String url, Map<String, ?> params, ResponseCallback callback);

    <T> void request(String url, Map<String, ?> params, Class<T> cls, TypedCallback<T> callback);

    interface ResponseCallback {
        void onResponse(CallResponse response);
    }

    /**
     * result 为 BaseModle 解析成的对象；Statu 小于 0 或解析失败时为 null。
     */
    interface TypedCallback<T> {
        void onResult(CallResponse response, T result);
    }
}
