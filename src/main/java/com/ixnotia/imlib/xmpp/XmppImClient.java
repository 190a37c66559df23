/*
 * Connects the app's messaging layer to an XMPP server through Smack. One static connection is
 * built from the host and port, opened by connect, authenticated by login or loginWithToken, and
 * closed by disconnect. sendMessage turns an app Message into a chat stanza and parks it in
 * pendingMessages under the stanza id. The writer listener and the error branch of the chat
 * listener look it up there to mark it SENT or FAILED, while other incoming chat stanzas are
 * parsed into text or image messages for messageListener. Calls must run in the order setHost or
 * init, then connect, then login, because sendMessage, logout and the listener setup use the
 * connection without a null check.
 */
package com.ixnotia.imlib.xmpp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixnotia.imlib.BaseClient;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.util.DeviceUtils;

import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

/**
 * Single client object. The connection and its configuration are static and shared by every
 * instance; listeners and pendingMessages belong to the instance.
 */
public class XmppImClient extends BaseClient {

    /**
     * Standard XMPP client port, paired with SERVER_HOST by getInstance.
     */
    public static final int DEFAULT_PORT = 5222;
    /**
     * Identity name and type advertised through service discovery from registerProviders;
     * configureServiceDiscovery overwrites both process-wide on each connect.
     */
    public static final String PLATFORM = "android";
    public static final String DEVICE = "phone";

    /**
     * Rebuilt by every setHost and init, but connect reads it only when it first creates the
     * connection, so a later host change does not reach an existing connection object.
     */
    private static ConnectionConfiguration connectionConfig;
    /**
     * Created once and then reused by every instance and every later connect, including the
     * reconnects driven by Smack.
     */
    private static XMPPConnection connection;
    private PacketListener sendListener;
    private PacketListener chatListener;
    private ConnectionListener smackConnectionListener;
    private RosterListener rosterListener;
    /**
     * Assigned only when connect gets past connecting and listener setup without an exception;
     * until then it is null.
     */
    private org.jivesoftware.smackx.OfflineMessageManager offlineMessageManager;
    /**
     * Outgoing messages waiting for their stanza to be written or bounced, keyed by packet id.
     * Every access synchronizes on the map itself, because the send and chat listeners can run on
     * threads other than the caller's.
     */
    private HashMap<String, Message> pendingMessages = new HashMap<String, Message>();

    private static XmppImClient	instance	= null;
    private static final String	SERVER_HOST	= "chat.server.example";
    private static final String	IMAGE_TAG	= "{ixnotia_image}";
    /**
     * Thirty seconds, used as Smack's packet reply timeout in both registerProviders and
     * applyConfig.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;

    static {
        // Runs once when the class loads, before any instance or connection exists, so these
        // providers are in place for the first stream.
        registerProviders();
        try {
            // Loading ReconnectionManager by name forces its static initializer to run, which
            // hooks it onto new connections; if the class is missing, only a stack trace is
            // printed.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers what the first stream needs: disco#info, both delay namespaces that
     * receiveChatMessage reads timestamps from, and privacy lists. registerExtensions registers
     * several of these again later; a repeat for the same element and namespace replaces the
     * earlier provider.
     */
    static void registerProviders() {
        ProviderManager registrar = ProviderManager.getInstance();

        registrar.addIQProvider("query", "http://jabber.org/protocol/disco#info", new org.jivesoftware.smackx.provider.DiscoverInfoProvider());
        registrar.addExtensionProvider("delay", "urn:xmpp:delay", new org.jivesoftware.smackx.provider.DelayInformationProvider());
        registrar.addExtensionProvider("x", "jabber:x:delay", new org.jivesoftware.smackx.provider.DelayInformationProvider());

        registrar.addIQProvider("query", "jabber:iq:privacy", new org.jivesoftware.smack.provider.PrivacyProvider());

        // SmackConfiguration first: loading it starts Smack's startup classes in their configured
        // order, so ServiceDiscoveryManager serves new connections before the managers using it.
        SmackConfiguration.setPacketReplyTimeout(CONNECT_TIMEOUT_MS);
        // A negative interval turns off Smack's whitespace keep-alive pings, so a dead link is
        // only noticed through reads, writes or the reconnection logic.
        SmackConfiguration.setKeepAliveInterval(-1);

        ServiceDiscoveryManager.setIdentityName(PLATFORM);
        ServiceDiscoveryManager.setIdentityType(DEVICE);
    }

