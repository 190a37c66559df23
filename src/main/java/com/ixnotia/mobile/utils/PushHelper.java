/*
 * Routes all push work through one PushChannel held in a static field, currently a GetuiPusher, so
 * every static method here forwards to that SDK wrapper. GetuiPusher, XiaomiPusher and
 * HuaweiPusher each map the same calls onto their own SDK. Each wrapper's message handler turns a
 * payload into a MessageCenterModel and calls showMessage. showMessage stores the model per
 * account and broadcasts ACTION_PUSH_MESSAGE. It then either posts a system notification or plays
 * sound and vibration, depending on whether the app is in front. buildIntentForType picks the
 * screen a notification opens.
 */
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.model.MessageCenterModel;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.receiver.HuaweiPushReceiver;
import com.ixnotia.mobile.receiver.MiMessageReceiver;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import com.ixnotia.mobile.ui.NewProductActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PushHelper {
    /**
     * showMessage sends this action with a "type" extra and a JSON "model" extra for every message
     * that gets past the update check.
     */
    public static final String ACTION_PUSH_MESSAGE = "com.ixnotia.mobile.action.PUSH_MESSAGE";
    public static final String ACTION_CLEAR_MESSAGE_CENTER = "com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MODEL = "model";
    public static final String APP_TAG = "ixnotia";

    public static final String PACKAGE_NAME = "com.ixnotia.mobile";

    public static final String KEY_PUSH_FLAG = "push_flag";
    /**
     * showMessage reads these two flags through JsonPreferences, and both default to true when no
     * value has been saved.
     */
    public static final String KEY_AUDIO_FLAG = "audio_flag";
    public static final String KEY_VIBRATE_FLAG = "vibrate_flag";
    public static final String KEY_MESSAGE_ID = "message_id";

    /**
     * These types get special handling: TYPE_UPDATE triggers a version check, and TYPE_NEW_PRODUCT
     * messages are not saved to the database.
     */
    public static final int TYPE_UPDATE = 9;
    public static final int TYPE_MESSAGE = 10;
    public static final int TYPE_NEW_PRODUCT = 52;

    private static final String LOG_TAG = PushHelper.class.getName();
    /**
     * Every static method below uses this one channel, so replacing the instance switches the
     * whole app to another wrapper. Of the three wrappers, only XiaomiPusher uses the channelId
     * argument.
     */
    private static PushHelper.PushChannel pusher = new GetuiPusher();

    public static String getPrefix() {
        return pusher.getPrefix();
    }

    public static String getClientId(Context context) {
        return pusher.getClientId(context);
    }

    public static void register(Context context) {
        pusher.register(context);
    }

    public static void unregister(Context context) {
        pusher.unregister(context);
    }

    public static void setTags(Context context, String[] tags, String channelId) {
        pusher.setTags(context, tags, channelId);
    }

    public static void removeTags(Context context, String[] tags, String channelId) {
        pusher.removeTags(context, tags, channelId);
    }

    public static boolean bindAlias(Context context, String alias, String channelId) {
        return pusher.bindAlias(context, alias, channelId);
    }

    public static boolean unbindAlias(Context context, String alias, String channelId) {
        return pusher.unbindAlias(context, alias, channelId);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
                                     String channelId) {
        // The window is given as start and end hours and minutes. Each wrapper applies it in its
        // own way.
        pusher.setAcceptTime(context, startHour, startMin, endHour, endMin, channelId);
    }

    public static void pausePush(Context context, String channelId) {
        pusher.pausePush(context, channelId);
    }

    public static void resumePush(Context context, String channelId) {
        pusher.resumePush(context, channelId);
    }

    /*******************************************************************************************************
     *
     * Interface
     * 不同的推送平台相同的接口
     *
     *******************************************************************************************************/

    public interface PushChannel {

        String getPrefix();

        String getClientId(Context context);

        void register(Context context);

        void unregister(Context context);

        void setTags(Context context, String[] tags, String channelId);

        void removeTags(Context context, String[] tags, String channelId);

        /**
         * GetuiPusher returns the SDK's own result. XiaomiPusher and HuaweiPusher return true
         * without waiting for a result from their SDK.
         */
        boolean bindAlias(Context context, String alias, String channelId);

        boolean unbindAlias(Context context, String alias, String channelId);

        /**
         * sh and sm are the start of the daily accept window, and eh and em are its end, in hours
         * and minutes.
         */
        void setAcceptTime(Context context, int sh, int sm, int eh, int em, String channelId);

        void pausePush(Context context, String channelId);

        void resumePush(Context context, String channelId);
    }

    /*******************************************************************************************************
     *
     * Okwei普通消息处理，版本升级等信息统一处理,收到消息后调用这里
     *
     *******************************************************************************************************/
    public static void showMessage(Context context, MessageCenterModel model, String taskId, String messageId) {
        // The caller's model is changed in place: a missing sender time becomes the current local
        // time before the model is saved and serialized below.
        if (TextUtils.isEmpty(model.senderTime)) {
            model.senderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new java.util.Date(System.currentTimeMillis()));
        }
        // An update message only starts a version check on the top activity and returns, so it is
        // not stored, broadcast or notified. With no activity open it falls through and is handled
        // like any other message.
        if (model.type == PushHelper.TYPE_UPDATE) {
            Activity topActivity = ExitingAppManager.getInstance().getTopActivity();
            if (topActivity != null) {
                UpdateHelper updateHelper = new UpdateHelper(topActivity, AppUpdateConfig.getInstance());
                updateHelper.setToastEnabled(true);
                updateHelper.checkVersion();
                return;
            }
        }
        // Messages go to a database named "user", or "user_" plus the saved account (for example
        // "user_abc"), so each account keeps its own list.
        if (model.type != PushHelper.TYPE_NEW_PRODUCT) {
            //插入
            String name = "user";
            String user = LoginManager.loadSavedAccount();
            if (!TextUtils.isEmpty(user)) {
                name = name + "_" + user;
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context, name);
            dbHelper.saveMessage(model);
        }

        // The broadcast is sent before the try block, so receivers get it even if the notification
        // step below fails.
        Intent msgIntent = new Intent(PushHelper.ACTION_PUSH_MESSAGE);
        msgIntent.putExtra("type", model.type);
        msgIntent.putExtra("model", JSON.toJSONString(model));
        context.sendBroadcast(msgIntent);

        try {
            String title = context.getString(R.string.app_name);
            String content = context.getString(R.string.app_name);
            if (!TextUtils.isEmpty(model.title)) {
                title = model.title;
            }
            if (!TextUtils.isEmpty(model.content)) {
                content = model.content;
            }

            Boolean audioFlag = JsonPreferences.getObjectOrDefault(context, KEY_AUDIO_FLAG, Boolean.class, true);
            Boolean vibrateFlag = JsonPreferences.getObjectOrDefault(context, KEY_VIBRATE_FLAG, Boolean.class, true);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Below API 21 only the top task is checked; from API 21 the importance of this app's
            // main process is checked. A system notification is posted when another app is in
            // front; while this app is in front, sound and vibration play directly instead.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            // Below API 21, if no task is running, nothing further happens: no notification, sound
            // or vibration. From API 21 topPackage is the package name only while the main process
            // is in the foreground; otherwise it is null, which leads to the notification branch.
            if (taskInfo.size() > 0 || Build.VERSION.SDK_INT >= 21) {
                String topPackage = Build.VERSION.SDK_INT < 21
                        ? taskInfo.get(0).topActivity.getPackageName()
                        : (isMainProcessInForeground(am) ? PushHelper.PACKAGE_NAME : null);
                if (!PushHelper.PACKAGE_NAME.equals(topPackage)) {
                    Context applicationContext = context.getApplicationContext();
                    NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    CharSequence tickerText = title;
                    long when = System.currentTimeMillis();
                    // Any failure in this block, including the reflection below, ends in the catch
                    // at the bottom, which logs it and drops the notification.
                    Notification notification = new Notification();

                    if (Build.VERSION.SDK_INT < 21)
                        notification.icon = R.drawable.ic_launcher;
                    else {
                        notification.icon = R.drawable.ic_launcher_notification;
                        // From API 21 a separate notification icon is used, and the accent color
                        // is written into Notification's "color" field by reflection.
                        Field field = notification.getClass().getDeclaredField(
                                "color");
                        field.setAccessible(true);
                        field.set(notification, context.getResources().getColor(R.color.red_launcher));
                    }
                    notification.tickerText = tickerText;
                    notification.when = when;

                    if (audioFlag) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                    if (vibrateFlag) {
                        // The pattern is in milliseconds: wait 0, vibrate 100, pause 200, vibrate
                        // 300. The in-app branch below uses the same pattern.
                        long[] vibrate = {0, 100, 200, 300};
                        notification.vibrate = vibrate;
                    }

                    // Tapping dismisses the notification. Every notification here uses id 0, so a
                    // new message replaces the one already shown.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    if (AppContext.getInstance().getLoginUser() != null) {
                        Intent intent = buildIntentForType(context, model.type);
                        // With flags 0, an existing matching PendingIntent is reused as it is. The
                        // logged-out branch uses FLAG_UPDATE_CURRENT so the newest message's
                        // extras replace the older ones.
                        PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, intent, 0);
                        notification.setLatestEventInfo(applicationContext, title, "" + content, contentIntent);
                        mNM.notify(0, notification);
                    } else {
                        // With no logged-in user, the notification opens LoginActivity with
                        // "autologin" set and the message type and JSON model attached.
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("autologin", true);
                        intent.putExtra("type", model.type);
                        intent.putExtra("model", JSON.toJSONString(model));
                        PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(applicationContext, title, "" + content, contentIntent);
                        mNM.notify(0, notification);
                    }
                } else {
                    if (audioFlag) {
                        // No notification is posted in this branch. The default notification sound
                        // plays through a MediaPlayer that releases itself when playback
                        // completes.
                        MediaPlayer mp = new MediaPlayer();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.reset();
                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        mp.setDataSource(context, uri);
                        // prepare() runs synchronously. If it throws, control jumps to the catch
                        // below, which also skips the vibration.
                        mp.prepare();
                        mp.start();
                    }
                    if (vibrateFlag) {
                        long[] pattern = {0, 100, 200, 300};
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // A repeat index of -1 plays the pattern once.
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "showMessage notification failed", e);
        }
    }

    /**
     * Returns true only if a running process named exactly like the package, which is the app's
     * default process, has foreground importance. A null process list counts as not in the
     * foreground.
     */
    private static boolean isMainProcessInForeground(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (PushHelper.PACKAGE_NAME.equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps a message type to the screen a notification opens. Unlisted codes, including
     * TYPE_UPDATE and 0, open the main screen, and several codes share a target; for example, 31,
     * 32 and 33 all open OrdersListActivity.
     */
    public static Intent buildIntentForType(Context context, int type) {
        Intent intent;
        switch (type) {
            case TYPE_MESSAGE:
            case 11:
                intent = new Intent(context, MessageCenterActivity.class);
                break;
            case 12:
            case 13:
                intent = MainActivity.buildIntent(context);
                // The "tab" value is passed unchanged to the started activity, which reads it.
                intent.putExtra("tab", 2);
                break;
            case 20:
            case 21:
                intent = new Intent(context, MessageCenterActivity.class);
                break;
            case 30:
                intent = new Intent(context, WalletActivity.class);
                break;
            case 31:
            case 32:
            case 33:
                intent = new Intent(context, OrdersListActivity.class);
                break;
            case 40:
            case 41:
            case 42:
                intent = MainActivity.buildIntent(context);
                intent.putExtra("tab", 3);
                break;
            case 51:
                intent = MainActivity.buildIntent(context);
                intent.putExtra("tab", 2);
                break;
            case TYPE_NEW_PRODUCT:
                //新品通知
                intent = new Intent(context, NewProductActivity.class);
                break;
            case 53:
                intent = new Intent(context, WebExActivity.class);
                // The URL is looked up from UrlConfig by key each time this intent is built.
                intent.putExtra("url", UrlConfig.getUrl(context, "OKWWAPURL_MYPROCUREMENTORDERLISTURL"));
                intent.putExtra("change_href", true);
                intent.putExtra("tab", 3);
                break;
            default:
                //默认启动主界面
                intent = MainActivity.buildIntent(context);
                break;
        }
        return intent;
    }

    /*******************************************************************************************************
     *
     * < 个 推 >
     *
     ********************************************************************************************************/

    public static class GetuiPusher implements PushHelper.PushChannel {
        public static final String PREFIX = "getui[android]:";

        @Override
        public String getPrefix() {
            return PREFIX;
        }

        @Override
        public String getClientId(Context context) {
            return PushManager.getInstance().getClientid(context);
        }

        @Override
        public void register(Context context) {
            // The SDK is initialized with the application context and push is then switched on.
            // unregister and pausePush both call turnOffPush, so they act the same for this
            // channel.
            PushManager.getInstance().initialize(context.getApplicationContext());
            PushManager.getInstance().turnOnPush(context);
        }

        @Override
        public void unregister(Context context) {
            PushManager.getInstance().turnOffPush(context);
        }

        @Override
        public void setTags(Context context, String[] tags, String channelId) {
            List<Tag> temp = new ArrayList<>();
            // A null or empty array sends nothing and leaves earlier tags in place. Otherwise each
            // name becomes one Tag, and all of them are sent in a single call.
            if (tags != null && tags.length > 0) {
                for (String tag : tags) {
                    Tag getuiTag = new Tag();
                    getuiTag.setName(tag);
                    temp.add(getuiTag);
                }
                PushManager.getInstance().setTag(context, temp.toArray(new Tag[0]));
            }
        }

        @Override
        public void removeTags(Context context, String[] tags, String channelId) {
        }

        @Override
        public boolean bindAlias(Context context, String alias, String channelId) {
            // The SDK's own result is logged and returned.
            boolean set = PushManager.getInstance().bindAlias(context, alias);
            Log.d(LOG_TAG, "setAlias:" + set);
            return set;
        }

        @Override
        public boolean unbindAlias(Context context, String alias, String channelId) {
            boolean set = PushManager.getInstance().unBindAlias(context, alias, true);
            Log.d(LOG_TAG, "unsetAlias:" + set);
            return set;
        }

        @Override
        public void setAcceptTime(Context context, int sh, int sm, int eh, int em, String channelId) {
            // Turns the accept window into a silent period that starts at the end hour and lasts
            // until the start hour; minutes are not passed. Example: accepting from 8 to 22 gives
            // a start of 22 and (8 - 22 + 24) % 24 = 10 silent hours. Equal hours give 0.
            PushManager.getInstance().setSilentTime(context, eh, (sh - eh + 24) % 24);
        }

        @Override
        public void pausePush(Context context, String channelId) {
            PushManager.getInstance().turnOffPush(context);
        }

        @Override
        public void resumePush(Context context, String channelId) {
            PushManager.getInstance().turnOnPush(context);
        }


        public static void handleGetuiMessage(Context context, Intent intent) {
            // Reads "taskid", "messageid" and the "payload" bytes from the extras. The payload
            // must be present and hold a JSON MessageCenterModel, and it is decoded with the
            // platform default charset. Feedback for the task and message is sent only after
            // showMessage returns.
            Bundle bundle = intent.getExtras();
            String taskId = bundle.getString("taskid");
            String messageId = bundle.getString("messageid");
            byte[] payload = bundle.getByteArray("payload");
            MessageCenterModel model = JSON.parseObject(new String(payload), MessageCenterModel.class);
            showMessage(context, model, taskId, messageId);
            PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
        }
    }

    /*******************************************************************************************************
     *
     * < 小米 >
     *
     ********************************************************************************************************/

    public static class XiaomiPusher implements PushChannel {
        public static final String PREFIX = "xiaomi[android]:";

        @Override
        public String getPrefix() {
            return PREFIX;
        }

        @Override
        public String getClientId(Context context) {
            // The client ID is the registration ID held by MiMessageReceiver, not a call into the
            // SDK.
            return MiMessageReceiver.getRegistrationId();
        }

        @Override
        public void register(Context context) {
            // Registers with the APP_ID and APP_KEY constants below.
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }

        @Override
        public void unregister(Context context) {
            MiPushClient.unregisterPush(context);
        }

        @Override
        public void setTags(Context context, String[] tags, String channelId) {
            // Each tag is subscribed as a topic, with channelId as its category. Null or empty
            // arrays are skipped.
            if (tags != null && tags.length > 0) {
                for (String tag : tags) {
                    MiPushClient.subscribe(context, tag, channelId);
                }
            }
        }

        @Override
        public void removeTags(Context context, String[] tags, String channelId) {
            if (tags != null && tags.length > 0) {
                for (String tag : tags) {
                    MiPushClient.unsubscribe(context, tag, channelId);
                }
            }
        }

        @Override
        public boolean bindAlias(Context context, String alias, String channelId) {
            MiPushClient.setAlias(context, alias, channelId);
            return true;
        }

        @Override
        public boolean unbindAlias(Context context, String alias, String channelId) {
            MiPushClient.unsetAlias(context, alias, channelId);
            return true;
        }

        @Override
        public void setAcceptTime(Context context, int sh, int sm, int eh, int em, String channelId) {
            // The window is passed through unchanged, including the minutes.
            MiPushClient.setAcceptTime(context, sh, sm, eh, em, channelId);
        }

        @Override
        public void pausePush(Context context, String channelId) {
            MiPushClient.pausePush(context, channelId);
        }

        @Override
        public void resumePush(Context context, String channelId) {
            MiPushClient.resumePush(context, channelId);
        }

        public static void handleXiaomiMessage(Context context, MiPushMessage message) {
            try {
                // The model is built from the message's extra map by key. A missing or non-numeric
                // "type" throws NumberFormatException, which the catch swallows, so that message
                // is dropped.
                Map<String, String> bundle = message.getExtra();
                MessageCenterModel model = new MessageCenterModel();

                if (bundle != null) {
                    model.title = bundle.get("title");
                    model.content = bundle.get("content");
                    model.type = Integer.parseInt(bundle.get("type"));
                    model.thumb = bundle.get("thumb");
                    model.objectUrl = bundle.get("objectUrl");
                    model.objectId = bundle.get("objectId");
                    model.extra = bundle.get("extra");
                    model.senderId = bundle.get("senderId");
                    model.senderName = bundle.get("senderName");
                    model.senderAvatar = bundle.get("senderAvatar");
                    model.senderTime = bundle.get("senderTime");
                }

                // The message ID is passed as both the task ID and the message ID.
                showMessage(context, model, message.getMessageId(), message.getMessageId());
            } catch (Exception ignored) {
            }
        }


        private static final String APP_ID = "YOUR_XIAOMI_APP_ID";
        private static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";

        /**
         * Forwards SDK log lines to Log.d under LOG_TAG; setTag does nothing.
         */
        private LoggerInterface logger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String s, Throwable throwable) {
                Log.d(LOG_TAG, s, throwable);
            }

            @Override
            public void log(String s) {
                Log.d(LOG_TAG, s);
            }
        };
    }

    /*******************************************************************************************************
     *
     * < 华为 >
     *
     ********************************************************************************************************/

    public static class HuaweiPusher implements PushChannel {
        public static final String PREFIX = "huawei[android]:";
        private static final String KEY_ALIAS = "alias";
        private static final String KEY_GROUP = "group";
        /**
         * This map is sent whole to the SDK on every change. "group" holds the tag names as a JSON
         * array and "alias" holds the bound alias.
         */
        private Map<String, String> tags = new HashMap<>();

        @Override
        public String getPrefix() {
            return PREFIX;
        }

        @Override
        public String getClientId(Context context) {
            return HuaweiPushReceiver.getToken();
        }

        @Override
        public void register(Context context) {
            com.huawei.android.pushagent.api.PushManager.requestToken(context);
            // Replaces the local map with the tags the SDK already holds, so later changes build
            // on them.
            tags = com.huawei.android.pushagent.api.PushManager.getTags(context);
        }

        @Override
        public void unregister(Context context) {
            com.huawei.android.pushagent.api.PushManager.deregisterToken(context, HuaweiPushReceiver.getToken());
        }

        @Override
        public void setTags(Context context, String[] tags, String channelId) {
            // Replaces the whole group list rather than adding to it; for example, setting ["a"]
            // after ["b"] leaves only ["a"].
            this.tags.put(KEY_GROUP, JSON.toJSONString(tags));
            com.huawei.android.pushagent.api.PushManager.setTags(context, this.tags);
        }

        @Override
        public void removeTags(Context context, String[] tags, String channelId) {
            // Reads the stored group list back, removes each given tag once, then writes the whole
            // map again. tags must not be null. Example: ["a","b","c"] with ["b"] removed gives
            // ["a","c"].
            List<String> temp = JSON.parseArray(this.tags.get(KEY_GROUP), String.class);
            if (temp == null) {
                temp = new ArrayList<>();
            }
            for (String tag : tags) {
                if (temp.contains(tag)) {
                    temp.remove(tag);
                }
            }
            this.tags.put(KEY_GROUP, JSON.toJSONString(temp));
            com.huawei.android.pushagent.api.PushManager.setTags(context, this.tags);
        }

        @Override
        public boolean bindAlias(Context context, String alias, String channelId) {
            this.tags.put(KEY_ALIAS, alias);
            com.huawei.android.pushagent.api.PushManager.setTags(context, this.tags);
            return true;
        }

        @Override
        public boolean unbindAlias(Context context, String alias, String channelId) {
            // The alias is removed only if it equals the stored one, and true is returned either
            // way.
            if (alias != null && alias.equals(this.tags.get(KEY_ALIAS))) {
                this.tags.remove(KEY_ALIAS);
                com.huawei.android.pushagent.api.PushManager.setTags(context, this.tags);
            }
            return true;
        }

        @Override
        public void setAcceptTime(Context context, int sh, int sm, int eh, int em, String channelId) {

        }

        @Override
        public void pausePush(Context context, String channelId) {
            // Pausing turns off both normal and notification messages, and resumePush turns both
            // back on.
            com.huawei.android.pushagent.api.PushManager.enableReceiveNormalMsg(context, false);
            com.huawei.android.pushagent.api.PushManager.enableReceiveNotifyMsg(context, false);
        }

        @Override
        public void resumePush(Context context, String channelId) {
            com.huawei.android.pushagent.api.PushManager.enableReceiveNormalMsg(context, true);
            com.huawei.android.pushagent.api.PushManager.enableReceiveNotifyMsg(context, true);
        }

        public static void handleHuaweiMessage(Context context, byte[] message) {
            // Parses the raw bytes as a JSON MessageCenterModel and passes fixed IDs to
            // showMessage.
            MessageCenterModel model = JSONObject.parseObject(message, MessageCenterModel.class);
            showMessage(context, model, "123", "123");
        }
    }
}
