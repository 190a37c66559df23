package com.ixnotia.mobile.base;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;

/**
 * 带 AQuery 的界面：request 发出请求时在 getProgressView 给出的视图（LoadingDialog、SwipeRefreshLayout 或 View）上显示进度。
 * 请求由子类自己发出，比如 request(getRequestParams(), callback)。
 */
public class BaseAQActivity extends BaseActivity {
    protected AQuery aQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aQuery = new AQuery(this);
        super.onCreate(savedInstanceState);
    }

    /** 本界面的请求（地址和参数） */
    protected AQUtil.RequestInfo getRequestParams() {
        return createRequest();
    }

    protected AQUtil.RequestInfo createRequest() {
        return null;
    }

    /** 请求时显示进度的对象 */
    protected Object getProgressView() {
        return getAlertDialog();
    }

    protected Object getAlertDialog() {
        return null;
    }

    public void request(AQUtil.RequestInfo info, AQUtil.ResponseCallback callback) {
        AQUtil.requestResponse(aQuery.progress(getProgressView()), info,
                callback != null ? callback : IGNORE_RESPONSE);
    }

    @SuppressWarnings("unchecked")
    public <T> void request(AQUtil.RequestInfo info, Class<T> cls, AQUtil.ObjectCallback<T> callback) {
        AQUtil.requestObject(aQuery.progress(getProgressView()), info,
                cls != null ? cls : (Class<T>) JSONObject.class, callback);
    }

    public <T> void requestObject(AQUtil.RequestInfo info, Class<T> cls, AQUtil.ObjectCallback<T> callback) {
        request(info, cls, callback);
    }

    public void sendRequest(AQUtil.RequestInfo info, AQUtil.ResponseCallback callback) {
        request(info, callback);
    }

    /** 下拉刷新 */
    public void onRefresh() {
    }

    /** 不关心结果的请求（出错时仍由 ResponseHandler 提示） */
    private static final AQUtil.ResponseCallback IGNORE_RESPONSE = new AQUtil.ResponseCallback() {
        @Override
        public void onSuccess(CallResponse response) {
        }

        @Override
        public void onError(int errCode, String errMsg) {
        }
    };
}
