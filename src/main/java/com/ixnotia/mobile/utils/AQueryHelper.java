/*
 * Sends AQuery ajax requests whose body is JSON text rather than form parameters. A body object is
 * first turned into text: an org.json JSONObject through toString, a String as is, and anything
 * else through fastjson. That text is wrapped in a StringEntity and put into the params map under
 * the "%entity" key, which AQuery reads as the raw request entity. The Aux variants report to a
 * handler object and a callback method name instead of an AjaxCallback.
 */
package com.ixnotia.mobile.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AQueryHelper {

    private static final String TAG = "AQueryHelper";

    /**
     * Passes straight through to AQuery with form-style params.
     */
    public static <K> void ajaxWithParams(AQuery query, String url,
                                          Map<String, Object> params, Class<K> type, AjaxCallback<K> callback) {
        query.ajax(url, params, type, callback);
    }

    /**
     * A null body leaves json null, so the request goes out with no params map at all.
     */
    public static <K> void ajaxWithBody(AQuery query, String url, Object entityBody, Class<K> type, AjaxCallback<K> callback) {
        String json = null;
        if (entityBody != null) {
            if (entityBody instanceof JSONObject) {
                json = ((JSONObject) entityBody).toString();
            } else if (entityBody instanceof String) {
                json = (String) entityBody;
            } else {
                json = JSON.toJSONString(entityBody);
            }
        }
        ajaxWithJsonString(query, url, json, type, callback);
    }

    public static <K> void ajaxWithBodyAux(AQuery query, String url, Object entityBody, Class<K> type, Object handler,
                                           String callback) {
        String json = null;
        if (entityBody != null) {
            if (entityBody instanceof JSONObject) {
                json = ((JSONObject) entityBody).toString();
            } else if (entityBody instanceof String) {
                json = (String) entityBody;
            } else {
                json = JSON.toJSONString(entityBody);
            }
        }
        ajaxWithJsonStringAux(query, url, json, type, handler, callback);
    }

    /**
     * A null or empty body sends a null params map. If the charset name is rejected, the exception
     * is only printed and the request still goes out with params null, that is, without the body.
     */
    public static <K> void ajaxWithJsonString(AQuery query, String url,
                                              String body, Class<K> type, AjaxCallback<K> callback) {
        Map<String, Object> params = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                StringEntity entity = new StringEntity(body, "UTF8");
                params = new HashMap<String, Object>();
                params.put("%entity", entity);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        query.ajax(url, params, type, callback);
    }

    /**
     * Builds the body the same way as ajaxWithJsonString, but the reply goes to the named callback
     * method on handler.
     */
    public static <K> void ajaxWithJsonStringAux(AQuery query, String url,
                                                 String body, Class<K> type, Object handler, String callback) {
        Map<String, Object> params = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                StringEntity entity = new StringEntity(body, "UTF-8");
                params = new HashMap<String, Object>();
                params.put("%entity", entity);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        query.ajax(url, params, type, handler, callback);
    }

}
