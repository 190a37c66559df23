package com.ixnotia.mobile.util;

import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.ResponseHandler;

/**
 * 把接口返回的文本解析为 CallResponse，同 {@link ResponseHandler#parseResponse(String, String, AjaxStatus)}
 */
public class ResponseParser {

    public static CallResponse parse(String url, String json, AjaxStatus status) {
        return ResponseHandler.parseResponse(url, json, status);
    }
}
