/*
 * Defines the contract between the IM module and the host app. The host calls the plain methods to
 * log in, open screens, read unread counts, sync users and run tasks. It installs its own
 * callbacks through the three set methods, and executeTask reports a task's run through a
 * TaskListener's onStart, onProgress and onFinish.
 */
package com.ixnotia.im.utils;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * IM 模块对主程序开放的接口：由 ImClientManager 实现，主程序(ImManager)通过它打开会话、登录、
 * 查询未读数，并通过 ContextAction、UserProvider、TaskRunner 向 IM 模块提供加载浮层、用户信息和扩展任务。
 */
public interface ImClientApi {

    /** 主程序一侧的用户信息 */
    class UserInfo {
        /**
         * Public mutable fields and a no-argument constructor, so a holder is filled field by
         * field.
         */
        public String userId;
        public String name;
        public String portraitUri;

        public UserInfo() {
        }
    }

    /** 上下文事件(显示或关闭加载浮层) */
    interface ContextAction {
        /**
         * The meaning of an event travels only as the int code; no constants for it are declared
         * here.
         */
        void onContextEvent(Context context, int event);
    }

    /** 用户信息提供者 */
    interface UserProvider {
        /** 当前用户的会话口令(ticket) */
        String getSessionTicket();

        UserInfo getCurrentUser();

        UserInfo getUserInfoById(String userId);
    }

    /** 扩展任务执行者 */
    interface TaskRunner {
        /**
         * Returns an Object handle; cancelTask and the TaskListener callbacks take values of the
         * same Object type.
         */
        Object executeTask(String taskId, TaskListener listener, Object... args);

        void cancelTask(Object task);
    }

    /** 扩展任务进度监听 */
    interface TaskListener {
        /**
         * The args are passed as varargs; this interface fixes no count or type for them.
         */
        void onStart(String taskId, Object... args);

        void onProgress(Object task, int progress);

        void onFinish(Object task, Object result);
    }

    /** 去掉用户名中的 "@服务器" 部分 */
    String getUserId(String username);

    /** 用户ID加上 "@服务器" */
    String getUserName(String uid);

    /** 消息摘要：图片消息显示为 "[图片]" */
    String getMessageSummary(String content);

    /** 有未读消息的会话目标 */
    List<String> getUnreadTargets(Context context);

    int getUnreadCount(Context context, String targetId);

    /** 与目标用户会话的最新消息摘要 */
    String getConversationTitle(Context context, String targetId);

    boolean isLoggedIn();

    UserInfo getCurrentUser();

    /** 登录并打开会话列表 */
    void openConversationList(Context context);

    /** 登录并打开与目标用户的会话 */
    void openConversation(Context context, String targetId, Map<String, Object> extras);

    void syncUserInfo(UserInfo userInfo);

    /**
     * Same signature as TaskRunner.executeTask, so a call can be forwarded to an installed runner
     * unchanged.
     */
    Object executeTask(String taskId, TaskListener listener, Object... args);

    void setContextAction(ContextAction listener);

    void setUserProvider(UserProvider provider);

    void setTaskRunner(TaskRunner callback);

    /** 按 ServerConfig 的服务器地址绑定 IM 服务 */
    void reconnect(Context context);

    /** 解除与 IM 服务的绑定 */
    void unbind(Context context);

    /** 用户名和密码登录 */
    void loginWithPassword(String username, String password);

    /** 用户名和会话口令登录 */
    void loginWithToken(String username, String sessionToken);
}
