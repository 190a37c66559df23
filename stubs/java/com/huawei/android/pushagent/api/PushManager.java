// Stand-in for the Huawei push SDK (com.huawei.android.pushagent.api), which no registry serves
// here. No network.
//
// It keeps what the SDK keeps for the app (token, tags, whether normal and notification messages
// are taken) in the app's SharedPreferences file "huawei_push_standin". requestToken() answers
// with the token broadcast the SDK sends to the app's PushEventReceiver.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {

    private static final String PREFS = "huawei_push_standin";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void requestToken(Context context) {
        SharedPreferences p = prefs(context);
        String token = p.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("token", token).apply();
        }
        Intent intent = new Intent(PushEventReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", token.getBytes(Charset.forName("UTF-8")));
        context.sendBroadcast(intent);
    }

    public static void deregisterToken(Context context, String token) {
        SharedPreferences p = prefs(context);
        if (token != null && token.equals(p.getString("token", null))) {
            p.edit().remove("token").apply();
        }
    }

    public static Map<String, String> getTags(Context context) {
        String json = prefs(context).getString("tags", null);
        if (json == null) {
            return new HashMap<>();
        }
        return JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {
        });
    }

    public static void setTags(Context context, Map<String, String> tags) {
        prefs(context).edit().putString("tags", JSON.toJSONString(tags)).apply();
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("normal_msg", enable).apply();
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("notify_msg", enable).apply();
    }
}
