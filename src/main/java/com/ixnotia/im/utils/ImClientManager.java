/*
 * Singleton that connects the app to a bound IM service: it binds the service when a conversation
 * screen is opened or reconnect is called, reads conversations and unread counts through it once
 * bound, and turns new-message events into package-scoped broadcasts. Login calls made before the
 * binding completes are kept in the pending fields and replayed as a login broadcast from
 * onServiceConnected. A receiver registered in the constructor answers user-info request
 * broadcasts through the UserProvider, and the logout broadcast clears both the pending login and
 * the cached current user. While imService is null, the query methods return empty, zero, false or
 * null defaults.
 */
package com.ixnotia.im.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.im.config.ServerConfig;
import com.ixnotia.im.fragment.ShareFragment;
import com.ixnotia.im.fragment.ShareMenuFragment;
import com.ixnotia.imkit.fragment.ConversationFragment;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imkit.util.ImUtils;
import com.ixnotia.imkit.util.MessageContentRegistry;
import com.ixnotia.imlib.BaseClient;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.imlib.service.ImControlService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImClientManager implements ServiceConnection, ImClientApi, BaseClient.ConversationListener {

    /** 启动聊天界面 */
    public static final String ACTION_START_CONVERSATION = "com.ixnotia.mobile.action.START_CONVERSATION";
    /** 启动聊天列表 */
    public static final String ACTION_START_CONVERSATION_LIST = "com.ixnotia.mobile.action.START_CONVERSATION_LIST";
    /** 消息中心新聊天消息广播标识 */
    public static final String ACTION_NEW_CHAT_MESSAGE = "com.ixnotia.mobile.action.messageCenter.newChatMessage";
    /** 该产品 */
    public static final String THIS_PRODUCT = "this_product";
    /** 我的收藏 */
    public static final String MY_COLLECTION = "my_collection";
    /** 我的订单 */
    public static final String MY_ORDER = "my_order";
    /** 我的店铺 */
    public static final String MY_STORE = "my_store";
    /** 分享页 */
    public static final String SHARE_PAGE = "share_page";
    /** 我的名片 */
    public static final String MY_CARD = "my_card";
    /** 我的位置 */
    public static final String MY_LOCATION = "my_location";
    /** 预览用户信息 */
    public static final String PREVIEW_USER_INFO = "preview_user_info";
    /** 打开消息 */
    public static final String OPEN_MESSAGE = "open_message";
    public static final int REQUEST_CODE_PICK = 0x1001;
    public static final int REQUEST_CODE_CAPTURE = 0x1002;
    /** 图片消息占位符 */
    public static final String IMAGE_PLACEHOLDER = "{ixnotia_image}";

    /**
     * Always the application context, as set by getInstance.
     */
    private Context context; // 上下文
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and unbind; null means no
     * service is bound.
     */
    private ImControlService imService; // 即时通讯服务
    private ContextAction listener; // 上下文触发事件监听器
    /**
     * Filled lazily by getCurrentUser from the service and cleared by the logout broadcast.
     */
    private UserInfo currentUser; // 当前用户
    private UserProvider userInfoProvider; // 用户信息提供接口
    private TaskRunner extensionCallback; // 扩展任务回调接口

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ImClientManager instance = null;

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixnotia.mobile.action.REQUEST_USER_INFO".equals(intent.getAction())) {
                String userId = intent.getStringExtra("user_id");
                // Without a provider, or when the provider has no record, nothing is synced;
                // syncUserInfo itself also drops the data while no service is bound.
                UserInfo cached = userInfoProvider != null ? userInfoProvider.getUserInfoById(userId) : null;
                if (cached != null) syncUserInfo(cached);
            } else if (ImControlService.ACTION_MOBILE_LOGOUT.equals(intent.getAction())) {
                // 注销：下一用户不再用上一用户暂存的登录信息登录，也不再读上一用户的会话
                pendingUsername = null;
                pendingPassword = null;
                pendingSessionToken = null;
                currentUser = null;
            }
        }
    };

    /** 服务连接前暂存的登录用户名 */
    private String pendingUsername;
    /** 服务连接前暂存的登录密码 */
    private String pendingPassword;
    /** 服务连接前暂存的会话口令 */
    private String pendingSessionToken;

    private ImClientManager(Context context) {
        this.context = context;
        // Static settings on the kit classes, applied once when the singleton is built.
        ConversationActivity.setFragmentClass(ShareFragment.class);
        ConversationFragment.setFragmentClass(ShareMenuFragment.class);

        // 注册广播接收用户信息请求广播和注销广播
        IntentFilter filterIM = new IntentFilter();
        filterIM.addAction("com.ixnotia.mobile.action.REQUEST_USER_INFO");
        filterIM.addAction(ImControlService.ACTION_MOBILE_LOGOUT);
        // Registered on the application context, so the receiver stays active for as long as the
        // singleton exists.
        context.registerReceiver(userReceiver, filterIM);
    }

    public static ImClientManager getInstance(Context context) {
        if (null == instance) {
            // The application context is stored so the singleton never holds on to an Activity
            // passed in by a caller.
            instance = new ImClientManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        // Undoes the receiver registration from the constructor and any service binding made with
        // this connection.
        context.unregisterReceiver(userReceiver);
        context.unbindService(this);
        super.finalize();
    }

    @Override
    public String getUserId(String username) {
        // Empty input becomes null; otherwise everything after the last '@' is dropped, so
        // "alice@host" gives "alice" and "a@b@c" gives "a@b".
        if(TextUtils.isEmpty(username)) {
            username = null;
        } else if(username.lastIndexOf("@") != -1) {
            username = username.substring(0, username.lastIndexOf("@"));
        }
        return username;
    }

    @Override
    public String getUserName(String uid) {
        // Appends "@" plus the configured IM host to a plain id, so "alice" becomes "alice@" +
        // imHost; empty ids and ids already holding '@' are returned unchanged.
        return TextUtils.isEmpty(uid) || uid.contains("@") ? uid : (uid + "@" + ServerConfig.imHost);
    }

    @Override
    public String getMessageSummary(String content) {
        // If the placeholder appears anywhere in the text, the whole summary is replaced by
        // "[图片]".
        return TextUtils.isEmpty(content) || !content.contains(ImClientManager.IMAGE_PLACEHOLDER) ? content : "[图片]";
    }

    @Override
    public List<String> getUnreadTargets(Context context) {
        List<String> targets = new ArrayList<>();
        if(imService != null) {
            // Any exception is swallowed, so the list may be empty or hold only the ids collected
            // before the failure.
            try {
                List<Conversation> conversations = imService.getConversations();
                if(conversations != null) {
                    for(Conversation conversation: conversations) {
                        if(conversation.getUnreadMessageCount() > 0) {
                            targets.add(conversation.getTargetId());
                        }
                    }
                }
            } catch(Exception ignored) {}
        }
        return targets;
    }

    @Override
    public int getUnreadCount(Context context, String targetId) {
        int unreadCount = 0;
        if(imService != null) {
            try {
                // Counts only private conversations with this target; returns 0 when unbound or on
                // error.
                unreadCount = imService.getUnreadCount(Conversation.ConversationType.PRIVATE, targetId);
            } catch(Exception ignored) {}
        }
        return unreadCount;
    }

    @Override
    public String getConversationTitle(Context context, String targetId) {
        String title = "";
        // getCurrentUser() is called for its side effect of filling currentUser, which the next
        // line dereferences.
        if(imService != null && getCurrentUser() != null) {
            Conversation conversation = imService.getConversation(targetId, currentUser.userId);
            if(conversation != null) {
                MessageContent lastedMsg = conversation.getLatestMessage();
                if(lastedMsg != null) {
                    // The title is the summary of the latest message, not a name; it stays "" when
                    // unbound, when there is no user or when there is no message.
                    title = MessageContentRegistry.getContentSummary(lastedMsg);
                }
            }
        }
        return title;
    }

    @Override
    public boolean isLoggedIn() {
        return imService != null ? imService.isConnected() : false;
    }

    @Override
    public UserInfo getCurrentUser() {
        // Only queried once: after the first success the cached value is returned until logout
        // clears it.
        if(currentUser == null && imService != null) { // 请求当前登录用户信息
            com.ixnotia.imlib.model.UserInfo user = imService.getCurrentUser();
            if(user != null) {
                currentUser = new UserInfo();
                currentUser.userId = user.getUserId();
                currentUser.name = user.getName();
                currentUser.portraitUri = user.getPortraitUri() == null ? null : user.getPortraitUri().toString();
            }
        }
        return currentUser;
    }

    @Override
    public void openConversationList(Context context) {
        // Nothing happens unless a provider is set and it reports a logged-in user.
        if(userInfoProvider != null) { // 已设置用户信息提供接口
            UserInfo currentUser = userInfoProvider.getCurrentUser();
            if(currentUser != null) { // 用户完成登录
                if(imService == null) { // 服务未启动
                    Intent intent = new Intent(context, ImControlService.class);
                    if(currentUser != null) {
                        intent.putExtra("user_id", currentUser.userId);
                        intent.putExtra("user_session_token", userInfoProvider.getSessionTicket());
                    }
                    // Binding is asynchronous; imService is only set later in onServiceConnected,
                    // and the user id and session ticket reach the service as intent extras.
                    context.bindService(intent, this, Context.BIND_AUTO_CREATE); // 启动即时通讯服务
                } else { // 服务已经启动，发送登录请求
                    // With the service already bound, the login request is sent as a broadcast
                    // limited to this package.
                    Intent intent = new Intent("com.ixnotia.mobile.action.LOGIN");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }

                // The list screen is opened right away in both branches, without waiting for the
                // service to connect.
                Intent intent = new Intent(ACTION_START_CONVERSATION_LIST);
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void openConversation(Context context, String targetId, Map<String, Object> extras) {
        // Does nothing unless the context is an Activity and a user provider is set.
        if(context instanceof Activity // 上下文为Activity
                && userInfoProvider != null) { // 用户信息提供委托不为空
            UserInfo currentUser = userInfoProvider.getCurrentUser();
            if(currentUser != null) { // 用户完成登录
                if(imService == null) { // 服务未启动
                    Intent intent = new Intent(context, ImControlService.class);
                    if (currentUser != null) {
                        intent.putExtra("user_id", currentUser.userId);
                        intent.putExtra("user_session_token", userInfoProvider.getSessionTicket());
                    }
                    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                } else { // 服务已经启动，发送登录请求
                    Intent intent = new Intent("com.ixnotia.mobile.action.LOGIN");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }

                UserInfo userInfo = userInfoProvider.getUserInfoById(targetId);
                // The participant always carries the target id; name and portrait are added only
                // when the provider knows this user and has a non-empty portrait.
                com.ixnotia.imlib.model.UserInfo imUser = new com.ixnotia.imlib.model.UserInfo(targetId, null, null);
                if(userInfo != null) { // 已存在用户信息
                    imUser.setName(userInfo.name);
                    if (!TextUtils.isEmpty(userInfo.portraitUri)) {
                        imUser.setPortraitUri(Uri.parse(userInfo.portraitUri));
                    }
                }
                Intent intent = new Intent(ACTION_START_CONVERSATION);
                intent.setPackage(context.getPackageName());
                intent.putExtra("participant", imUser);
                JSONObject contextParams = new JSONObject();
                // extras must not be null, since containsKey is called on it directly.
                if (extras.containsKey("goods_name")) { // 产品名称
                    intent.putExtra("context_name", (String) extras.get("goods_name"));
                }
                if (extras.containsKey("goods_logo")) { // 产品图片
                    intent.putExtra("context_icon", (String) extras.get("goods_logo"));
                }
                if (extras.containsKey("goods_id")) { // 产品信息
                    // goods_id and targetId must be numeric strings, or parseInt throws
                    // NumberFormatException; for example goods_id "12" and targetId "34" produce
                    // {"pid":12,"shopNo":34}. context_params is added only when goods_id is
                    // present.
                    contextParams.put("pid", Integer.parseInt((String) extras.get("goods_id")));
                    contextParams.put("shopNo", Integer.parseInt(targetId));
                    intent.putExtra("context_params", contextParams.toJSONString());
                }
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void syncUserInfo(UserInfo userInfo) {
        if(imService != null) {
            // userInfo must not be null; the update is dropped while unbound and is not queued,
            // unlike login.
            Uri portraitUri = TextUtils.isEmpty(userInfo.portraitUri) ? null : Uri.parse(userInfo.portraitUri);
            com.ixnotia.imlib.model.UserInfo user = new com.ixnotia.imlib.model.UserInfo(userInfo.userId, userInfo.name, portraitUri);
            imService.onUserInfo(user);
        }
    }

    @Override
    public Object executeTask(String taskId, TaskListener listener, Object... args) {
        // Returns null when no task runner has been set.
        return extensionCallback != null ? extensionCallback.executeTask(taskId, listener, args) : null;
    }

    @Override
    public void setContextAction(ContextAction listener) {
        this.listener = listener;
    }

    @Override
    public void setUserProvider(UserProvider provider) {
        this.userInfoProvider = provider;
    }

    @Override
    public void setTaskRunner(TaskRunner callback) {
        this.extensionCallback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only the local binder is accepted; any other binder leaves imService null.
        if (service instanceof ImControlService.LocalBinder) {
            imService = ((ImControlService.LocalBinder) service).getService();
            // Registering here is what makes onConversation fire for this manager.
            imService.addConversationListener(this);
            // The stored login is replayed only when the service is not connected or has no
            // current user.
            if (!imService.isConnected() || imService.getCurrentUser() == null) {
                if(!TextUtils.isEmpty(pendingUsername)) { // 有暂存的登录信息，发送登录请求
                    Intent intent = new Intent("com.ixnotia.mobile.action.LOGIN");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("user_id", pendingUsername);
                    // A stored token takes precedence over a stored password.
                    if(pendingSessionToken != null) {
                        intent.putExtra("user_session_token", pendingSessionToken);
                    } else {
                        intent.putExtra("user_pwd", pendingPassword);
                    }
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if(imService != null) {
            // The listener is removed before the reference is dropped, so later events no longer
            // reach this manager.
            imService.removeConversationListener(this);
            imService = null;
        }
    }

    @Override
    public void onConversation(Conversation conversation) {
        // A broadcast goes out only when there are unread messages and the conversation is not set
        // to do-not-disturb.
        if(conversation.getUnreadMessageCount() > 0 && conversation.getNotificationStatus() != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {

            Intent chatIntent = new Intent(ACTION_NEW_CHAT_MESSAGE);
            chatIntent.putExtra("senderId", conversation.getTargetId());
            // senderName and title both carry the conversation title.
            chatIntent.putExtra("senderName", conversation.getConversationTitle());
            chatIntent.putExtra("title", conversation.getConversationTitle());
            chatIntent.putExtra("content", MessageContentRegistry.getContentSummary(conversation.getLatestMessage()));
            chatIntent.putExtra("senderTime", ImUtils.formatRelativeTimeMillis(conversation.getSentTime()));
            chatIntent.setPackage(context.getPackageName());
            context.sendBroadcast(chatIntent);
        }
    }

    @Override
    public void reconnect(Context context) {
        Intent intent = new Intent(context, ImControlService.class);
        // Passes only the server host and port; no user credentials are attached here.
        intent.putExtra("server_host", ServerConfig.imHost);
        intent.putExtra("server_port", ServerConfig.imPort);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbind(Context context) {
        if(imService != null) {
            // The reference is cleared first so the query methods fall back to their defaults at
            // once.
            imService.removeConversationListener(this);
            imService = null;
        }
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound;
            // that case is ignored.
            context.unbindService(this);
        } catch (IllegalArgumentException ignored) {}
    }

    @Override
    public void loginWithPassword(String username, String password) {
        if(imService != null) {
            imService.loginWithPassword(username, password);
        } else {
            // While unbound, the credentials are stored and any earlier token is cleared, so the
            // password is used when onServiceConnected replays the login.
            pendingUsername = username;
            pendingPassword = password;
            pendingSessionToken = null;
        }
    }

    @Override
    public void loginWithToken(String username, String sessionToken) {
        if(imService != null) {
            imService.loginWithToken(username, sessionToken);
        } else {
            // The stored password is left as it is, but the token is checked first on replay, so
            // the password is not used.
            pendingUsername = username;
            pendingSessionToken = sessionToken;
        }
    }
}
