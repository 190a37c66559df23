/*
 * Defines the abstract instant-messaging client that concrete transports extend. It holds
 * connection settings, login credentials and listener references. Its default lifecycle methods
 * only record their arguments and report status changes to the ConnectionStatusListener.
 * Subclasses supply sending, history, user info requests and the connection check, and can call
 * these base methods so the status reports still fire. reconnect chains disconnect and then
 * connect with the stored credential. logout reports LOGOUTED before disconnect reports
 * DISCONNECTED. Each report in this class first checks the listener for null, so with no listener
 * set the events are dropped.
 */
package com.ixnotia.imlib;

import android.content.Context;

import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

public abstract class BaseClient {
    /**
     * Carries an ErrorCode next to a detail string; the detail is also passed to Exception as the
     * message, so getMessage and getDetail return the same text.
     */
    public static class ClientException extends Exception {
        public enum ErrorCode {
            NO_ERROR,
            UNKNOWN,
            SERVER_UNAVALIABLE,
            USERNAME_OR_PASSWORD
        }

        /**
         * These defaults are overwritten by the only constructor, so they never survive
         * construction.
         */
        private ErrorCode errorCode = ErrorCode.NO_ERROR;
        private String detail = "";

        public ClientException(ErrorCode errorCode, String detail) {
            super(detail);
            this.errorCode = errorCode;
            this.detail = detail;
        }

        public ErrorCode getErrorCode() {
            return this.errorCode;
        }

        public String getDetail() {
            return this.detail;
        }
    }

    public interface ConnectionStatusListener {
        /**
         * Mixes link states and login states in one enum; this class itself reports CONNECTING,
         * DISCONNECTED, LOGINING and LOGOUTED.
         */
        public enum ConnectionStatus {
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            NETWORK_UNAVAILABLE,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            LOGINING,
            LOGINED,
            LOGOUTED
        }

        void onStatusChanged(ConnectionStatus connectionStatus);
    }

    public interface HistoryListener {
        void onEmptyHistory(short queryType, long targetId, long sendId);

        void onHistoryMessage(short queryType, short maxResults, Message message);
    }

    public interface LoginListener {
        void onLoginError(ClientException clientException);

        void onLoginSuccess(UserInfo userInfo);
    }

    public interface MessageListener {
        boolean onMessageReceived(Message message);

        /**
         * The index gives the position at which the caller wants the message placed.
         */
        boolean onMessageReceivedAt(Message message, int index);
    }

    public interface UserInfoListener {
        void onUserInfo(UserInfo userInfo);
    }

    protected Context context = null;

    protected ConnectionStatusListener connectionListener;

    /**
     * Holds the token last passed to connect, so that reconnect can replay it.
     */
    protected String credential;
    protected HistoryListener historyListener;

    protected String host;

    protected LoginListener loginListener;
    /**
     * password and token are kept apart: login stores the password and loginWithToken stores the
     * token, and neither clears the other.
     */
    protected String password;

    protected int port;

    protected String token;

    protected String appKey;

    protected UserInfo userInfo;

    protected String userId;
    protected UserInfoListener userInfoListener;

    public abstract void getHistory(String peerId, long startTime, long endTime);

    public abstract boolean isConnected();

    public abstract boolean requestUserInfo(String targetId);

    public abstract void sendMessage(Message message, String targetId);

    public BaseClient() {
        userInfo = null;
    }

    public void setHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void init(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /**
     * Only stores the token as the credential and reports CONNECTING; opening the link is left to
     * subclasses.
     */
    public void connect(String token) {
        this.credential = token;
        if (this.connectionListener != null) {
            this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        }
    }

    public void disconnect() {
        if (this.connectionListener != null) {
            this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public void reconnect() {
        disconnect();
        // Uses the credential from an earlier connect; if connect was never called, null is passed
        // on.
        connect(this.credential);
    }

    /**
     * Stores the username as userId and reports LOGINING; no request is sent here.
     */
    public void login(String username, String password) {
        this.userId = username;
        this.password = password;
        if (this.connectionListener != null) {
            this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.LOGINING);
        }
    }

    public void loginWithToken(String username, String token) {
        this.userId = username;
        this.token = token;
        if (this.connectionListener != null) {
            this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.LOGINING);
        }
    }

    /**
     * LOGOUTED is reported before disconnect reports DISCONNECTED, so a listener sees both, in
     * that order.
     */
    public void logout() {
        if (this.connectionListener != null) {
            this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.LOGOUTED);
        }
        disconnect();
    }

    /**
     * Empty hooks that a subclass with a network layer overrides.
     */
    public void setNetState(boolean hasNet) {
    }

    public void getContacts() {
    }

    public String getPassword() {
        return this.password;
    }

    public String getToken() {
        return this.token;
    }

    public void setConnectionListener(ConnectionStatusListener listener) {
        this.connectionListener = listener;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void setUserInfoListener(UserInfoListener listener) {
        this.userInfoListener = listener;
    }

    public void setHistoryListener(HistoryListener listener) {
        this.historyListener = listener;
    }

    /**
     * Set by setMessageListener and read by subclasses when they deliver messages; its position
     * after the setters does not matter in Java.
     */
    protected MessageListener messageListener;

    public interface ConversationListener {
        void onConversation(Conversation conversation);
    }
}