    /**
     * Creates the instance on first call and points it at SERVER_HOST and DEFAULT_PORT; setHost
     * also builds connectionConfig, so connect has a configuration even if init is never called.
     */
    public static XmppImClient getInstance() {
        if (instance == null) {
            synchronized (XmppImClient.class) {
                instance = new XmppImClient();
                instance.setHost(SERVER_HOST, DEFAULT_PORT);
            }
        }

        return instance;
    }

    @Override
    public boolean isConnected() {
        // False before the first connect, when no connection object exists yet.
        return connection != null ? connection.isConnected() : false;
    }

    @Override
    public void disconnect() {
        // The connection is static, so is the lock: a second caller (of any instance) waits for a
        // close in progress, and a closed connection is left alone; Smack's disconnect is not safe
        // to run twice at once, and a connect during its close is undone by it.
        synchronized (XmppImClient.class) {
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
        }
        // The base class's cleanup runs even when there was no open link to close.
        super.disconnect();
    }

    @Override
    public void sendMessage(Message message, String targetId) {
        org.jivesoftware.smack.packet.Message msg = null;
        // Addressed with the target's full JID; a bare id such as "user2" gets "@" plus the
        // configured host appended by toJid.
        msg = new org.jivesoftware.smack.packet.Message(toJid(targetId),
                org.jivesoftware.smack.packet.Message.Type.chat);

        MessageContent mc = message.getContent();

        // Only these three content types set a body; any other content goes out as a chat stanza
        // with no body, which receivers of this client drop.
        if (mc instanceof TextMessage) {
            TextMessage tmc = (TextMessage) mc;
            msg.setBody(tmc.getContent());
        } else if (mc instanceof ImageMessage) {
            ImageMessage imc = (ImageMessage) mc;
            // The body is IMAGE_TAG followed by the local image path with no thumbnail part, so
            // receiveChatMessage on the other side takes everything after the tag as the image
            // path.
            msg.setBody(IMAGE_TAG + imc.getImagePath());
        } else if (mc instanceof RichContentMessage) {
            RichContentMessage imc = (RichContentMessage) mc;
            msg.setBody(imc.getContent());
        }

        // userId must be set before sending, because toJid calls contains on it and throws on
        // null.
        msg.setFrom(toJid(userId));

        // Reading the id fixes it on the stanza object, so the writer listener later sees the same
        // string when this exact stanza is written.
        String msgId = msg.getPacketID();

        synchronized (pendingMessages) {
            // Caps the map: when it holds 1001 entries, the next send drops all of them before
            // adding its own, and later write or error events for the dropped ids find nothing to
            // update.
            if(pendingMessages.size()>1000) {
                pendingMessages.clear();
            }

            // Keyed by the id string read from the packet before it is handed to the connection. The
            // send and chat listeners look entries up by that same string.
            pendingMessages.put(msgId, message);
        }
        // Needs a connection object from an earlier connect; on a link that is not connected,
        // Smack throws an IllegalStateException that this method does not catch.
        connection.sendPacket(msg);

        // The message is marked SENT here as well, after the send listener has set SENT, and an
        // error packet can still change it to FAILED.
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENT);
        message.setReceivedTime(System.currentTimeMillis());
        message.setReceivedStatus(new Message.ReceivedStatus(0));
    }

    @Override
    public void getHistory(String targetId, long recordTime, long count)  {
        try {
            offlineMessageManager.getMessages();
        } catch (XMPPException ae) {
            ae.printStackTrace();
        }


    }

    @Override
    public boolean requestUserInfo(String userId) {
        boolean result = false;
        if(connection != null && !TextUtils.isEmpty(userId))
        {
        }
        return result;
    }

    @Override
    public void init(Context context, String appKey) {
        // Rebuilds connectionConfig from the host and port already stored, then registers the
        // remaining providers; it should run before connect so that these providers are in place
        // when the stream opens.
        super.init(context, appKey);

        connectionConfig = new ConnectionConfiguration(this.host, this.port);
        applyConfig(connectionConfig);

        registerExtensions(ProviderManager.getInstance());
    }

    @Override
    public void connect(String userId) {
        super.connect(userId);
        //配置对象
        if (connection == null) {
            // Built from whatever configuration exists at the first connect; later calls keep this
            // object and only reopen it.
            connection = new XMPPConnection(connectionConfig);
        }
        //客户端连接服务器
        if (connection != null) {
            try {
                // Steps run in this order: service discovery, listeners, and then offlineMessageManager.
                // An XMPPException from an earlier step skips all later ones, and getHistory
                // depends on offlineMessageManager. So does a link closed meanwhile (the disconnect a refused
                // login posts): Smack's IllegalStateException is caught too, not left to end the thread.
                // Under disconnect's lock, and a live link is closed first: Smack cannot restart
                // one, and a close in progress would undo the connect (the login's answer is lost).
                synchronized (XmppImClient.class) {
                    if (connection.isConnected()) connection.disconnect();
                    connection.connect();
                }
                // Runs only after the link is open, because the discovery manager is looked up for
                // this particular connection.
                configureServiceDiscovery(connection);
                //设置回调
                setupListeners();
                offlineMessageManager = new org.jivesoftware.smackx.OfflineMessageManager(connection);
            } catch (XMPPException | IllegalStateException ae) {
                ae.printStackTrace();
            }
        }
    }

    @Override
    public void login(String userId, String password) {
        super.login(userId, password);

        if (connection != null) {
            // On a missing or closed link, login does nothing and calls no listener, so connect
            // has to succeed first.
            if(connection.isConnected()){
                // A repeat login on an already authenticated link is also ignored without a
                // callback.
                if(!connection.isAuthenticated()) {
                    // The device id is used as the XMPP resource, so each device holds its own
                    // session under the same account.
                    String token = DeviceUtils.getDeviceId(context);
                    try {
                        // The device id is passed as the third argument. Any XMPPException (or a link
                        // closed under it) is reported as USERNAME_OR_PASSWORD, whatever its cause.
                        synchronized (XmppImClient.class) {
                            connection.login(userId, password,token);
                        }

                        // Only the id is known at this point; the other two UserInfo fields stay
                        // null.
                        userInfo = new UserInfo(userId, null,null);
                        if(loginListener != null)
                        {
                            // The success callback runs on the caller's thread, before the
                            // presence below is sent.
                            loginListener.onLoginSuccess(userInfo);
                        }

                        //在线标识
                        Presence p = new Presence(Presence.Type.available);
                        connection.sendPacket(p);
                    } catch (XMPPException | IllegalStateException ae) {

                        if(loginListener != null)
                        {
                            ClientException e = new ClientException(ClientException.ErrorCode.USERNAME_OR_PASSWORD, ae.getMessage());
                            loginListener.onLoginError(e);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void loginWithToken(String userId, String token) {
        super.loginWithToken(userId, token);
        // Unlike login, this path does not check isAuthenticated, keep the new UserInfo in
        // userInfo or send an available presence; the token is passed where login passes the
        // password.
        if (connection != null) {
            if(connection.isConnected()){
                String deviceToken = DeviceUtils.getDeviceId(context);
                try {
                    connection.login(userId,token,deviceToken);
                    if(loginListener != null)
                    {
                        UserInfo tmpUserInfo = new UserInfo(userId, null,null);
                        loginListener.onLoginSuccess(tmpUserInfo);
                    }
                } catch (XMPPException | IllegalStateException ae) {

                    if(loginListener != null)
                    {
                        ClientException e = new ClientException(ClientException.ErrorCode.USERNAME_OR_PASSWORD, ae.getMessage());
                        loginListener.onLoginError(e);
                    }
                }
            }
        }
    }

    @Override
    public void logout() {

        // Listeners are detached before the base logout; removeListeners dereferences the
        // connection, so logout needs an earlier connect, and this method itself does not close
        // the link.
        removeListeners();
        super.logout();
    }

    @Override
    public void setHost(String host, int port) {
        super.setHost(host, port);
        this.host = host;
        this.port = port;

        // Also reached from getInstance, so connectionConfig is non-null once an instance exists,
        // and each call applies the same flags through applyConfig.
        connectionConfig = new ConnectionConfiguration(this.host, this.port);
        applyConfig(connectionConfig);
    }

    /**
     * Adds "@" and the configured host only when the id has no "@": "user1" becomes "user1@" plus
     * the host, while "user1@other" is kept as it is; a null id throws.
     */
    private String toJid(String userId) {
        String jabberId = userId;
        if (!userId.contains("@")) {
            jabberId += ("@" + getHost());
        }
        return jabberId;
    }

    /**
     * Keeps the text before the first "@", dropping both domain and resource: "u1@host/phone"
     * gives "u1". Null, empty or "@"-free input comes back unchanged.
     */
    private String stripJid(String jid) {
        String userId = jid;
        if(!TextUtils.isEmpty(jid) && jid.contains("@")) {
            userId = jid.substring(0, jid.indexOf("@"));
        }
        return userId;
    }

    /**
     * Called by connect after each successful open. The connection, chat and send setups first
     * remove their previous listener so repeated connects do not stack them; the roster setup does
     * not.
     */
    public void setupListeners() {
        setupConnectionListener();
        setupChatListener();
        setupSendListener();
        setupRosterListener();
    }

    private void setupConnectionListener() {
        if (smackConnectionListener != null) {
            connection.removeConnectionListener(smackConnectionListener);
        }

        smackConnectionListener = new ConnectionListener() {

            // Callback mapping: connectionClosed and connectionClosedOnError give DISCONNECTED,
            // reconnectingIn gives CONNECTING, reconnectionSuccessful gives CONNECTED, and
            // reconnectionFailed gives NETWORK_UNAVAILABLE.
            @Override
            public void connectionClosed() {
                if (connectionListener != null) {
                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                if (connectionListener != null) {
                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            }

            @Override
            public void reconnectingIn(int seconds) {
                if (connectionListener != null) {
                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.CONNECTING);
                }
            }

            @Override
            public void reconnectionSuccessful() {
                if (connectionListener != null) {

                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
            }

            @Override
            public void reconnectionFailed(Exception e) {
                if (connectionListener != null) {
                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                }
            }
        };
        connection.addConnectionListener(smackConnectionListener);
    }

    /**
     * Receives every incoming Message stanza. Error stanzas are matched to pending sends by id;
     * non-error stanzas of type chat become received messages.
     */
    private void setupChatListener() {
        if (chatListener != null) {
            connection.removePacketListener(chatListener);
        }
        chatListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;

                // An error bounce carries the id of the stanza that failed, which is the key used
                // to find the pending send.
                if(msg.getError() != null)
                {
                    Log.e("接受消息为错误类型", ""+msg.getError().getMessage());
                    // Error stanzas of any other type, and those whose id is no longer pending,
                    // are only logged.
                    if (msg.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
                        String mid = msg.getPacketID();

                        Message sentMessage;
                        synchronized (pendingMessages) {
                            sentMessage = pendingMessages.get(mid);
                        }
                        if (sentMessage != null) {
                            sentMessage.setSentStatus(Message.SentStatus.FAILED);
                            sentMessage.setReceivedTime(System.currentTimeMillis());
                            sentMessage.setReceivedStatus(new Message.ReceivedStatus(0));
                            if (sentMessage.getSentStatus() == Message.SentStatus.FAILED) {
                                synchronized (pendingMessages) {
                                    pendingMessages.remove(mid);
                                }
                            }
                            // A failed message goes back through onMessageReceived, the same
                            // callback the send listener uses for SENT, so the app tells them
                            // apart by sent status.
                            if (messageListener != null) {
                                messageListener.onMessageReceived(sentMessage);
                            }
                        }
                    }
                }
                else
                {
                    if (msg.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
                        Log.e("收到消息", ""+msg.getBody());
                        // With no messageListener set, incoming chats are dropped rather than
                        // queued for later delivery.
                        if(messageListener != null) {
                            receiveChatMessage(msg);
                        }
                    }
                }
            }
        };
        connection.addPacketListener(chatListener, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    /**
     * Fires as each Message stanza is handed to the writer, which is the point where a pending
     * send becomes SENT.
     */
    private void setupSendListener() {
        if (sendListener != null) {
            connection.removePacketWriterListener(sendListener);
        }
        sendListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
                Log.e("发出消息", ""+msg.getBody());
                String mid = msg.getPacketID();
                Message sendMessage;
                synchronized (pendingMessages) {
                    sendMessage = pendingMessages.get(mid);
                }
                // Stanzas not sent through sendMessage, or whose entry was cleared by the size
                // cap, find nothing here and are ignored.
                if (sendMessage != null) {
                    sendMessage.setSentTime(System.currentTimeMillis());
                    sendMessage.setSentStatus(Message.SentStatus.SENT);
                    sendMessage.setReceivedTime(System.currentTimeMillis());
                    sendMessage.setReceivedStatus(new Message.ReceivedStatus(0));
                    if (sendMessage.getSentStatus() == Message.SentStatus.SENT) {
                        synchronized (pendingMessages) {
                            pendingMessages.remove(mid);
                        }
                    }
                    if (messageListener != null) {
                        messageListener.onMessageReceived(sendMessage);
                    }
                }
            }
        };
        // Registered as a writer listener rather than a reader listener, with the same Message-only
        // filter as the chat listener.
        connection.addPacketWriterListener(
                sendListener,
                new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    private void setupRosterListener() {
        Roster roster = connection.getRoster();
        rosterListener = new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {

            }

            @Override
            public void entriesUpdated(
                    Collection<String> addresses) {

            }

            @Override
            public void entriesDeleted(
                    Collection<String> addresses) {

            }

            @Override
            public void presenceChanged(Presence presence) {

            }

        };

        // When getRoster returns null, no listener is attached; removeListeners checks for the
        // same case before detaching.
        if (roster != null) {
            roster.addRosterListener(rosterListener);
        }
    }

    /**
     * Detaches everything setupListeners attached, using the references kept in the fields; it
     * needs a connection object from an earlier connect.
     */
    public void removeListeners(){
        if (rosterListener != null && connection.getRoster() != null) {
            connection.getRoster().removeRosterListener(rosterListener);
        }
        if(chatListener != null){
            connection.removePacketListener(chatListener);
        }
        if(sendListener != null){
            connection.removePacketWriterListener(sendListener);
        }

        if(smackConnectionListener != null){
            connection.removeConnectionListener(smackConnectionListener);
        }
    }

    /**
     * Applies the connection flags and the global Smack timeouts.
     */
    private void applyConfig(ConnectionConfiguration config) {
        // A static Smack flag, so this setting covers every connection in the process, not just
        // this configuration.
        XMPPConnection.DEBUG_ENABLED = false;

        // Presence is sent by hand in login after the success callback, so the automatic one is
        // turned off here.
        config.setSendPresence(false);
        // Lets ReconnectionManager, loaded in the static block, reopen a dropped link; the
        // connection listener reports its progress as CONNECTING, then CONNECTED or
        // NETWORK_UNAVAILABLE.
        config.setReconnectionAllowed(true);
        // With SASL off, Smack uses non-SASL authentication for the login calls in this class.
        config.setSASLAuthenticationEnabled(false);
        // The roster is fetched during login, before login returns to this class.
        config.setRosterLoadedAtLogin(true);

        // Repeats the global timeouts from registerProviders, so each rebuilt configuration
        // reapplies the same values.
        SmackConfiguration.setPacketReplyTimeout(CONNECT_TIMEOUT_MS);
        SmackConfiguration.setKeepAliveInterval(-1);
    }

    /**
     * Registers the IQ and extension providers.
     **/
    private void registerExtensions(ProviderManager em) {
        // Offline message request and info providers back the OfflineMessageManager that connect
        // creates and getHistory uses.
        em.addIQProvider("offline", "http://jabber.org/protocol/offline",
                new org.jivesoftware.smackx.packet.OfflineMessageRequest.Provider());

        em.addExtensionProvider("offline", "http://jabber.org/protocol/offline",
                new org.jivesoftware.smackx.packet.OfflineMessageInfo.Provider());

        em.addIQProvider("query", "jabber:iq:private",
                new org.jivesoftware.smackx.PrivateDataManager.PrivateDataIQProvider());

        // Providers named by class are loaded by reflection; a missing Time class prints a trace,
        // while a missing Version class further down is skipped in silence.
        try {
            // Time
            em.addIQProvider("query", "jabber:iq:time",
                    Class.forName("org.jivesoftware.smackx.packet.Time"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // RosterExchange
        em.addExtensionProvider("x", "jabber:x:roster", new org.jivesoftware.smackx.provider.RosterExchangeProvider());

        // Message Events
        em.addExtensionProvider("x", "jabber:x:event",
                new org.jivesoftware.smackx.provider.MessageEventProvider());

        // Chat State
        em.addExtensionProvider("active", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        // Each chat state element needs its own registration, because providers are looked up by
        // element name plus namespace and all five share one namespace.
        em.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        em.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        em.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        em.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());

        // XHTML
        em.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
                new org.jivesoftware.smackx.provider.XHTMLExtensionProvider());

        // Group Chat Invitations
        em.addExtensionProvider("x", "jabber:x:conference",
                new org.jivesoftware.smackx.GroupChatInvitation.Provider());

        // Service Discovery # Items
        em.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new org.jivesoftware.smackx.provider.DiscoverItemsProvider());

        // Service Discovery # Info
        em.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new org.jivesoftware.smackx.provider.DiscoverInfoProvider());

        // Data Forms
        em.addExtensionProvider("x", "jabber:x:data", new org.jivesoftware.smackx.provider.DataFormProvider());

        // MUC User
        em.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
                new org.jivesoftware.smackx.provider.MUCUserProvider());

        // MUC Admin
        em.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
                new org.jivesoftware.smackx.provider.MUCAdminProvider());

        // MUC Owner
        em.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
                new org.jivesoftware.smackx.provider.MUCOwnerProvider());

        // Delayed Delivery
        em.addExtensionProvider("x", "jabber:x:delay",
                new org.jivesoftware.smackx.provider.DelayInformationProvider());

        // Only ClassNotFoundException is caught here, unlike the Time block above, which catches
        // every Exception.
        try {
            // Version
            em.addIQProvider("query", "jabber:iq:version",
                    Class.forName("org.jivesoftware.smackx.packet.Version"));
        } catch (ClassNotFoundException e) {
            // ignored
        }

        // VCard
        em.addIQProvider("vCard", "vcard-temp", new org.jivesoftware.smackx.provider.VCardProvider());

        // Last Activity
        em.addIQProvider("query", "jabber:iq:last", new org.jivesoftware.smackx.packet.LastActivity.Provider());

        // User Search
        em.addIQProvider("query", "jabber:iq:search", new org.jivesoftware.smackx.search.UserSearch.Provider());

        // SharedGroupsInfo
        em.addIQProvider("sharedgroup",
                "http://www.jivesoftware.org/protocol/sharedgroup", new org.jivesoftware.smackx.packet.SharedGroupsInfo.Provider());

        // Extended Stanza Addressing
        em.addExtensionProvider("addresses", "http://jabber.org/protocol/address",
                new org.jivesoftware.smackx.provider.MultipleAddressesProvider());

        // FileTransfer
        em.addIQProvider("si", "http://jabber.org/protocol/si",
                new org.jivesoftware.smackx.provider.StreamInitiationProvider());
        em.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new org.jivesoftware.smackx.provider.BytestreamsProvider());

        // Repeats the privacy provider from registerProviders; the later registration replaces the
        // earlier one for the same element and namespace.
        em.addIQProvider("query", "jabber:iq:privacy", new org.jivesoftware.smack.provider.PrivacyProvider());

        //AdHoc command
        em.addIQProvider("command", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.provider.AdHocCommandDataProvider());
        // Each command error condition is its own extension element in the commands namespace, so
        // each gets its own provider.
        em.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.MalformedActionError());
        em.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadLocaleError());
        em.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadPayloadError());
        em.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadSessionIDError());
        em.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.SessionExpiredError());
    }

    /**
     * what we support to client
     * @param connection
     */
    private static void configureServiceDiscovery(XMPPConnection connection) {
        // These process-wide identity values replace the ones set in registerProviders, for every
        // connection from this point on.
        ServiceDiscoveryManager.setIdentityName("Android_IM");
        ServiceDiscoveryManager.setIdentityType("phone");

        ServiceDiscoveryManager sdm;
        // Reuses the manager already bound to this connection and builds one only when none is
        // registered.
        sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        if (sdm == null) {
            sdm = new ServiceDiscoveryManager(connection);
        }
        // Each feature joins the set this connection advertises in its disco#info replies, telling
        // other clients which protocols to offer it.
        sdm.addFeature("http://jabber.org/protocol/disco#info");
        sdm.addFeature("http://jabber.org/protocol/caps");
        sdm.addFeature("urn:xmpp:avatar:metadata");
        sdm.addFeature("urn:xmpp:avatar:metadata+notify");
        sdm.addFeature("urn:xmpp:avatar:data");
        sdm.addFeature("http://jabber.org/protocol/nick");
        sdm.addFeature("http://jabber.org/protocol/nick+notify");
        sdm.addFeature("http://jabber.org/protocol/xhtml-im");
        sdm.addFeature("http://jabber.org/protocol/muc");
        sdm.addFeature("http://jabber.org/protocol/commands");
        sdm.addFeature("http://jabber.org/protocol/si/profile/file-transfer");
        sdm.addFeature("http://jabber.org/protocol/si");
        sdm.addFeature("http://jabber.org/protocol/bytestreams");
        sdm.addFeature("http://jabber.org/protocol/ibb");
        sdm.addFeature("http://jabber.org/protocol/feature-neg");
        sdm.addFeature("jabber:iq:privacy");
    }

    /**
     * Turns an incoming chat packet into a received text or image message.
     */
    private void receiveChatMessage(org.jivesoftware.smack.packet.Message msg) {
        // The local int id is the hash of the same id string used as the pendingMessages key,
        // kept positive because the service stores only messages with an id above 0. Distinct ids
        // can share a hash.
        int msgId = msg.getPacketID().hashCode() & Integer.MAX_VALUE;
        // Defaults to local arrival time. It is replaced only when the delay extension looked up
        // by its namespace is of the stamp type below.
        long sendTime = System.currentTimeMillis();
        // The sender is the local part of the from address, so "u2@host/phone" is reported as
        // "u2".
        String sender = stripJid(msg.getFrom());
        // The newer delay namespace is tried first and the legacy one only when it is absent.
        PacketExtension stamp = msg.getExtension("urn:xmpp:delay");
        if (stamp == null) {
            stamp = msg.getExtension("jabber:x:delay");
        }
        if (stamp != null && stamp instanceof org.jivesoftware.smackx.packet.DelayInformation) {
            sendTime = ((org.jivesoftware.smackx.packet.DelayInformation) stamp).getStamp().getTime();
        }

        String messageBody = msg.getBody();
        if (messageBody == null) {
            // Chat stanzas with no body produce no message and no callback.
            return;
        }
        // Image messages carry the image path, optionally followed by "_x_" + IMAGE_TAG and a thumbnail path
        if (messageBody.contains(IMAGE_TAG)) {
            int imageStart = messageBody.indexOf(IMAGE_TAG);
            int thumbnailStart = messageBody.indexOf("_x_" + IMAGE_TAG);
            if (imageStart >= 0) {
                String imagePath = null;
                String thumbnailPath = null;
                Uri imageUri = null;
                Uri thumbnailUri = null;
                if (thumbnailStart >= 0) {
                    // Image body parsing. With tag "{ixnotia_image}" (13 chars), the body
                    // "{ixnotia_image}a.jpg_x_{ixnotia_image}t.jpg" gives imageStart 0 and
                    // thumbnailStart 18. The image path is substring(13, 18) = "a.jpg". The
                    // thumbnail path starts at 18 + 13 + 3 = 34 (the 3 is "_x_") and is "t.jpg".
                    imagePath = messageBody.substring(imageStart + IMAGE_TAG.length(), thumbnailStart);
                    thumbnailPath = messageBody.substring(thumbnailStart + IMAGE_TAG.length() + 3);
                }else {
                    imagePath = messageBody.substring(imageStart + IMAGE_TAG.length());
                }

                // Created empty; only URIs parsed from non-empty paths are set, so a body with
                // nothing after the tag gives an image message with neither URI.
                ImageMessage imgMsg = ImageMessage.obtain(null, null);
                if(!TextUtils.isEmpty(imagePath)) {
                    imageUri = Uri.parse(imagePath);
                    imgMsg.setImageUri(imageUri);
                }

                if(!TextUtils.isEmpty(thumbnailPath)) {
                    thumbnailUri = Uri.parse(thumbnailPath);
                    imgMsg.setThumbnailUri(thumbnailUri);
                }

                createReceivedMessage(msgId, sender, sendTime, imgMsg);
            }
        } else {
            // Any body without the tag becomes plain text, including rich content from
            // sendMessage, which travels as its bare content string.
            createReceivedMessage(msgId, sender, sendTime, TextMessage.fromContent(messageBody));
        }
    }

    /**
     * Wraps content in a private-conversation Message marked as received from sender and timed
     * with sendTime, then passes it to onMessageReceivedAt with 0 as the second argument. Null
     * content yields null and no callback.
     */
    private Message createReceivedMessage(int messageId, String sender, long sendTime, MessageContent content) {
        Message msg = null;
        if(content != null) {
            msg = Message.obtain(userId, Conversation.ConversationType.PRIVATE, content);
            msg.setMessageDirection(Message.MessageDirection.RECEIVE);
            msg.setMessageId(messageId);
            msg.setSenderUserId(sender);
            msg.setSentStatus(Message.SentStatus.RECEIVED);
            msg.setSentTime(sendTime);
            msg.setReceivedTime(System.currentTimeMillis());
            msg.setReceivedStatus(new Message.ReceivedStatus(0));
            if (messageListener != null) {
                messageListener.onMessageReceivedAt(msg, 0);
            }
        }
        return msg;
    }

    /**
     * Builds a private-conversation Message for targetId with the current user as sender and
     * delivers it through onMessageReceived; null content yields null and no callback.
     */
    private Message createOutgoingMessage(int messageId, String targetId, long sendTime, MessageContent content) {
        Message msg = null;
        if(content != null) {
            msg = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content);
            msg.setMessageDirection(Message.MessageDirection.RECEIVE);
            msg.setMessageId(messageId);
            msg.setSenderUserId(userId);
            msg.setSentStatus(Message.SentStatus.RECEIVED);
            msg.setSentTime(sendTime);
            msg.setReceivedTime(System.currentTimeMillis());
            msg.setReceivedStatus(new Message.ReceivedStatus(0));
            if (messageListener != null) {
                messageListener.onMessageReceived(msg);
            }
        }
        return msg;
    }

}
