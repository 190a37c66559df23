package com.ixnotia.mobile.util;

import android.content.ContentResolver;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.mobile.AppContext;

/**
 * 当前聊天用户的未读消息总数：各会话未读数之和（经 ImClientManager）。
 */
public class ImUnreadCounter {
    private static final ImUnreadCounter instance = new ImUnreadCounter();

    public static ImUnreadCounter getInstance() {
        return instance;
    }

    /**
     * @param userJid 当前聊天用户（ImClientManager 连着的就是这个用户）
     */
    public int getUnreadCount(ContentResolver resolver, String userJid) {
        ImClientManager client = ImClientManager.getInstance(AppContext.getInstance());
        int count = 0;
        for (String target : client.getUnreadTargets(AppContext.getInstance())) {
            count += client.getUnreadCount(AppContext.getInstance(), target);
        }
        return count;
    }
}
