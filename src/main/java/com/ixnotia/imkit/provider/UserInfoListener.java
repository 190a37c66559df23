package com.ixnotia.imkit.provider;

import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

/**
 * 用户信息监听器
 */
public interface UserInfoListener {

    /**
     * 加载用户信息
     * 
     * @param userId 用户ID
     * @return 用户信息
     */
    UserInfo getUserInfo(String userId);

    /**
     * 加载当前用户信息
     * 
     * @return 当前用户信息
     */
    UserInfo getCurrentUser();

    /**
     * 点击消息
     * 
     * @param message
     */
    void onMessageClick(Message message);

    /**
     * 点击用户，查看用户信息
     * 
     * @param userId 用户ID
     */
    void onUserClick(String userId);

}
