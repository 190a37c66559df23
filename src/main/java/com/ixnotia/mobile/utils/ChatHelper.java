package com.ixnotia.mobile.utils;

import android.content.Context;

/**
 * 打开与某用户的会话，经由 {@link ImManager}
 */
public class ChatHelper {
    private static ChatHelper instance;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    public void startChat(Context context, String weiId) {
        ImManager.getInstance().openChat(context, weiId);
    }
}
