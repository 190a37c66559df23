/*
 * Adapts the native ChatClient to BaseClient as one shared instance. The app's calls are validated
 * and turned into native requests, and the native library answers through the ChatClientListener
 * callbacks, which build Message and UserInfo objects and pass them to the registered listeners.
 * init must run before connect, disconnect, login, reconnect, logout, setNetState or sendMessage,
 * because these use chatClient without a null check; getHistory, getContacts and requestUserInfo
 * skip while it is null. Outgoing messages wait in pendingMessages, keyed by packet id, until
 * onSendMsg confirms them. loggingIn stops overlapping logins and is cleared by a login reply, a
 * timeout, disconnect or onClose.
 */
package com.ixnotia.imlib.okwp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ixnotia.imlib.BaseClient;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation.ConversationType;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.Message.MessageDirection;
import com.ixnotia.imlib.model.Message.ReceivedStatus;
import com.ixnotia.imlib.model.Message.SentStatus;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.util.DeviceUtils;
import com.ixnotia.nativeim.ChatClient;
import com.ixnotia.nativeim.ChatClientListener;

public class OkwpClient extends BaseClient implements ChatClientListener {
    /**
     * Also returned by ClientFactory.portFor for the OKWP type.
     */
    public static final int DEFAULT_PORT = 7700;
    private static final String DEFAULT_HOST = "203.0.113.10";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully set-up client to
     * other threads.
     */
    private static volatile OkwpClient instance = null;

    /**
     * Created by the first init and then kept; a later init reuses it and only applies host and
     * port again.
     */
    private ChatClient chatClient = null;
    /**
     * Maps packet id to the outgoing Message. SparseArray is not thread-safe, so each access below
     * is synchronized on the array itself.
     */
    private SparseArray<Message> pendingMessages = new SparseArray<>();
    /**
     * True while a login waits for the link or for onUserLogin; while it is set, further login
     * calls return at once.
     */
    private boolean loggingIn = false;

    public static OkwpClient getInstance() {
        // The unlocked test skips the lock once the instance exists, and the locked test keeps two
        // threads from both building one.
        if (instance == null) {
            synchronized (OkwpClient.class) {
                if (instance == null) {
                    OkwpClient client = new OkwpClient();
                    // The system properties ixnotia.im.host / ixnotia.im.port point runs and tests at
                    // another server; without them the defaults stay.
                    client.setHost(System.getProperty("ixnotia.im.host", DEFAULT_HOST),
                            Integer.getInteger("ixnotia.im.port", DEFAULT_PORT));
                    // Assigned only after the host is set, so no caller sees an unconfigured
                    // client.
                    instance = client;
                }
            }
        }

        return instance;
    }

    @Override
    public void setHost(String host, int port) {
        super.setHost(host, port);
        // Before init there is no native client, and init copies the stored host and port itself.
        if (this.chatClient != null) {
            this.chatClient.setHost(host, port);
        }
    }

    @Override
    public void init(Context context, String appKey) {
        super.init(context, appKey);
        if (this.chatClient == null) {
            this.chatClient = new ChatClient();
            this.chatClient.setListener(this);
            this.chatClient.registerCallbacks();
        }
        // Runs on every init, so a setHost made before init still reaches the native client.
        this.chatClient.setHost(this.host, this.port);
    }

    @Override
    public boolean isConnected() {
        // False before init, because no native client exists yet.
        return this.chatClient != null && this.chatClient.connected();
    }

    @Override
    public void connect(String token) {
        super.connect(token);
        // A link that is not up is started; a live one goes through restart instead of a second
        // start.
        if (!this.chatClient.connected()) {
            this.chatClient.start();
        } else {
            this.chatClient.restart();
        }
    }

    /**
     * The native client is stopped before DISCONNECTED is reported. loggingIn is reset so a later
     * login is not rejected. As on onClose, the user info is dropped: a stopped link has no user.
     */
    @Override
    public void disconnect() {
        this.chatClient.stop();
        this.userInfo = null;
        super.disconnect();
        this.loggingIn = false;
    }

    @Override
    public void reconnect() {
        // Unlike the base version, no status is reported and the stored credential is not used;
        // the native restart is the whole action.
        this.chatClient.restart();
    }

