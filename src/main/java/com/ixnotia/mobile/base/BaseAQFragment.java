package com.ixnotia.mobile.base;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;

/**
 * 带 AQuery 的 Fragment：request 发出请求时在 getPosition / getProgress 给出的对象上显示进度。
 * 本页的请求由 getRequestInfo 给出（子类也可以覆盖它的别名 getPageRequest / getRequestModel / getRequestParams /
 * buildRequestParams / prepareParams / createRequest / getListRequest 之一）。
 */
public abstract class BaseAQFragment extends BaseFragment {
    protected AQuery aQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aQuery = new AQuery(getActivity());
    }

    /** 本页的请求（地址和参数） */
    protected AQUtil.RequestInfo getRequestInfo() {
        AQUtil.RequestInfo info = getPageRequest();
        if (info == null) {
            info = getRequestModel();
        }
        if (info == null) {
            info = getRequestParams();
        }
        if (info == null) {
            info = buildRequestParams();
        }
        if (info == null) {
            info = prepareParams();
        }
        if (info == null) {
            info = createRequest();
        }
        if (info == null) {
            info = getListRequest();
        }
        return info;
    }

    protected AQUtil.RequestInfo getPageRequest() {
        return null;
    }

    protected AQUtil.RequestInfo getRequestModel() {
        return null;
    }

    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    protected AQUtil.RequestInfo buildRequestParams() {
        return null;
    }

    protected AQUtil.RequestInfo prepareParams() {
        return null;
    }

    protected AQUtil.RequestInfo createRequest() {
        return null;
    }

    protected AQUtil.RequestInfo getListRequest() {
        return null;
    }

    /** 请求时显示进度的对象（LoadingDialog、SwipeRefreshLayout 或 View） */
    protected Object getPosition() {
        return getProgress();
    }

    protected Object getProgress() {
        return null;
    }

    protected void request(AQUtil.RequestInfo info, AQUtil.ResponseCallback callback) {
        AQUtil.requestResponse(aQuery.progress(getPosition()), info,
                callback != null ? callback : IGNORE_RESPONSE);
    }

    @SuppressWarnings("unchecked")
    protected <T> void request(AQUtil.RequestInfo info, Class<T> cls, AQUtil.ObjectCallback<T> callback) {
        AQUtil.requestObject(aQuery.progress(getPosition()), info,
                cls != null ? cls : (Class<T>) JSONObject.class, callback);
    }

    /** 下拉刷新 */
    public void onRefresh() {
    }

    private static final AQUtil.ResponseCallback IGNORE_RESPONSE = new AQUtil.ResponseCallback() {
        @Override
        public void onSuccess(CallResponse response) {
        }

        @Override
        public void onError(int errCode, String errMsg) {
        }
    };
}
