/*
 * Wraps AQuery ajax calls so that each request's raw string reply goes through
 * ResponseHandler.parseResponse into a CallResponse. The result is then handed to one of three
 * callback shapes: the whole response, a typed list with optional paging, or a single typed
 * object. A null parse result, a negative status in the parsed response, or a fastjson
 * JSONException during conversion each end in the callback's onError instead of onSuccess. A
 * RequestInfo (url plus an optional params map) describes each request. Every request uses
 * AQAjaxCallback, which can route AQuery's progress display to a SwipeRefreshLayout.
 */
package com.ixnotia.mobile.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;

import java.util.List;
import java.util.Map;

public class AQUtil {

    /**
     * Lets a SwipeRefreshLayout act as AQuery's progress indicator; refreshLayout holds the layout
     * currently attached, if any.
     */
    public static class AQAjaxCallback<K> extends AjaxCallback<K> {
        private SwipeRefreshLayout refreshLayout;

        @Override
        public AjaxCallback<K> progress(Object progress) {
            return attachProgress(progress);
        }

        @Override
        public void callback(String url, K object, AjaxStatus status) {
            super.callback(url, object, status);
        }

        /**
         * Any other progress object, including null, replaces an attached layout. That layout is
         * first told to stop refreshing so its spinner is not left running. The object is still
         * passed to super.progress, so AQuery keeps its own reference as well.
         */
        public AjaxCallback<K> attachProgress(Object progress) {

            if (progress instanceof SwipeRefreshLayout) {
                refreshLayout = (SwipeRefreshLayout) progress;
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                refreshLayout = null;
            }
            return super.progress(progress);
        }

        @Override
        protected void showProgress(boolean show) {
            if (refreshLayout != null) {
                if (show) {
                    refreshLayout.setRefreshing(true);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            } else {
                super.showProgress(show);
            }
        }
    }

    /**
     * Returns without any callback when info or callback is null. No typed conversion happens
     * here, so there is no JSONException branch, and the parsed CallResponse is passed on as is.
     */
    public static <K> void requestResponse(AQuery aq, RequestInfo info, final ResponseCallback callback) {
        if (info == null || callback == null)
            return;
        aq.ajax(info.url, info.params, String.class, new AQAjaxCallback<String>() {
            @Override
            public void callback(String url, String html, AjaxStatus status) {
                // A null response means parsing gave nothing usable, so the HTTP-level code and
                // error from AjaxStatus are reported instead. A parsed response with status below
                // zero reports its own status and reason.
                CallResponse response = ResponseHandler.parseResponse(url, html, status);
                if (response != null) {
                    if (response.getStatus() < 0) {
                        callback.onError(response.getStatus(), response.getStatusReson());
                    } else {
                        callback.onSuccess(response);
                    }
                } else {
                    callback.onError(status.getCode(), status.getError());
                }
            }
        });
    }

    /**
     * Same as requestListField, reading the list from the field named "list".
     */
    public static <K> void requestList(AQuery aq, RequestInfo info, Class<K> clazz, final ListCallback<K> callback) {
        requestListField(aq, info, clazz, "list", callback);
    }

    public static <K> void requestListField(AQuery aq, RequestInfo info, final Class<K> clazz, final String field, final ListCallback<K> callback) {
        if (info == null || callback == null)
            return;
        aq.ajax(info.url, info.params, String.class, new AQAjaxCallback<String>() {
            @Override
            public void callback(String url, String html, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, html, status);
                if (response != null) {
                    if (response.getStatus() < 0) {
                        callback.onError(response.getStatus(), response.getStatusReson());
                    } else {
                        // Paging is built only when the response has a totalPage key; otherwise
                        // onSuccess receives null paging.
                        PagingInfo paging = null;
                        if (response.containsKey("totalPage")) {
                            paging = response.getPagingInfo();
                        }
                        List<K> list = null;
                        // If the result is itself a list, it is converted directly; otherwise the
                        // list is read from the named field. When neither applies (a non-list
                        // result and an empty field), onSuccess is still called, with a null list.
                        // A JSONException while converting to clazz is reported as error code 400
                        // with the exception message.
                        try {
                            if (response.isListResult()) {
                                list = response.getResultList(clazz);
                            } else if (!TextUtils.isEmpty(field)) {
                                list = response.getResultList(field, clazz);
                            }
                            callback.onSuccess(list, paging);
                        } catch (JSONException e) {
                            callback.onError(400, e.getMessage());
                        }
                    }
                } else {
                    callback.onError(status.getCode(), status.getError());
                }

            }
        });
    }

    /**
     * Converts the whole result to clazz. A conversion failure maps to onError(400, message), as
     * in requestListField, and the same null and negative-status rules apply.
     */
    public static <K> void requestObject(AQuery aq, RequestInfo info, final Class<K> clazz, final ObjectCallback<K> callback) {
        if (info == null || callback == null)
            return;
        aq.ajax(info.url, info.params, String.class, new AQAjaxCallback<String>() {
            @Override
            public void callback(String url, String html, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, html, status);
                if (response != null) {
                    if (response.getStatus() < 0) {
                        callback.onError(response.getStatus(), response.getStatusReson());
                    } else {
                        try {
                            K obj = response.getResult(clazz);
                            callback.onSuccess(obj);
                        } catch (JSONException e) {
                            callback.onError(400, e.getMessage());
                        }
                    }
                } else {
                    callback.onError(status.getCode(), status.getError());
                }

            }
        });
    }

    public interface ListCallback<K> {
        void onSuccess(List<K> list, PagingInfo paging);

        void onError(int errCode, String errMsg);
    }

    public interface ResponseCallback {
        void onSuccess(CallResponse response);

        void onError(int errCode, String errMsg);
    }

    /**
     * Adds nothing to ResponseCallback; it is another name with the same two methods.
     */
    public interface Callback extends ResponseCallback {
    }

    public interface ObjectCallback<K> {
        void onSuccess(K obj);

        void onError(int errCode, String errMsg);
    }

    /**
     * params may be null; it goes to AQuery's ajax call together with url, unchanged.
     */
    public static class RequestInfo {
        public String url;
        public Map<String, Object> params;

        public RequestInfo(String url) {
            this(url, null);
        }

        public RequestInfo(String url, Map<String, Object> params) {
            this.url = url;
            this.params = params;
        }
    }

    /**
     * Adds only constructors; Request below keeps just the two-argument form.
     */
    public static class RequestModel extends RequestInfo {
        public RequestModel(String url) {
            super(url);
        }

        public RequestModel(String url, Map<String, Object> params) {
            super(url, params);
        }
    }

    public static class Request extends RequestModel {
        public Request(String url, Map<String, Object> params) {
            super(url, params);
        }
    }
}
