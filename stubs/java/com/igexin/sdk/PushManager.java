// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves here. No network.
//
// It keeps what the SDK keeps for the app (client id, push on/off, tags, alias, silent hours,
// feedback), in the app's SharedPreferences file "getui_standin". Like the SDK's 2.x broadcast
// API it talks to the app by broadcasting action "com.igexin.sdk.action.<PUSH_APPID>" (the
// application meta-data PUSH_APPID) to the app's own package: extra action 10002 with clientid
// once initialize() has made the client id, and action 10001 with taskid, messageid and payload
// for each message the push server side (StandInGeTuiServer) sends while push is on.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static final String PREFS = "getui_standin";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(final Context context) {
        SharedPreferences p = prefs(context);
        String cid = p.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("clientid", cid).putBoolean("push_on", true).apply();
        }
        final String clientId = cid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = newBroadcast(context);
                intent.putExtra("action", 10002);
                intent.putExtra("clientid", clientId);
                context.sendBroadcast(intent);
            }
        });
    }

    /** The client id, or null before initialize() has run. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("push_on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push_on", false).apply();
    }

    boolean isPushTurnedOn(Context context) {
        return getClientid(context) != null && prefs(context).getBoolean("push_on", false);
    }

    /** Replaces the tag set. Returns 0 (success) or 20001 (no client id yet). */
    public int setTag(Context context, Tag[] tags) {
        if (getClientid(context) == null) {
            return 20001;
        }
        Set<String> names = new LinkedHashSet<>();
        if (tags != null) {
            for (Tag tag : tags) {
                if (tag != null && !TextUtils.isEmpty(tag.getName())) {
                    names.add(tag.getName());
                }
            }
        }
        prefs(context).edit().putStringSet("tags", names).apply();
        return 0;
    }

    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null || TextUtils.isEmpty(alias)) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    /** @param isSelf true: only this client's binding is removed */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        SharedPreferences p = prefs(context);
        if (getClientid(context) == null || alias == null || !alias.equals(p.getString("alias", null))) {
            return false;
        }
        p.edit().remove("alias").apply();
        return true;
    }

    /** Silent hours: from beginHour (0-23) for duration hours (0-23; 0 turns silence off). */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        prefs(context).edit().putInt("silent_begin", beginHour).putInt("silent_duration", duration).apply();
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(messageId)) {
            return false;
        }
        SharedPreferences p = prefs(context);
        p.edit().putString("feedback." + taskId + "." + messageId, String.valueOf(actionId)).apply();
        return true;
    }

    static Intent newBroadcast(Context context) {
        String appId = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                appId = String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
