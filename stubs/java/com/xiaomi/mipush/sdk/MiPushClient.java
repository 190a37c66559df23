// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves here.
// No network.
//
// It keeps what the SDK keeps for the app (registration id, aliases, topics, accept window) in
// the app's SharedPreferences file "mipush_standin", and answers each command as the SDK does:
// with a MiPushCommandMessage (command, arguments, result code 0 or an error code and reason)
// broadcast to the app's PushMessageReceiver. Pausing is an empty accept window (00:00-00:00),
// resuming the whole day (00:00-23:59), as in the SDK.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    /** Spelt as the SDK spells it. */
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

    private static final long ERROR_NOT_REGISTERED = 70000001L;
    private static final long ERROR_INVALID_PARAM = 70000003L;
    private static final String PREFS = "mipush_standin";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean isRegistered(Context context) {
        return prefs(context).getString("reg_id", null) != null;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences p = prefs(context);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            answer(context, COMMAND_REGISTER, ERROR_INVALID_PARAM, "app id or app key is empty");
            return;
        }
        String regId = p.getString("reg_id", null);
        if (regId == null) {
            // The registration id is a random value made on the device, where the real SDK gets it
            // from the Xiaomi push service; it stays the same across later registerPush calls
            // until unregisterPush clears the preferences file.
            regId = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("reg_id", regId).putString("app_id", appId).apply();
        }
        answer(context, COMMAND_REGISTER, 0, null, regId);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void subscribe(Context context, String topic, String category) {
        changeSet(context, "topics", topic, true, COMMAND_SUBSCRIBE_TOPIC);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        changeSet(context, "topics", topic, false, COMMAND_UNSUBSCRIBE_TOPIC);
    }

    public static void setAlias(Context context, String alias, String category) {
        changeSet(context, "aliases", alias, true, COMMAND_SET_ALIAS);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        changeSet(context, "aliases", alias, false, COMMAND_UNSET_ALIAS);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
                                     String category) {
        if (!isRegistered(context)) {
            answer(context, COMMAND_SET_ACCEPT_TIME, ERROR_NOT_REGISTERED, "not registered");
            return;
        }
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23
                || startMin < 0 || startMin > 59 || endMin < 0 || endMin > 59) {
            answer(context, COMMAND_SET_ACCEPT_TIME, ERROR_INVALID_PARAM, "invalid time");
            return;
        }
        String start = String.format(Locale.US, "%02d:%02d", startHour, startMin);
        String end = String.format(Locale.US, "%02d:%02d", endHour, endMin);
        prefs(context).edit().putString("accept_start", start).putString("accept_end", end).apply();
        answer(context, COMMAND_SET_ACCEPT_TIME, 0, null, start, end);
    }

    public static void pausePush(Context context, String category) {
        setAcceptTime(context, 0, 0, 0, 0, category);
    }

    public static void resumePush(Context context, String category) {
        setAcceptTime(context, 0, 0, 23, 59, category);
    }

    private static void changeSet(Context context, String key, String value, boolean add, String command) {
        if (!isRegistered(context)) {
            answer(context, command, ERROR_NOT_REGISTERED, "not registered", value);
            return;
        }
        if (TextUtils.isEmpty(value)) {
            answer(context, command, ERROR_INVALID_PARAM, "empty argument", value);
            return;
        }
        SharedPreferences p = prefs(context);
        Set<String> values = new HashSet<>(p.getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        p.edit().putStringSet(key, values).apply();
        answer(context, command, 0, null, value);
    }

    private static void answer(Context context, String command, long resultCode, String reason, String... args) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.KEY_COMMAND,
                new MiPushCommandMessage(command, Arrays.asList(args), resultCode, reason));
        context.sendBroadcast(intent);
    }
}
