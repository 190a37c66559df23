// Stand-in for the card / quick-pay SDK's result check behind com.ixnotia.mobile.utils.PayResponse
// (served by no registry here). It checks the result string PayLauncher hands back: status 2 when
// the result is a JSON object whose sign matches its other fields, 1 when the sign does not match,
// 0 when the string is not a JSON object.
package com.ixnotia.mobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

public class PayResponse {

    private final int status;

    public PayResponse(String result) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(result);
        } catch (RuntimeException e) {
            obj = null;
        }
        if (obj == null) {
            status = 0;
        } else {
            String sign = obj.getString("sign");
            status = sign != null && sign.equals(sign(obj)) ? 2 : 1;
        }
    }

    public int getStatus() {
        return status;
    }

    /** MD5 (hex) of key=value pairs of every field but sign, sorted by key and joined by "&". */
    static String sign(JSONObject fields) {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<String, Object> e : new TreeMap<>(fields).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
