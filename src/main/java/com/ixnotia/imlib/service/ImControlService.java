/*
 * Runs as an Android service that owns one IM client and a per-user greenDAO database, turning the
 * client's callbacks into database writes and broadcasts limited to this app's package. Login,
 * logout and network changes arrive through start or bind intents and the registered receiver, and
 * are queued on a single-thread executor. That executor opens the database named after the user
 * id, then connects and logs the client in. Received, sent and acknowledged messages pass through
 * saveAndBroadcastMessage and then updateConversation, which upserts the peer's conversation row
 * and hands out message ids from the shared latestMessageId counter. Most database readers and
 * writers synchronize on the service, and userInfoMap caches profiles loaded from the database or
 * pushed by the client.
 */
package com.ixnotia.imlib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ixnotia.imlib.BaseClient;
import com.ixnotia.imlib.ClientFactory;
import com.ixnotia.imlib.R;
import com.ixnotia.imlib.dao.ConversationDao;
import com.ixnotia.imlib.dao.DaoMaster;
import com.ixnotia.imlib.dao.DaoSession;
import com.ixnotia.imlib.dao.MessageDao;
import com.ixnotia.imlib.dao.UserInfoDao;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM服务类，负责管理消息、用户信息等的存储和维护，消息的收发，以及用户的登录等操作。
 * 每个用户使用各自的私人数据库，保证不同用户切换后聊天记录不会冲突。
 */