    @Override
    public void login(String username, String password) {
        if (this.loggingIn) {
            return;
        }

        this.userId = username;
        this.password = password;
        // userId and password are already stored, but an empty or non-numeric id ends the call
        // before loggingIn is set, because the id must be parsed as a long for sendLogin; for
        // example "12a" returns here with no callback.
        if (TextUtils.isEmpty(this.userId) || !TextUtils.isDigitsOnly(this.userId)) {
            return;
        }

        String imei = DeviceUtils.getDeviceId(this.context);
        int count = 10;
        // Set before the wait, so a second login call during the wait of up to about 2 seconds
        // returns at once.
        this.loggingIn = true;
        // Wait for the connection: up to 10 tries, 200 ms apart
        while (true) {
            // count2 runs 10 down to 1, giving 10 connection checks; at 0 the wait ends without
            // sending, and loggingIn is cleared so a later login is not rejected.
            int count2 = count;
            count = count2 - 1;
            if (count2 <= 0) {
                this.loggingIn = false;
                return;
            }

            if (this.chatClient.connected()) {
                // The reply arrives in onUserLogin, which clears loggingIn; until then, further
                // login calls are ignored.
                this.chatClient.sendLogin(imei, this.password, Long.valueOf(this.userId));
                return;
            } else {
                try {
                    // Blocks the calling thread: ten failed checks with a 200 ms sleep after each
                    // give about 2 seconds before giving up.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes on counting down, so the
                    // caller still waits out the remaining tries.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loginWithToken(String username, String token) {
        if (this.loggingIn) {
            return;
        }

        this.userId = username;
        this.token = token;
        if (TextUtils.isEmpty(this.userId) || !TextUtils.isDigitsOnly(this.userId)) {
            return;
        }

        String imei = DeviceUtils.getDeviceId(this.context);
        int count = 10;
        this.loggingIn = true;
        // Wait for the connection: up to 10 tries, 200 ms apart
        while (true) {
            int count2 = count;
            count = count2 - 1;
            if (count2 <= 0) {
                this.loggingIn = false;
                return;
            }

            if (this.chatClient.connected()) {
                this.chatClient.sendLogin(imei, this.token, Long.valueOf(this.userId));
                return;
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void logout() {
        // Only disconnects: unlike the base logout, LOGOUTED is never reported, so the listener
        // sees DISCONNECTED alone.
        disconnect();
    }

    @Override
    public void setNetState(boolean hasNet) {
        this.chatClient.setNetState(hasNet);
    }

    @Override
    public void sendMessage(Message msg, String targetId) {
        // An empty or non-numeric target drops the message without changing it or calling any
        // listener.
        if (TextUtils.isEmpty(targetId) || !TextUtils.isDigitsOnly(targetId)) {
            return;
        }

        // Only missing fields get defaults, so a caller may preset conversation type, target and
        // direction; sender, sent time and SENDING status are set on every send.
        if (msg.getConversationType() == null) {
            msg.setConversationType(ConversationType.PRIVATE);
        }
        if (msg.getTargetId() == null) {
            msg.setTargetId(targetId);
        }

        if (msg.getMessageDirection() == null) {
            msg.setMessageDirection(MessageDirection.SEND);
        }
        msg.setSenderUserId(this.userId);
        msg.setSentTime(System.currentTimeMillis());
        msg.setSentStatus(SentStatus.SENDING);

        // Type codes: 101 text, 102 link, 103 image, 104 product link, 105 store link
        short type = ChatClient.MSG_TYPE_TEXT;
        // The packet id links this send to its onSendMsg acknowledgement. Content of any other
        // class keeps the text type code and an empty preview.
        int packetId = this.chatClient.getNextPacketId();
        String preview = "";
        MessageContent content = msg.getContent();
        if (content instanceof TextMessage) {
            type = ChatClient.MSG_TYPE_TEXT;
            preview = ((TextMessage) content).getContent();
            // Text previews are cut to 50 UTF-16 units, so an 80-character text gets a
            // 50-character preview, while the full text still goes out in content.encode(); a null
            // text stays a null preview.
            int length = 50;
            if (preview != null && preview.length() > length) {
                preview = preview.substring(0, length);
            }
        } else if (content instanceof ImageMessage) {
            type = ChatClient.MSG_TYPE_IMAGE;
            preview = "[图片]";
        } else if (content instanceof RichContentMessage) {
            RichContentMessage richContent = (RichContentMessage) content;
            // The rich type is compared with the decimal string of each type code, so only an
            // exact match picks the product or store code; any other value, null included, is sent
            // as a general link.
            if (String.valueOf(ChatClient.MSG_TYPE_URL_PRODUCT).equals(richContent.getRichType())) {
                preview = "[产品链接]";
                type = ChatClient.MSG_TYPE_URL_PRODUCT;
            } else if (String.valueOf(ChatClient.MSG_TYPE_URL_SHOP).equals(richContent.getRichType())) {
                preview = "[店铺链接]";
                type = ChatClient.MSG_TYPE_URL_SHOP;
            } else {
                type = ChatClient.MSG_TYPE_RICHTEXT;
                preview = "[链接]";
            }
        }

        // Kept before sending: the acknowledgement may come on the native reader thread before sendMsg returns.
        synchronized (this.pendingMessages) {
            this.pendingMessages.put(packetId, msg);
        }
        // The digit check above lets Long.parseLong read the target; the encoded content is the
        // payload, and the preview travels next to it.
        this.chatClient.sendMsg(packetId, Long.parseLong(targetId), type, preview, content.encode());
    }

    @Override
    public void getHistory(String peerId, long startTime, long endTime) {
        // Checks the native client and the peer id first and returns quietly if either check
        // fails; results come back through onGetHistory or onEmptyHistory.
        if (this.chatClient == null || TextUtils.isEmpty(peerId) || !TextUtils.isDigitsOnly(peerId)) {
            return;
        }

        this.chatClient.sendGetHistory(Long.parseLong(peerId), startTime, endTime);
    }

    @Override
    public void getContacts() {
        if (this.chatClient != null) {
            this.chatClient.sendGetContacts();
        }
    }

    @Override
    public boolean requestUserInfo(String targetId) {
        if (this.chatClient == null || TextUtils.isEmpty(targetId) || !TextUtils.isDigitsOnly(targetId)) {
            return false;
        }

        // The count 1 matches the one-element id array; the reply arrives in onGetUserInfo, and
        // true only means the request was sent.
        this.chatClient.sendGetUserInfo(1, new long[]{Long.parseLong(targetId)});
        return true;
    }

    /**
     * Builds a Message for a live or offline message and hands it to the listener through
     * onMessageReceivedAt at index 0 before returning it. Type codes with no branch of their own
     * are decoded as text.
     */
    private Message createReceivedMessage(int packetId, long peerId, short type, byte[] content, long time) {
        MessageContent messageContent = null;
        if (type == ChatClient.MSG_TYPE_IMAGE) {
            messageContent = new ImageMessage(content);
        } else if (type == ChatClient.MSG_TYPE_RICHTEXT) {
            messageContent = new RichContentMessage(content);
        } else if (type == ChatClient.MSG_TYPE_URL_PRODUCT || type == ChatClient.MSG_TYPE_URL_SHOP) {
            messageContent = new RichContentMessage(content);
            ((RichContentMessage) messageContent).setRichType(String.valueOf(type));
        } else {
            messageContent = new TextMessage(content);
        }

        Message message = null;
        if (messageContent != null) {
            // The message is obtained with the user's own id, while the peer is set as the sender
            // below, so the app sees it as an incoming private message from that peer.
            message = Message.obtain(this.userId, ConversationType.PRIVATE, messageContent);
            message.setMessageDirection(MessageDirection.RECEIVE);
            message.setMessageId(packetId);
            message.setSenderUserId(String.valueOf(peerId));
            message.setSentStatus(SentStatus.RECEIVED);

            // The sent time comes from the native callback, and the received time is the local
            // clock at arrival.
            message.setSentTime(time);
            message.setReceivedTime(System.currentTimeMillis());
            message.setReceivedStatus(new ReceivedStatus(0));

            if (this.messageListener != null) {
                this.messageListener.onMessageReceivedAt(message, 0);
            }
        }

        return message;
    }

    /**
     * Differs from createReceivedMessage: the message is obtained with the peer id, the user's own
     * id is the sender, a type code with no branch leaves the content null, and delivery goes
     * through onMessageReceived.
     */
    private Message createPrivateMessage(int packetId, long peerId, short type, byte[] content, long time) {
        MessageContent messageContent = null;
        if (type == ChatClient.MSG_TYPE_TEXT) {
            messageContent = new TextMessage(content);
        } else if (type == ChatClient.MSG_TYPE_IMAGE) {
            messageContent = new ImageMessage(content);
        } else if (type == ChatClient.MSG_TYPE_RICHTEXT) {
            messageContent = new RichContentMessage(content);
        } else if (type == ChatClient.MSG_TYPE_URL_PRODUCT || type == ChatClient.MSG_TYPE_URL_SHOP) {
            messageContent = new RichContentMessage(content);
            ((RichContentMessage) messageContent).setRichType(String.valueOf(type));
        }

        Message message = Message.obtain(String.valueOf(peerId), ConversationType.PRIVATE, messageContent);
        message.setMessageDirection(MessageDirection.RECEIVE);
        message.setMessageId(packetId);
        message.setSenderUserId(this.userId);
        message.setSentStatus(SentStatus.RECEIVED);

        message.setSentTime(time);
        message.setReceivedTime(System.currentTimeMillis());
        message.setReceivedStatus(new ReceivedStatus(0));

        if (this.messageListener != null) {
            this.messageListener.onMessageReceived(message);
        }

        return message;
    }

    // implement of ChatClientListener
    @Override
    public void onLogPrint(String log) {
    }

    @Override
    public void onClose(int error) {
        this.userInfo = null;
        super.disconnect();
        this.loggingIn = false;
    }

    @Override
    public void onConnection(int status) {
        // 0 means the link is up; any other status is reported as DISCONNECTED.
        if (status == 0) {
            if (this.connectionListener != null) {
                this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            }
        } else if (this.connectionListener != null) {
            this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    @Override
    public void onSendMsg(int packetId, byte status, long time) {
        Log.d("OkwpIMCLient", "onSendMsg:" + packetId + "," + status);
        Message message;
        synchronized (this.pendingMessages) {
            message = this.pendingMessages.get(packetId);
        }
        if (message != null) {
            message.setSentTime(time);
            // For example status 1 gives SENT, and the entry is removed below; status 0 gives
            // FAILED, and the entry stays keyed by its packet id, so a later acknowledgement with
            // that id updates the same object.
            message.setSentStatus(status == 1 ? SentStatus.SENT : SentStatus.FAILED);

            message.setReceivedTime(System.currentTimeMillis());
            message.setReceivedStatus(new ReceivedStatus(0));

            if (message.getSentStatus() == SentStatus.SENT) {
                synchronized (this.pendingMessages) {
                    this.pendingMessages.remove(packetId);
                }
            }
            if (this.messageListener != null) {
                this.messageListener.onMessageReceived(message);
            }
        }
    }

    @Override
    public void onUserLogin(byte status) {
        // Cleared first, so any reply, success or not, lets a new login through.
        this.loggingIn = false;
        if (status == 1) {
            // The new UserInfo holds only the id; the name and portrait can be filled later by
            // onGetUserInfo.
            this.userInfo = new UserInfo(String.valueOf(this.userId), null, null);
            if (this.connectionListener != null) {
                // LOGINED reaches the connection listener before onLoginSuccess reaches the login
                // listener.
                this.connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.LOGINED);
            }
            if (this.loginListener != null) {
                this.loginListener.onLoginSuccess(this.userInfo);
            }
        } else if (status == 2) {
            // Status 2 clears userId but keeps userInfo; any other status clears userInfo but
            // keeps userId.
            this.userId = null;
            if (this.loginListener != null) {
                this.loginListener.onLoginError(new ClientException(ClientException.ErrorCode.SERVER_UNAVALIABLE, ""));
            }
        } else {
            this.userInfo = null;
            if (this.loginListener != null) {
                this.loginListener.onLoginError(new ClientException(ClientException.ErrorCode.USERNAME_OR_PASSWORD, ""));
            }
        }
    }

    @Override
    public void onUserMsg(int packetId, long peerId, short type, byte[] content, long time) {
        Log.d("OkwpIMCLient", "onUserMsg:" + packetId + ", " + peerId + ", " + type);
        // The Message built here is delivered to the listener and not kept.
        createReceivedMessage(packetId, peerId, type, content, time);
    }

    @Override
    public void onGetHistory(short queryType, short maxResults, int packetId, long peerId, long fromId, short type, byte[] content, long time) {
        // Until a login has set userInfo, nothing is built and the entry is dropped without any
        // callback.
        UserInfo currentUser = getUserInfo();
        MessageContent messageContent = null;
        Message message = null;
        if (currentUser != null) {
            if (type == ChatClient.MSG_TYPE_TEXT) {
                messageContent = new TextMessage(content);
                // Text that decodes to no content gets an empty string, so listeners see "" rather
                // than null.
                if (((TextMessage) messageContent).getContent() == null) {
                    ((TextMessage) messageContent).setContent("");
                }
            } else if (type == ChatClient.MSG_TYPE_IMAGE) {
                messageContent = new ImageMessage(content);
            } else if (type == ChatClient.MSG_TYPE_RICHTEXT) {
                messageContent = new RichContentMessage(content);
            } else if (type == ChatClient.MSG_TYPE_URL_PRODUCT || type == ChatClient.MSG_TYPE_URL_SHOP) {
                messageContent = new RichContentMessage(content);
                ((RichContentMessage) messageContent).setRichType(String.valueOf(type));
            }
            message = Message.obtain(String.valueOf(fromId), ConversationType.PRIVATE, messageContent);

            message.setSenderUserId(String.valueOf(peerId));
            // Direction depends on which side is the current user: with user "42", peerId 42 and
            // fromId 7 it is SEND and the message is obtained with "7"; with peerId 7 and fromId
            // 42 it is RECEIVE. If neither matches, the direction set by Message.obtain stays.
            if (currentUser.getUserId().equals(String.valueOf(peerId))) {
                message.setMessageDirection(MessageDirection.SEND);
            } else if (currentUser.getUserId().equals(String.valueOf(fromId))) {
                message.setMessageDirection(MessageDirection.RECEIVE);
            }

            if (message != null) {
                message.setMessageId(packetId);
                message.setSentStatus(SentStatus.RECEIVED);

                message.setSentTime(time);
                // The received time is set to the stored sent time, since this message comes from
                // history and was not just received.
                message.setReceivedTime(time);
                message.setReceivedStatus(new ReceivedStatus(0));
            }
        }

        if (this.historyListener != null && message != null) {
            this.historyListener.onHistoryMessage(queryType, maxResults, message);
        }
    }

    @Override
    public void onEmptyHistory(short queryType, long targetId, long sendId) {
        if (this.historyListener != null) {
            // Passed through unchanged, so the app can tell which query returned nothing.
            this.historyListener.onEmptyHistory(queryType, targetId, sendId);
        }
    }

    @Override
    public void onGetOffline(int packetId, long peerId, short type, byte[] content, long time) {
        // Offline messages take the same path as live ones and reach the listener the same way.
        createReceivedMessage(packetId, peerId, type, content, time);
    }

    @Override
    public void onGetUserInfo(long userId, String nickName, String avatarUrl) {
        UserInfo userInfo = null;
        // A reply about the logged-in user updates the held userInfo in place: the name always,
        // and the portrait only when the URL is not empty. This happens even when no
        // userInfoListener is set.
        if (this.userInfo != null && TextUtils.equals(this.userId, String.valueOf(userId))) {
            userInfo = this.userInfo;
            this.userInfo.setName(nickName);
            if (!TextUtils.isEmpty(avatarUrl)) {
                this.userInfo.setPortraitUri(Uri.parse(avatarUrl));
            }
        }

        if (this.userInfoListener != null) {
            Uri uri = null;
            if (!TextUtils.isEmpty(avatarUrl)) {
                uri = Uri.parse(avatarUrl);
            }
            if (userInfo == null) {
                // Other users get a new UserInfo; an empty avatar URL leaves the portrait null.
                userInfo = new UserInfo(String.valueOf(userId), nickName, uri);
            }
            this.userInfoListener.onUserInfo(userInfo);
        }
    }

    @Override
    public void onGetContacts(long contactId) {
        if (this.chatClient != null) {
            // Each contact id triggers its own single-user request, so a contact list reaches the
            // app as a series of onUserInfo calls.
            this.chatClient.sendGetUserInfo(1, new long[]{contactId});
        }
    }
}
