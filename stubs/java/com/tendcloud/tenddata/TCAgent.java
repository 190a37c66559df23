// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no registry serves
// here. No network: each call is written to the Android log under tag "TCAgent".
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getLocalClassName());
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> params) {
        Log.d(TAG, "event " + eventId + " label=" + eventLabel + " " + params);
    }
}