public class ImControlService extends Service implements BaseClient.ConnectionStatusListener,
        BaseClient.HistoryListener,BaseClient.LoginListener, BaseClient.MessageListener,
        BaseClient.UserInfoListener{

    /**
     * System connectivity action, handled by connectivityReceiver, which passes the current
     * network state to setOnline.
     */
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Handled by connectivityReceiver: a login intent may carry EXTRA_USER_ID, EXTRA_USER_PWD and
     * EXTRA_USER_SESSION_TOKEN, and a logout intent clears all three.
     */
    public static final String ACTION_MOBILE_LOGIN = "com.ixnotia.mobile.action.LOGIN";
    public static final String ACTION_MOBILE_LOGOUT = "com.ixnotia.mobile.action.LOGOUT";
    /**
     * Broadcast by onLoginSuccess with the stored UserInfo, only while a database session is open.
     */
    public static final String ACTION_IMLIB_LOGIN = "com.ixnotia.imlib.action.LOGIN";
    /**
     * Broadcast on every status the client reports, CONNECTING included, with the status in
     * EXTRA_CONNECTION_STATUS.
     */
    public static final String ACTION_CONNECTION_CHANGE = "com.ixnotia.imlib.action.CONNECTION_CHANGE";
    public static final String ACTION_IMLIB_LOGOUT = "com.ixnotia.imlib.action.LOGOUT";
    /**
     * Sent by onLoginError with the exception's code and detail in the two error extras.
     */
    public static final String ACTION_ERROR = "com.ixnotia.mobile.action.ERROR";
    /**
     * Broadcast for each message the client delivers, before its conversation is updated.
     */
    public static final String ACTION_INCOMING_MESSAGE = "com.ixnotia.mobile.action.INCOMING_MESSAGE";
    /**
     * Broadcast by sendMessage before the message is handed to the client.
     */
    public static final String ACTION_OUTCOMING_MESSAGE = "com.ixnotia.mobile.action.OUTCOMING_MESSAGE";
    public static final String ACTION_UPDATE_USER_INFO = "com.ixnotia.mobile.action.UPDATE_USER_INFO";
    public static final String ACTION_UPDATE_MESSAGE = "com.ixnotia.mobile.action.UPDATE_MESSAGE";
    public static final String ACTION_UPDATE_CONVERSATION = "com.ixnotia.mobile.action.UPDATE_CONVERSATION";
    public static final String ACTION_RECEIVE_HISTORY_MESSAGE = "com.ixnotia.mobile.action.RECEIVE_HISTORY_MESSAGE";
    public static final String ACTION_FINISH_HISTORY_MESSAGE = "com.ixnotia.mobile.action.FINISH_HISTORY_MESSAGE";
    /**
     * Broadcast by getUserInfo when the client declines to request a missing profile, so that
     * another part of the app can supply it.
     */
    public static final String ACTION_REQUEST_USER_INFO = "com.ixnotia.mobile.action.REQUEST_USER_INFO";
    public static final String ACTION_UPLOAD_IMAGE = "com.ixnotia.imlib.action.UPLOAD_IMAGE";

    /**
     * Read by handleIntent and passed to the client's init on every start or bind; it may be null.
     */
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_SERVER_HOST = "server_host";
    public static final String EXTRA_SERVER_PORT = "server_port";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_PWD = "user_pwd";
    public static final String EXTRA_USER_SESSION_TOKEN = "user_session_token";
    public static final String EXTRA_USER_INFO = "user_info";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CONVERSATION = "conversation";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_DESCRIPTION = "error_description";
    /**
     * On conversation and user-info broadcasts this is true when the entry is new; the message
     * broadcasts shown here always pass false.
     */
    public static final String EXTRA_UPDATE_FLAG = "update_flag";
    public static final String EXTRA_CONNECTION_STATUS = "connection_status";
    /** 网页联系(contactOne/contactAlot)：登录账号、密码、以逗号分隔的目标ID和要发送的内容 */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_PWD = "pwd";
    public static final String EXTRA_IDS = "ids";
    public static final String EXTRA_CONTENT = "content";
    /**
     * Started as an activity inside this package when a web contact names exactly one target.
     */
    public static final String ACTION_START_CONVERSATION = "com.ixnotia.mobile.action.START_CONVERSATION";

    /**
     * Base name of each user's database: openUserDatabase appends "_" and the user id, so user 42
     * gets "okweiim-db_42".
     */
    private static final String DB_NAME = "okweiim-db";
    /**
     * Passed to imClient.connect by the first-login paths before the real login is sent.
     */
    private static final String DUMMY_USER_ID = "123456789";

    /**
     * Returned from onBind so in-process callers can reach this instance through getService.
     */
    private LocalBinder binder = new LocalBinder();
    private BaseClient imClient = null;
    /**
     * Runs the login and logout tasks one at a time, in the order they are submitted.
     */
    private ExecutorService executor;
    /**
     * Last status the client reported; sendPasswordLogin and sendTokenLogin read it to avoid
     * overlapping a connect or login already under way.
     */
    private BaseClient.ConnectionStatusListener.ConnectionStatus connectionStatus = BaseClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /**
     * Starts as the bare base name, which never matches a per-user name, so the first
     * openUserDatabase call always opens a database.
     */
    private String currentDbName = DB_NAME;
    private DaoMaster daoMaster = null;
    private DaoSession daoSession = null;
    /**
     * Created when the service object is built, which Android does on the main thread, so posted
     * runnables run there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Profile cache keyed by user id: openUserDatabase refills it from the table, and
     * onLoginSuccess and onUserInfo add to it. getUserInfo asks the server only on a miss.
     */
    private Map<String, UserInfo> userInfoMap = new HashMap<>();
    private Set<Conversation> conversationSet = new HashSet<>();
    /**
     * sendMessage adds each outgoing message and onMessageReceived removes it; only a successful
     * removal triggers an update, so each acknowledgement is acted on once and acknowledgements
     * for unknown messages are ignored.
     */
    private Set<Message> messageSet = Collections.synchronizedSet(new HashSet<Message>());
    /**
     * Highest message id seen. openUserDatabase raises it to the largest latestMessageId among
     * stored conversations, and nextMessageId and updateConversation pre-increment it. With stored
     * ids 5 and 9, the next message gets 10.
     */
    private int latestMessageId = 0;
    /**
     * Notified by updateConversation and onUserInfo on the calling thread; add and remove are not
     * synchronized.
     */
    private List<BaseClient.ConversationListener> conversationListeners = new ArrayList<>();

    /**
     * Cleared while a login path calls imClient.reconnect, so a CONNECTED status reported during
     * that call does not post its own login; the path sends the login itself straight afterwards.
     */
    private boolean reconnectEnabled = true;
    /**
     * Credentials kept for automatic re-login when the client reports CONNECTED or the network
     * returns; only the logout broadcast clears them.
     */
    private String userId;
    private String password;
    private String sessionToken;
    /**
     * Targets from a web contact that are waiting for a login; sendPendingContacts empties the
     * list once they are sent.
     */
    private List<String> pendingContactIds = new ArrayList<>();
    private String pendingContactContent;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newFixedThreadPool(1);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTIVITY_CHANGE);
        filter.addAction(ACTION_MOBILE_LOGIN);
        filter.addAction(ACTION_MOBILE_LOGOUT);
        // The login and logout broadcasts carry credentials: from API 33 RECEIVER_NOT_EXPORTED takes
        // them from this app alone (the system's connectivity broadcast still arrives).
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate. shutdown lets queued login and logout tasks finish but rejects new
        // ones.
        unregisterReceiver(connectivityReceiver);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A binding intent goes through the same handling as a start, so binding alone creates and
        // configures the client.
        handleIntent(intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on later binds. onRebind does not run
        // handleIntent, so extras on a rebind intent are not read.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY has the system recreate the service after it is killed, which may deliver a
        // null intent; handleIntent accepts null.
        return START_STICKY;
    }

    @Override
    public void onStatusChanged(BaseClient.ConnectionStatusListener.ConnectionStatus status) {
        // Stored before branching so that the posted login below sees the latest status when it
        // runs.
        connectionStatus = status;

        if (status == BaseClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            if (reconnectEnabled) {
                // Re-login runs only for a non-empty, all-digit user id, on the main thread, and
                // prefers the session token over the password.
                if (!TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(sessionToken)) {
                                sendTokenLogin(userId, sessionToken);
                            } else if (!TextUtils.isEmpty(password) ) {
                                sendPasswordLogin(userId, password);
                            }
                        }
                    });
                }
            }
        }
        else if (status == BaseClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {

        }
        else if (status == BaseClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            Log.d("imlib","disconnect!");
            // Logs out only if the client still reports itself connected after announcing
            // DISCONNECTED.
            if (isConnected()) {
                logout();
            }
        }

        Intent intent = new Intent(ACTION_CONNECTION_CHANGE);
        intent.putExtra(EXTRA_CONNECTION_STATUS, status);
        sendAppBroadcast(intent);
    }

    @Override
    public synchronized void onLoginSuccess(UserInfo userInfo) {
        Log.d("imlib","login sucess!");
        if (daoSession != null && daoSession.getUserInfoDao() != null) {
            UserInfo existInfo = userInfoMap.get(userInfo.getUserId());
            // A cached profile wins over the login payload. For an unknown user the payload is
            // cached and stored, and a fuller profile is requested.
            if (existInfo == null) {
                getUserInfo(userInfo.getUserId()); // asks the server for the name and portrait
                existInfo = userInfo;
                userInfoMap.put(userInfo.getUserId(), userInfo);
            }
            // insertOrReplace returns the row id, which is copied back so later updates hit the
            // same row.
            long id = daoSession.getUserInfoDao().insertOrReplace(existInfo);
            existInfo.setId(id);

            Intent intent = new Intent(ACTION_IMLIB_LOGIN);
            intent.putExtra(EXTRA_USER_INFO, existInfo);
            sendAppBroadcast(intent);
        }

        // Runs even when no database is open: fetches contacts, then sends anything contactFromWeb
        // queued before the login finished.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                imClient.getContacts();
                sendPendingContacts();
            }
        });
    }

    @Override
    public void onLoginError(BaseClient.ClientException exception) {
        // The disconnect is posted to the main thread while the error is broadcast at once, so
        // receivers may see the error before the client disconnects.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                imClient.disconnect();
            }
        });
        Intent intent = new Intent(ACTION_ERROR);
        intent.putExtra(EXTRA_ERROR_CODE, exception.getErrorCode());
        intent.putExtra(EXTRA_ERROR_DESCRIPTION, exception.getDetail());
        sendAppBroadcast(intent);
    }

    @Override
    public boolean onMessageReceivedAt(Message message, int position) {
        // getUserInfo asks the server only when the sender is not cached.
        if (!TextUtils.isEmpty(message.getSenderUserId())) {
            getUserInfo(message.getSenderUserId());
        }
        // A message whose id is still 0 is broadcast but not stored here, because
        // saveAndBroadcastMessage needs a positive id; updateConversation then gives it the next
        // id.
        saveAndBroadcastMessage(message, false, ACTION_INCOMING_MESSAGE);
        // true increments the conversation's unread count, since this is a received message.
        updateConversation(message, true);
        return true;
    }

    @Override
    public boolean onMessageReceived(Message message) {
        // Handles a message that sendMessage put in messageSet. It is rebroadcast as an update,
        // and its conversation is refreshed without touching the unread count.
        if (messageSet.remove(message)){
            saveAndBroadcastMessage(message, false, ACTION_UPDATE_MESSAGE);
            updateConversation(message, false);
        }
        return true;
    }

    @Override
    public synchronized void onUserInfo(UserInfo userInfo) {
        // Worked out before the put, so the flag is true only the first time this id is seen. It
        // becomes EXTRA_UPDATE_FLAG on the broadcast below.
        boolean newInfo = !userInfoMap.containsKey(userInfo.getUserId());
        userInfoMap.put(userInfo.getUserId(), userInfo);

        //更新用户信息到数据库
        if (daoSession != null && daoSession.getUserInfoDao() != null) {
            long id = daoSession.getUserInfoDao().insertOrReplace(userInfo);
            userInfo.setId(id);

            Intent intent = new Intent(ACTION_UPDATE_USER_INFO);
            intent.putExtra(EXTRA_USER_INFO, userInfo);
            intent.putExtra(EXTRA_UPDATE_FLAG, newInfo);
            sendAppBroadcast(intent);
        }

        //更新会话、消息中的用户信息，以显示用户名、头像等信息
        List<Message> unReplacedMessages = new ArrayList<>();
        if (daoSession != null && daoSession.getMessageDao() != null && daoSession.getConversationDao() != null) {
            // For any user other than the one logged in, a private conversation is created if none
            // exists. Its title comes from getConversationTitle, which now finds this profile in
            // the cache, so a user named Ann yields the title "Ann".
            if (getCurrentUser() != null && !getCurrentUser().getUserId().equals(userInfo.getUserId())) {
                QueryBuilder<Conversation> builder = daoSession.getConversationDao().queryBuilder();
                builder.where(builder.and(ConversationDao.Properties.TargetId.eq(userInfo.getUserId()),
                        ConversationDao.Properties.ConversationType.eq(Conversation.ConversationType.PRIVATE.getValue())));
                List<Conversation> list = builder.list();
                if (list == null || list.size() == 0) {
                    Conversation conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE,
                            userInfo.getUserId(),
                            "");
                    conversation.setConversationTitle(getConversationTitle(conversation.getConversationType(), conversation.getTargetId()));
                    conversation.setSenderUserId(getCurrentUser().getUserId());
                    saveConversation(conversation);
                    notifyConversationListeners(conversation);

                    Intent intent = new Intent(ACTION_UPDATE_CONVERSATION);
                    intent.putExtra(EXTRA_CONVERSATION, conversation);
                    intent.putExtra(EXTRA_UPDATE_FLAG, true);
                    sendAppBroadcast(intent);
                }

            }

            // Collects the messages received from this user and the messages sent to this user;
            // both lists may contain content that has no profile attached yet.
            QueryBuilder<Message> builder = daoSession.getMessageDao().queryBuilder();
            builder.where(builder.and(MessageDao.Properties.MessageDirection.eq(Message.MessageDirection.RECEIVE.getValue()),
                    MessageDao.Properties.SenderUserId.eq(userInfo.getUserId())));
            List<Message> msgList1 = builder.list();
            if (msgList1 != null) unReplacedMessages.addAll(msgList1);

            builder = daoSession.getMessageDao().queryBuilder();
            builder.where(builder.and(MessageDao.Properties.MessageDirection.eq(Message.MessageDirection.SEND.getValue()),
                    MessageDao.Properties.TargetId.eq(userInfo.getUserId())));
            List<Message> msgList2 = builder.list();
            if (msgList2 != null) unReplacedMessages.addAll(msgList2);
        }

        for (Message message : unReplacedMessages) {
            // Messages without content have nowhere to hold a profile and are skipped.
            if (message.getContent() == null) {
                continue;
            }

            boolean replaced = false;
            // A profile is attached only where none exists, so a profile already set on a message
            // is never overwritten.
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE){
                if (TextUtils.equals(message.getSenderUserId(), userInfo.getUserId()) && message.getContent().getUserInfo() == null){
                    message.getContent().setUserInfo(userInfo);
                    replaced = true;
                }
            }
            else{
                if (TextUtils.equals(message.getTargetId(), userInfo.getUserId()) && message.getContent().getUserInfo() == null){
                    message.getContent().setUserInfo(userInfo);
                    replaced = true;
                }
            }

            if (replaced){
                // false keeps the unread count unchanged; the conversation's latest message and
                // time are still refreshed.
                updateConversation(message, false);

                Intent intent = new Intent(ACTION_UPDATE_MESSAGE);
                intent.putExtra(EXTRA_MESSAGE, message);
                intent.putExtra(EXTRA_UPDATE_FLAG, false);
                sendAppBroadcast(intent);
            }
        }
    }

    @Override
    public void onHistoryMessage(short msgNum, short msgNo, Message message) {
        Intent intent = new Intent(ACTION_RECEIVE_HISTORY_MESSAGE);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra("msgNum", msgNum);
        intent.putExtra("msgNo", msgNo);
        sendAppBroadcast(intent);
    }

    @Override
    public void onEmptyHistory(short msgNum, long sendWeiid, long receiveWeiid) {
        Intent intent = new Intent(ACTION_FINISH_HISTORY_MESSAGE);
        intent.putExtra("msgNum", msgNum);
        intent.putExtra("sendWeiid", sendWeiid);
        intent.putExtra("receiveWeiid", receiveWeiid);
        sendAppBroadcast(intent);
    }

    /**
     * Stores the credentials on the caller's thread, then queues the database open, connect and
     * login on the executor so the caller does not block.
     */
    public void loginWithPassword(String userId, String password) {
        this.userId = userId;
        this.password = password;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                loginWithPasswordAsync();
            }
        });
    }

    private void loginWithPasswordAsync() {
        // Opened before any login so that callbacks from this login find daoSession set to this
        // user's database.
        openUserDatabase(userId);

        // A different user, or the same user with the client disconnected: the connection is
        // restarted and the login sent. For the same user while still connected, neither branch
        // runs and nothing is sent.
        if (getCurrentUser() != null && (!getCurrentUser().getUserId().equalsIgnoreCase(userId) ||
            !imClient.isConnected())) {
            reconnectEnabled = false;
            imClient.reconnect();
            reconnectEnabled = true;
            imClient.login(userId, password);
        }

        // 已连上(上面刚重连、或登录中)时不再重启连接：服务器在该连接上发出的离线消息会随之丢失
        if (getCurrentUser() == null && !imClient.isConnected() && !TextUtils.isEmpty(userId)) {
            setDefaultUser(DUMMY_USER_ID);
            imClient.login(userId, password);
        }
    }

    /**
     * Token counterpart of loginWithPassword. Both fields remain set, and the re-login paths
     * prefer the token.
     */
    public void loginWithToken(String userId, String sessionToken) {
        this.userId = userId;
        this.sessionToken = sessionToken;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                loginWithTokenAsync();
            }
        });
    }

    /**
     * Follows the same steps as loginWithPasswordAsync, with token login in place of password
     * login.
     */
    private void loginWithTokenAsync() {
        openUserDatabase(userId);

        // 另一用户，或同一用户注销后再登录(断开时客户端仍保留该用户)
        if (getCurrentUser() != null && (!getCurrentUser().getUserId().equalsIgnoreCase(userId) || !imClient.isConnected())) {
            reconnectEnabled = false;
            imClient.reconnect();
            reconnectEnabled = true;
            imClient.loginWithToken(userId, sessionToken);
        }

        // 同上：已连上时不再重启连接(上面刚重连，或密码登录刚在此连接上发出登录)
        if (getCurrentUser() == null && !imClient.isConnected() && !TextUtils.isEmpty(userId)) {
            setDefaultUser(DUMMY_USER_ID);
            imClient.loginWithToken(userId, sessionToken);
        }
    }

    /**
     * Queued behind any pending login, so a login followed by a logout runs in that order.
     */
    public void logout() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logoutAsync();
            }
        });
    }

    private void logoutAsync() {
        logoutInternal();
    }

    /**
     * The client and its five listener registrations are set up once. init runs on every start or
     * bind with the key from that intent.
     */
    private void ensureClient(String appKey) {
        if (imClient == null) {
            imClient = ClientFactory.createCurrent();

            imClient.setConnectionListener(this);
            imClient.setLoginListener(this);
            imClient.setMessageListener(this);
            imClient.setUserInfoListener(this);
            imClient.setHistoryListener(this);
        }

        initClient(appKey);
    }

    /**
     * Keeps one open database per user. Calling again for the same user, even with different
     * letter case, reuses it. Another user's id closes the current session and database first.
     */
    private synchronized void openUserDatabase(String userId) {
        String newDbName = DB_NAME + "_" + userId;

        if (!currentDbName.equalsIgnoreCase(newDbName)) {
            if (daoSession != null) {
                daoSession.clear();
                daoSession = null;
            }

            if (daoMaster != null) {
                daoMaster.getDatabase().close();
            }
            daoMaster = null;
        }
        // daoMaster is null on the first call, after a user switch and after logoutInternal, so
        // the same user's database is reopened after a logout.
        if (daoMaster == null) {
            currentDbName = newDbName;

            DaoMaster.OpenHelper helper = DaoMaster.createOpenHelper(this, currentDbName);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        // A fresh session replaces the whole profile cache with this database's users. It only
        // ever raises latestMessageId, so ids keep growing across user switches.
        if (daoSession == null) {
            daoSession = daoMaster.newSession();

            //加载用户数据使下次获取用户信息时无需连接到服务器
            if (daoSession.getUserInfoDao() != null) {
                List<UserInfo> userInfoList = daoSession.getUserInfoDao().loadAll();
                userInfoMap.clear();
                if (userInfoList != null) {
                    for (UserInfo userInfo: userInfoList) {
                        userInfoMap.put(userInfo.getUserId(), userInfo);
                    }
                }
            }

            if (daoSession.getConversationDao() != null) {
                List<Conversation> conversations = daoSession.getConversationDao().loadAll();
                for (Conversation conversation : conversations) {
                    if (conversation.getLatestMessageId() > latestMessageId) {
                        latestMessageId = conversation.getLatestMessageId();
                    }
                }
            }
        }
    }

    private void handleIntent(Intent intent) {
        // A null intent, as on a sticky restart, still creates the client, with a null key.
        String appKey = null;
        if (intent != null) appKey = intent.getStringExtra(EXTRA_APP_KEY);
        ensureClient(appKey);

        if (intent != null && intent.hasExtra(EXTRA_SERVER_HOST)) {
            // Changes the host only when the extra is present. A missing port keeps the client's
            // current port. The host is stored for later connects, and no connection is made here.
            connectServer(intent.getStringExtra(EXTRA_SERVER_HOST),
                    intent.getIntExtra(EXTRA_SERVER_PORT, imClient.getPort()));
        }
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_IDS))) {
            contactFromWeb(intent.getStringExtra(EXTRA_ACCOUNT), intent.getStringExtra(EXTRA_PWD),
                    intent.getStringExtra(EXTRA_IDS), intent.getStringExtra(EXTRA_CONTENT));
        }
    }

    /**
     * 网页联系：登录后把内容发给每个目标；只有一个目标时打开与他的会话。
     */
    private void contactFromWeb(String account, String pwd, String ids, String content) {
        // Replaces any earlier pending list. Blank pieces are dropped and the rest trimmed, so "
        // 12, ,34" gives 12 and 34.
        pendingContactIds.clear();
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                pendingContactIds.add(id.trim());
            }
        }
        pendingContactContent = content;
        // Sends at once when already logged in and connected; otherwise logs in with the given
        // account, and onLoginSuccess sends the list. With no account the list waits for the next
        // successful login.
        if (getCurrentUser() != null && isConnected()) {
            sendPendingContacts();
        } else if (!TextUtils.isEmpty(account)) {
            loginWithPassword(account, pwd);
        }
    }

    /**
     * Called on the main thread after a login, or on the caller's thread from contactFromWeb. Each
     * target gets a text message with a fresh id from nextMessageId.
     */
    private void sendPendingContacts() {
        if (pendingContactIds.isEmpty()) {
            return;
        }
        for (String id : pendingContactIds) {
            // Empty content sends nothing, but a single target still gets its conversation opened
            // below.
            if (!TextUtils.isEmpty(pendingContactContent)) {
                Message message = Message.obtain(id, Conversation.ConversationType.PRIVATE,
                        TextMessage.fromContent(pendingContactContent));
                message.setMessageId(nextMessageId());
                sendMessage(message, id);
            }
        }
        if (pendingContactIds.size() == 1) {
            String id = pendingContactIds.get(0);
            // Falls back to a profile that holds only the id when the target is not cached.
            UserInfo participant = userInfoMap.containsKey(id) ? userInfoMap.get(id) : new UserInfo(id, null, null);
            Intent intent = new Intent(ACTION_START_CONVERSATION);
            intent.setPackage(getPackageName());
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("participant", participant);
            startActivity(intent);
        }
        // Cleared so that a later login does not resend the same messages.
        pendingContactIds.clear();
    }

    public void connectServer(String host, int port) {
        imClient.setHost(host, port);
    }

    private void initClient(String appKey) {
        imClient.init(this, appKey);
    }

    /**
     * Connects the client under the given id; a real login must follow.
     */
    private void setDefaultUser(String userId) {
        imClient.connect(userId);
    }

    private void sendPasswordLogin(String userId, String password) {
        // Skipped while a connect or login is in progress, so an automatic re-login does not
        // overlap one already running.
        if (connectionStatus != BaseClient.ConnectionStatusListener.ConnectionStatus.CONNECTING &&
                connectionStatus != BaseClient.ConnectionStatusListener.ConnectionStatus.LOGINING) {
            imClient.login(userId, password);
        }
    }

    private void sendTokenLogin(String userId, String sessionToken) {
        if (connectionStatus != BaseClient.ConnectionStatusListener.ConnectionStatus.CONNECTING &&
                connectionStatus != BaseClient.ConnectionStatusListener.ConnectionStatus.LOGINING) {
            imClient.loginWithToken(userId, sessionToken);
        }
    }

    private void logoutInternal() {
        // Announced before disconnecting, so receivers hear of the logout before the client's
        // DISCONNECTED status.
        Intent intent = new Intent(ACTION_IMLIB_LOGOUT);
        sendAppBroadcast(intent);

        // Credentials stay set, so setOnline or a later CONNECTED status can log the same user
        // back in; only the logout broadcast clears them.
        imClient.disconnect();
        // 与各读取方(synchronized方法)互斥：置空不落在其检查与使用之间；disconnect留在锁外(其回调线程也取此锁)
        synchronized (this) {
            if (daoSession != null) {
                daoSession.clear();
                daoSession = null;
            }
            if (daoMaster != null) {
                daoMaster.getDatabase().close();
            }
        }

        // With daoMaster null, the next openUserDatabase reopens a database even for the same
        // user.
        daoMaster = null;
    }

    private boolean isNetworkAvailable() {
        // Only a connected network counts. When there is no active network, getActiveNetworkInfo
        // returns null, the exception is caught, and the result is false.
        boolean connectedOrConnecting = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            connectedOrConnecting = info.isConnected();
        }catch(Exception e){

        }
        return connectedOrConnecting;
    }
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only extras that are present replace the stored values; a missing extra keeps the
            // earlier credential. A non-empty token chooses token login.
            if (ACTION_MOBILE_LOGIN.equals(intent.getAction())) {
                if (intent != null && intent.hasExtra(EXTRA_USER_ID)) {
                    userId = intent.getStringExtra(EXTRA_USER_ID);
                }
                if (intent != null && intent.hasExtra(EXTRA_USER_PWD)) {
                    password = intent.getStringExtra(EXTRA_USER_PWD);
                }
                if (intent != null && intent.hasExtra(EXTRA_USER_SESSION_TOKEN)) {
                    sessionToken = intent.getStringExtra(EXTRA_USER_SESSION_TOKEN);
                }

                if (!TextUtils.isEmpty(sessionToken)){
                    loginWithToken(userId, sessionToken);
                }
                else{
                    loginWithPassword(userId, password);
                }
            } else if (ACTION_MOBILE_LOGOUT.equals(intent.getAction())) {
                // 注销后网络恢复时不再用旧账号重新登录
                userId = null;
                password = null;
                sessionToken = null;
                logout();
            } else if (ACTION_CONNECTIVITY_CHANGE.equals(intent.getAction())) {
                // setOnline compares this with the client's state and acts only on a change.
                setOnline(isNetworkAvailable());
            }
        }
    };

    public void sendMessage(Message message, String tarWeiid) {
        // Requests the target's profile if it is not cached, whether or not the message is sent.
        getUserInfo(tarWeiid);
        // A target id that is not all digits is dropped: nothing is stored, broadcast or sent.
        if(TextUtils.isDigitsOnly(tarWeiid)) {
            if (message.getConversationType() == null) {
                message.setConversationType(Conversation.ConversationType.PRIVATE);
            }

            if (message.getTargetId() == null) {
                message.setTargetId(tarWeiid);
            }

            if (message.getMessageDirection() == null) {
                message.setMessageDirection(Message.MessageDirection.SEND);
            }
            // Sender, time and SENDING status are always set, while type, target and direction are
            // filled only when they are missing.
            message.setSenderUserId(userId);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(Message.SentStatus.SENDING);

            // The message is stored only if it already has a positive id, as messages from
            // sendPendingContacts do.
            saveAndBroadcastMessage(message, false, ACTION_OUTCOMING_MESSAGE);
            updateConversation(message, true);
            // kept before sending: the client's acknowledgement (onMessageReceived) may come before sendMessage returns
            messageSet.add(message);
            imClient.sendMessage(message, tarWeiid);
        }
    }

    /**
     * Needs imClient, which exists only after the first start or bind has run handleIntent.
     */
    public boolean isConnected() {
        return imClient.isConnected();
    }

    /**
     * Acts only when a client and a user id exist and the requested state differs from the
     * client's. Going online runs the full login path, token first; going offline tells the client
     * the network is down.
     */
    public void setOnline(boolean online) {
        if (imClient != null && !TextUtils.isEmpty(userId)) {
            if ((isConnected() && !online) || (!isConnected() && online)) {
                if (online) {
                    if (!TextUtils.isEmpty(sessionToken)){
                        loginWithToken(userId, sessionToken);
                    }
                    else{
                        loginWithPassword(userId, password);
                    }
                } else {
                    imClient.setNetState(online);
                }
            }
        }
    }

    /**
     * Returns the client's current user, which stays set after a disconnect; null before the
     * client exists.
     */
    public UserInfo getCurrentUser() {
        if (imClient != null) {
            return imClient.getUserInfo();
        }

        return null;
    }

    public String getSessionToken() {
        if (imClient != null) {
            return imClient.getToken();
        }

        return null;
    }

    public BaseClient.ConnectionStatusListener.ConnectionStatus getConnectionStatus(){
        return connectionStatus;
    }

    /**
     * Results come back through onHistoryMessage and onEmptyHistory as broadcasts.
     */
    public void requestHistory(String receiveWeiid, long sendTime, long recTime){
        imClient.getHistory(receiveWeiid, sendTime, recTime);
    }

    public void syncHistory(){
        // Makes the same getContacts call that runs after each login.
        imClient.getContacts();
    }

    /**
     * Stores the message only when a session is open and its id is positive, but always
     * broadcasts, even with no database open.
     */
    private synchronized void saveAndBroadcastMessage(Message message, boolean newVersion, String action) {
        //更新消息到数据库
        if (daoSession != null && message.getMessageId() > 0) {
            long id = daoSession.getMessageDao().insertOrReplace(message);
            message.setId(id);
        }

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_UPDATE_FLAG, newVersion);
        sendAppBroadcast(intent);
    }

    private synchronized void updateConversation(Message message, boolean incLatestMessageId) {
        // The conversation is keyed by the peer and the type: the sender for a received message,
        // the target for a sent one. The message must have a conversation type.
        if (daoSession != null && daoSession.getConversationDao() != null) {
            String targetId = "";
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                targetId = message.getSenderUserId();
            }
            else {
                targetId = message.getTargetId();
            }

            QueryBuilder<Conversation> builder = daoSession.getConversationDao().queryBuilder();
            builder.where(builder.and(ConversationDao.Properties.TargetId.eq(targetId),
                    ConversationDao.Properties.ConversationType.eq(message.getConversationType().getValue())));
            List<Conversation> list = builder.list();
            Conversation conversation = null;
            boolean newVersion = false;

            if (list != null && list.size() > 0) {
                conversation = list.get(0);
            }
            else {
                conversation = Conversation.obtain(message.getConversationType(),
                        targetId,
                        "");
                newVersion = true;
            }

            conversation.setLatestMessage(message.getContent());
            conversation.setDeleted(false);
            conversation.setSenderUserId(userId);

            // An id of 0 takes the next counter value: with latestMessageId at 9, the message
            // becomes 10, and so does the conversation's latest id.
            if (message.getMessageId() == 0) {
                message.setMessageId(++latestMessageId);
            }
            conversation.setLatestMessageId(message.getMessageId());
            conversation.setReceivedTime(System.currentTimeMillis());

            // Only received messages reached with the increment flag raise the unread count, e.g.
            // 2 becomes 3.
            if (incLatestMessageId && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                int count = conversation.getUnreadMessageCount();
                conversation.setUnreadMessageCount(count + 1);
            }

            // If the title is already set, or the peer is not cached, the conversation is kept as
            // it is. Otherwise the title is filled from the cached profile before listeners are
            // told.
            if (!TextUtils.isEmpty(conversation.getConversationTitle()) ||
                    !userInfoMap.containsKey(conversation.getTargetId())) {
                notifyConversationListeners(conversation);
                conversationSet.add(conversation);
            }
            else {
                conversation.setConversationTitle(getConversationTitle(conversation.getConversationType(), conversation.getTargetId()));
                conversationSet.remove(conversation);
                notifyConversationListeners(conversation);
            }

            // Written last so the stored row holds the title, unread count and latest message set
            // above.
            long id = daoSession.getConversationDao().insertOrReplace(conversation);
            conversation.setId(id);

            Intent intent = new Intent(ACTION_UPDATE_CONVERSATION);
            intent.putExtra(EXTRA_CONVERSATION, conversation);
            intent.putExtra(EXTRA_UPDATE_FLAG, newVersion);
            sendAppBroadcast(intent);
        }
    }

    public String getConversationTitle(Conversation.ConversationType conversationType, String targetId){
        // Stays empty while the target's profile is uncached; getUserInfo then requests it, and
        // onUserInfo fills in the title later.
        String title = "";
        UserInfo userInfo = getUserInfo(targetId);
        if(userInfo != null){
            if(conversationType == Conversation.ConversationType.PRIVATE){
                title = userInfo.getName();
            }
            else if(conversationType == Conversation.ConversationType.GROUP){
                // Group, discussion and customer-service titles put a prefix from string resources
                // before the name; other types get an empty title.
                title = getString(R.string.conversation_prefix_group) + userInfo.getName();
            }
            else if(conversationType == Conversation.ConversationType.DISCUSSION){
                title = getString(R.string.conversation_prefix_discussion) + userInfo.getName();
            }
            else if(conversationType == Conversation.ConversationType.CUSTOMER_SERVICE){
                title = getString(R.string.conversation_prefix_customer_service) + userInfo.getName();
            }
        }

        return title;
    }

    public UserInfo getUserInfo(String targetId) {
        // Returns the cached profile or null, without waiting. Each miss asks again, since
        // outstanding requests are not tracked.
        UserInfo userInfo = userInfoMap.get(targetId);
        if (userInfo == null && imClient != null) {
            // When the client declines the request, the app is asked by broadcast instead.
            if (!imClient.requestUserInfo(targetId)) {
                Intent intent = new Intent(ACTION_REQUEST_USER_INFO);
                intent.putExtra(EXTRA_USER_ID, targetId);
                sendAppBroadcast(intent);
            }
        }

        return userInfo;
    }

    public synchronized int getTotalUnreadCount() {
        int totalCount = 0;
        if (daoSession != null && daoSession.getConversationDao() != null) {
            // loadAll applies no filter, so conversations marked deleted are counted as well.
            List<Conversation> list = daoSession.getConversationDao().loadAll();
            for (Conversation conversation : list){
                totalCount += conversation.getUnreadMessageCount();
            }
        }

        return totalCount;
    }

    public synchronized int getUnreadCountByTypes(Conversation.ConversationType[] types) {
        int totalCount = 0;
        if (daoSession != null && daoSession.getConversationDao() != null && types != null && types.length > 0) {
            // Runs one query per type, so a type listed twice is counted twice. A null or empty
            // array gives 0.
            for (Conversation.ConversationType type : types) {
                QueryBuilder<Conversation> builder = daoSession.getConversationDao().queryBuilder();
                builder.where(ConversationDao.Properties.ConversationType.eq(type.getValue()));
                List<Conversation> list = builder.list();
                for (Conversation conversation : list) {
                    totalCount += conversation.getUnreadMessageCount();
                }
            }
        }

        return totalCount;
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        int totalCount = 0;
        if (daoSession != null && daoSession.getConversationDao() != null && type != null){
            // Sums over every row matching the type and peer; normally that is one row.
            QueryBuilder<Conversation> builder = daoSession.getConversationDao().queryBuilder();
            builder.where(builder.and(ConversationDao.Properties.ConversationType.eq(type.getValue()),
                    ConversationDao.Properties.TargetId.eq(targetId)));
            List<Conversation> list = builder.list();
            for (Conversation conversation : list){
                totalCount += conversation.getUnreadMessageCount();
            }
        }

        return totalCount;
    }

    public synchronized boolean saveConversation(Conversation conversation) {
        // Upserts by type and peer. On update, the stored row's id, top flag and deleted flag
        // overwrite those on the passed object, so this method cannot change them. Any database
        // exception gives false.
        if (daoSession != null && daoSession.getConversationDao() != null) {
            QueryBuilder<Conversation> builder = daoSession.getConversationDao().queryBuilder();
            builder.where(builder.and(ConversationDao.Properties.ConversationType.eq(conversation.getConversationType().getValue()),
                    ConversationDao.Properties.TargetId.eq(conversation.getTargetId())));
            List<Conversation> list = builder.list();
            try {
                if (list != null && list.size() > 0) {
                    conversation.setId(list.get(0).getId());
                    conversation.setTop(list.get(0).isTop());
                    conversation.setDeleted(list.get(0).isDeleted());

                    daoSession.getConversationDao().update(conversation);
                }
                else {
                    daoSession.getConversationDao().insert(conversation);
                }

                return true;
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return false;
    }

    public synchronized Conversation getConversation(String weiId, String destWeiId) {
        // The first argument matches the target and the second matches the conversation's owner;
        // only the first matching row is returned.
        if (daoSession != null && daoSession.getConversationDao() != null) {
            QueryBuilder<Conversation> builder = daoSession.getConversationDao().queryBuilder();
            builder.where(builder.and(ConversationDao.Properties.TargetId.eq(weiId),
                    ConversationDao.Properties.SenderUserId.eq(destWeiId)));
            List<Conversation> list = builder.list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }

        return null;
    }

    public synchronized List<Conversation> getConversations() {
        // Hides rows marked deleted and lists top conversations first, each group ordered newest
        // received first.
        if (daoSession != null && daoSession.getConversationDao() != null) {
            QueryBuilder<Conversation> builder = daoSession.getConversationDao().queryBuilder();
            builder.where(builder.or(ConversationDao.Properties.IsDeleted.isNull(), ConversationDao.Properties.IsDeleted.eq(0)));

            builder.orderDesc(ConversationDao.Properties.IsTop, ConversationDao.Properties.ReceivedTime);

            List<Conversation> list = builder.list();
            if (list != null) {
                return list;
            }
        }
        else {
            Log.d("imlib", "loadAllConversation, not init dao!");
        }

        return new ArrayList<>();
    }

    /**
     * Writes the table only: userInfoMap is not changed, so getUserInfo sees this entry only after
     * openUserDatabase reloads the cache.
     */
    public synchronized boolean saveUserInfo(UserInfo userInfo) {
        if (daoSession != null && daoSession.getUserInfoDao() != null) {
            long id = daoSession.getUserInfoDao().insertOrReplace(userInfo);
            userInfo.setId(id);

            return id >= 0;
        }

        return false;
    }

    public synchronized List<UserInfo> getAllUserInfos() {
        if (daoSession != null && daoSession.getUserInfoDao() != null) {
            QueryBuilder<UserInfo> builder = daoSession.getUserInfoDao().queryBuilder();
            // Newest row id first.
            builder.orderDesc(UserInfoDao.Properties.Id);
            List<UserInfo> list = builder.list();
            if (list != null) {
                return list;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Unlike saveAndBroadcastMessage, this stores a message whatever its id and sends no
     * broadcast.
     */
    public synchronized boolean saveMessage(Message message){
        if (daoSession != null && daoSession.getMessageDao() != null) {
            long id = daoSession.getMessageDao().insertOrReplace(message);
            message.setId(id);

            return id >= 0;
        }
        return false;
    }

    public synchronized boolean deleteMessages(Conversation.ConversationType type, Message.MessageDirection direction,
                                  String targetId, long begin, long end) {
        // Deletes messages of the given type and target with begin <= sentTime < end. Returns true
        // whenever a session is open, even if nothing matched.
        if (daoSession != null && daoSession.getMessageDao() != null) {
            QueryBuilder<Message> builder = daoSession.getMessageDao().queryBuilder();
            builder.where(builder.and(MessageDao.Properties.ConversationType.eq(type.getValue()),
                    MessageDao.Properties.TargetId.eq(targetId),
                    MessageDao.Properties.SentTime.ge(begin),
                    MessageDao.Properties.SentTime.lt(end)));

            List<Message> list = builder.list();
            if (list != null && list.size() > 0) {
                for (Message message : list){
                    daoSession.getMessageDao().delete(message);
                }
            }

            return true;
        }

        return false;
    }

    public synchronized List<Message> getAllMessages() {
        if (daoSession != null && daoSession.getMessageDao() != null) {
            QueryBuilder<Message> builder = daoSession.getMessageDao().queryBuilder();
            // Newest first, with the message id breaking ties between equal send times.
            builder.orderDesc(MessageDao.Properties.SentTime, MessageDao.Properties.MessageId);
            List<Message> list = builder.list();
            if (list != null){
                return list;
            }
        }

        return new ArrayList<>();
    }

    public synchronized List<Message> getMessages(String destWeiId, boolean acceptDest) {
        // Needs a logged-in user, or the result is empty. With acceptDest the query covers both
        // directions between the two users; without it, only messages the current user sent to the
        // peer.
        if (daoSession != null && daoSession.getMessageDao() != null && getCurrentUser() != null){
            String weiId = getCurrentUser().getUserId();

            QueryBuilder<Message> builder = daoSession.getMessageDao().queryBuilder();
            if (acceptDest){
                builder.whereOr(builder.and(MessageDao.Properties.TargetId.eq(destWeiId),
                                            MessageDao.Properties.SenderUserId.eq(weiId)),
                                builder.and(MessageDao.Properties.SenderUserId.eq(destWeiId),
                                            MessageDao.Properties.TargetId.eq(weiId)));
            }
            else{
                builder.where(builder.and(MessageDao.Properties.TargetId.eq(destWeiId),
                                          MessageDao.Properties.SenderUserId.eq(weiId)));
            }

            builder.orderDesc(MessageDao.Properties.SentTime, MessageDao.Properties.MessageId);

            List<Message> list = builder.list();
            if (list != null){
                return list;
            }
        }

        return new ArrayList<>();
    }

    public synchronized List<Message> getMessagesPage(String destWeiId, boolean acceptDest, int offset, int count) {
        if (daoSession != null && daoSession.getMessageDao() != null && getCurrentUser() != null){
            String weiId = getCurrentUser().getUserId();

            QueryBuilder<Message> builder = daoSession.getMessageDao().queryBuilder();
            if (acceptDest){
                builder.whereOr(builder.and(MessageDao.Properties.TargetId.eq(destWeiId),
                                            MessageDao.Properties.SenderUserId.eq(weiId)),
                                builder.and(MessageDao.Properties.TargetId.eq(weiId),
                                            MessageDao.Properties.SenderUserId.eq(destWeiId)));
            }
            else{
                builder.where(builder.and(MessageDao.Properties.TargetId.eq(destWeiId),
                                          MessageDao.Properties.SenderUserId.eq(weiId)));
            }

            builder.orderDesc(MessageDao.Properties.SentTime, MessageDao.Properties.MessageId);

            // Paging follows the newest-first order, so offset 20 and count 20 return the 21st to
            // 40th newest messages.
            builder.offset(offset);
            builder.limit(count);

            List<Message> list = builder.list();
            if (list != null){
                return list;
            }
        }

        return new ArrayList<>();
    }

    private void notifyConversationListeners(Conversation conversation) {
        // Runs each listener on the calling thread, which may be the executor, the main thread or
        // a client callback thread.
        for (BaseClient.ConversationListener listener : conversationListeners) {
            listener.onConversation(conversation);
        }
    }

    public void addConversationListener(BaseClient.ConversationListener listener) {
        // Ignores a listener that is already registered, so each one is called once per event.
        if (!conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }

    public void removeConversationListener(BaseClient.ConversationListener listener) {
        conversationListeners.remove(listener);
    }

    /**
     * Pre-increments the shared counter, so 9 becomes 10 and 10 is returned.
     */
    public int nextMessageId() {
        return ++latestMessageId;
    }

    private void sendAppBroadcast(Intent intent) {
        // Setting the package delivers the broadcast only to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public ImControlService getService() {
            return ImControlService.this;
        }
    }
}
