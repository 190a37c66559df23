/*
 * Implements NetApi on top of AQuery. The untyped request sends params to the url and turns the
 * raw text and AjaxStatus into a CallResponse with ResponseHandler.parseResponse. It then hands
 * that response to the callback. The typed request reuses the same path, then converts the result
 * into the requested class.
 */
package com.ixnotia.mobile.net;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.Map;

/**
 * NetApi 的 AQuery 实现：POST 参数，用 ResponseHandler 解析（出错时提示）。
 */
public class AQueryNetApi implements NetApi {
    private AQuery aQuery;

    public AQueryNetApi(Context context) {
        // One AQuery is built from the Context for each instance and reused for every request.
        aQuery = new AQuery(context);
    }

    @Override
    public void request(String url, Map<String, ?> params, final ResponseCallback callback) {
        aQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                // A null callback is allowed; the response is still parsed before this check.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    @Override
    public <T> void request(String url, Map<String, ?> params, final Class<T> cls, final TypedCallback<T> callback) {
        request(url, params, new ResponseCallback() {
            @Override
            public void onResponse(CallResponse response) {
                T result = null;
                // Conversion is skipped for a null response or a negative status, which leaves
                // result null. A JSONException from getResult is printed and also leaves result
                // null. The callback still receives the original response in every case.
                if (response != null && response.getStatus() >= 0) {
                    try {
                        result = response.getResult(cls);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onResult(response, result);
                }
            }
        });
    }
}
