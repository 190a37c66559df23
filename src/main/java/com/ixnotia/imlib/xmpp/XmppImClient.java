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

public class XmppImClient extends BaseClient {

    public static final int DEFAULT_PORT = 5222;
    public static final String PLATFORM = "android";
    public static final String DEVICE = "phone";

    /**
     * Static and rebuilt by both setHost and init. connect reads it only when no connection exists
     * yet.
     */
    private static ConnectionConfiguration connectionConfig;
    private static XMPPConnection connection;
    private PacketListener sendListener;
    private PacketListener chatListener;
    private ConnectionListener connectionListener2;
    private RosterListener rosterListener;
    private org.jivesoftware.smackx.t receiptManager;
    private HashMap<String, Message> pendingMessages = new HashMap<String, Message>();

    private static XmppImClient	instance	= null;
    private static final String	SERVER_HOST	= "chat.server.example";
    private static final String	IMAGE_TAG	= "{ixnotia_image}";
    private static final int CONNECT_TIMEOUT_MS = 30000;

    static {
        // Runs before any instance exists, so these settings apply even before init().
        registerProviders();
        try {
            // Loaded once, when the class itself loads. A failure is only printed and does not
            // stop class initialisation.
            Class.forName("org.jivesoftware.smack.t");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void registerProviders() {
        ProviderManager registrar = ProviderManager.a();

        registrar.a("query", "http://jabber.org/protocol/disco#info", new org.jivesoftware.smackx.d.g());
        registrar.b("delay", "urn:xmpp:delay", new org.jivesoftware.smackx.d.e());
        registrar.b("x", "jabber:x:delay", new org.jivesoftware.smackx.d.e());

        registrar.a("query", "jabber:iq:privacy", new org.jivesoftware.smack.d.c());

        ServiceDiscoveryManager.a(PLATFORM);
        ServiceDiscoveryManager.b(DEVICE);

        SmackConfiguration.a(CONNECT_TIMEOUT_MS);
        SmackConfiguration.b(-1);
    }

    public static XmppImClient getInstance() {
        if (instance == null) {
            synchronized (XmppImClient.class) {
                instance = new XmppImClient();
                // The first instance always starts with SERVER_HOST and DEFAULT_PORT. Call setHost
                // before connect to change them.
                instance.setHost(SERVER_HOST, DEFAULT_PORT);
            }
        }

        return instance;
    }

    @Override
    public boolean isConnected() {
        // Returns false until connect() has created a connection.
        return connection != null ? connection.g() : false;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            // The connection object is kept, so a later connect() reuses it.
            connection.u();
        }
        super.disconnect();
    }

    @Override
    public void sendMessage(Message message, String targetId) {
        org.jivesoftware.smack.packet.Message msg = null;
        msg = new org.jivesoftware.smack.packet.Message(toJid(targetId),
                org.jivesoftware.smack.packet.Message.Type.chat);

        MessageContent mc = message.getContent();

        // Content types other than these three leave the packet body unset.
        if (mc instanceof TextMessage) {
            TextMessage tmc = (TextMessage) mc;
            msg.e(tmc.getContent());
        } else if (mc instanceof ImageMessage) {
            ImageMessage imc = (ImageMessage) mc;
            msg.e(IMAGE_TAG + imc.getImagePath());
        } else if (mc instanceof RichContentMessage) {
            RichContentMessage imc = (RichContentMessage) mc;
            msg.e(imc.getContent());
        }

        // The sender is this client's own JID, built from the userId held by the base class.
        msg.l(toJid(userId));
        connection.a(msg);

        String msgId = msg.l();

        // Once more than 1000 ids are waiting, every pending entry is dropped. Send or error
        // packets arriving later for those ids find nothing, so no onMessageUpdated is reported
        // for them.
        if(pendingMessages.size()>1000) {
            pendingMessages.clear();
        }

        // Keyed by the id string read from the packet after it was handed to the connection. The
        // send and chat listeners look entries up by that same string.
        pendingMessages.put(msgId, message);

        // The message is marked SENT here, before the send listener runs. The listener sets SENT
        // again, and an error packet can still change it to FAILED.
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENT);
        message.setReceivedTime(System.currentTimeMillis());
        message.setReceivedStatus(new Message.ReceivedStatus(0));
    }

    @Override
    public void getHistory(String targetId, long recordTime, long count)  {
        try {
            receiptManager.d();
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
        super.init(context, appKey);

        // Built from whatever host and port setHost last stored.
        connectionConfig = new ConnectionConfiguration(this.host, this.port);
        applyConfig(connectionConfig);

        registerExtensions(ProviderManager.a());
    }

    @Override
    public void connect(String userId) {
        super.connect(userId);
        //配置对象
        if (connection == null) {
            // The connection is created once and reused. disconnect() and setHost() do not clear
            // it, so a host or port change after the first connect does not reach this object.
            connection = new XMPPConnection(connectionConfig);
        }
        //客户端连接服务器
        if (connection != null) {
            try {
                // Steps run in this order: service discovery, listeners, and then receiptManager.
                // An XMPPException from an earlier step skips all later ones, and getHistory
                // depends on receiptManager.
                connection.a();
                configureServiceDiscovery(connection);
                //设置回调
                setupListeners();
                receiptManager = new org.jivesoftware.smackx.t(connection);
            } catch (XMPPException ae) {
                ae.printStackTrace();
            }
        }
    }

    @Override
    public void login(String userId, String password) {
        super.login(userId, password);

        if (connection != null) {
            // Login runs only when both checks on the connection pass. Otherwise it returns
            // without calling loginListener.
            if(connection.g()){
                if(!connection.f()) {
                    String token = DeviceUtils.getDeviceId(context);
                    try {
                        // The device id is passed as the third argument. Any XMPPException is
                        // reported as USERNAME_OR_PASSWORD, whatever its cause.
                        connection.a(userId, password,token);

                        userInfo = new UserInfo(userId, null,null);
                        if(loginListener != null)
                        {
                            loginListener.onSuccess(userInfo);
                        }

                        //在线标识
                        Presence p = new Presence(Presence.Type.available);
                        connection.a(p);
                    } catch (XMPPException ae) {

                        if(loginListener != null)
                        {
                            ClientException e = new ClientException(ClientException.ErrorCode.USERNAME_OR_PASSWORD, ae.getMessage());
                            loginListener.onError(e);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void loginWithToken(String userId, String token) {
        super.loginWithToken(userId, token);
        if (connection != null) {
            if(connection.g()){
                String deviceToken = DeviceUtils.getDeviceId(context);
                try {
                    // The token takes the place login gives to the password. Unlike login, this
                    // path neither stores userInfo nor sends a presence.
                    connection.a(userId,token,deviceToken);
                    if(loginListener != null)
                    {
                        UserInfo tmpUserInfo = new UserInfo(userId, null,null);
                        loginListener.onSuccess(tmpUserInfo);
                    }
                } catch (XMPPException ae) {

                    if(loginListener != null)
                    {
                        ClientException e = new ClientException(ClientException.ErrorCode.USERNAME_OR_PASSWORD, ae.getMessage());
                        loginListener.onError(e);
                    }
                }
            }
        }
    }

    @Override
    public void logout() {

        // Listeners come off before the base logout runs, while connection is still available to
        // them.
        removeListeners();
        super.logout();
    }

    @Override
    public void setHost(String host, int port) {
        super.setHost(host, port);
        this.host = host;
        this.port = port;

        // Rebuilt on each call. Only a connection created after this point uses it.
        connectionConfig = new ConnectionConfiguration(this.host, this.port);
        applyConfig(connectionConfig);
    }

    private String toJid(String userId) {
        String jabberId = userId;
        // "alice" becomes "alice@" plus getHost(). Ids already containing "@" are kept as given. A
        // null id throws on contains.
        if (!userId.contains("@")) {
            jabberId += ("@" + getHost());
        }
        return jabberId;
    }

    private String stripJid(String jid) {
        String userId = jid;
        // "alice@host/res" becomes "alice". Null, empty or "@"-free input is returned unchanged.
        if(!TextUtils.isEmpty(jid) && jid.contains("@")) {
            userId = jid.substring(0, jid.indexOf("@"));
        }
        return userId;
    }

    public void setupListeners() {
        setupConnectionListener();
        setupChatListener();
        setupSendListener();
        setupRosterListener();
    }

    private void setupConnectionListener() {
        // Removes the listener from an earlier connect first, so repeated connects leave only one
        // registered.
        if (connectionListener2 != null) {
            connection.b(connectionListener2);
        }

        connectionListener2 = new ConnectionListener() {

            // Callback mapping: a() and a(Exception) give DISCONNECTED, reconnectingIn gives
            // CONNECTING, b() gives CONNECTED, and b(Exception) gives NETWORK_UNAVAILABLE.
            @Override
            public void a() {
                if (connectionListener != null) {
                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            }

            @Override
            public void a(Exception e) {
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
            public void b() {
                if (connectionListener != null) {

                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
            }

            @Override
            public void b(Exception e) {
                if (connectionListener != null) {
                    connectionListener.onStatusChanged(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                }
            }
        };
        connection.a(connectionListener2);
    }

    private void setupChatListener() {
        chatListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;

                if(msg.o() != null)
                {
                    Log.e("接受消息为错误类型", msg.o().d());
                    if (msg.a() == org.jivesoftware.smack.packet.Message.Type.chat) {
                        String mid = msg.l();

                        // Error packets are matched to outgoing messages only through
                        // pendingMessages. An id already removed or cleared is ignored.
                        Message sentMessage = pendingMessages.get(mid);
                        if (sentMessage != null) {
                            sentMessage.setSentStatus(Message.SentStatus.FAILED);
                            sentMessage.setReceivedTime(System.currentTimeMillis());
                            sentMessage.setReceivedStatus(new Message.ReceivedStatus(0));
                            if (sentMessage.getSentStatus() == Message.SentStatus.SENT) {
                                pendingMessages.remove(mid);
                            }
                            if (messageListener != null) {
                                messageListener.onMessageUpdated(sentMessage);
                            }
                        }
                    }
                }
                else
                {
                    // Only chat-type packets without an error are turned into received messages,
                    // and only when messageListener is set. Everything else is logged or ignored.
                    if (msg.a() == org.jivesoftware.smack.packet.Message.Type.chat) {
                        Log.e("收到消息", ""+msg.e());
                        if(messageListener != null) {
                            setLoginListener(msg);
                        }
                    }
                }
            }
        };
        // The filter admits only Message packets, so the cast above cannot fail on other packet
        // types.
        connection.a(chatListener, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    private void setupSendListener() {
        sendListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
                Log.e("发出消息", ""+msg.e());
                String mid = msg.l();
                Message sendMessage = pendingMessages.get(mid);
                if (sendMessage != null) {
                    sendMessage.setSentTime(System.currentTimeMillis());
                    sendMessage.setSentStatus(Message.SentStatus.SENT);
                    sendMessage.setReceivedTime(System.currentTimeMillis());
                    sendMessage.setReceivedStatus(new Message.ReceivedStatus(0));
                    if (sendMessage.getSentStatus() == Message.SentStatus.SENT) {
                        pendingMessages.remove(mid);
                    }
                    if (messageListener != null) {
                        messageListener.onMessageUpdated(sendMessage);
                    }
                }
            }
        };
        // Registered through b(...) rather than a(...), with the same Message-only filter as the
        // chat listener.
        connection.b(
                sendListener,
                new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    private void setupRosterListener() {
        Roster roster = connection.c();
        rosterListener = new RosterListener() {
            @Override
            public void a(Collection<String> addresses) {

            }

            @Override
            public void b(
                    Collection<String> addresses) {

            }

            @Override
            public void c(
                    Collection<String> addresses) {

            }

            @Override
            public void presenceChanged(Presence presence) {

            }

        };

        // The listener is attached only when a roster is returned. Its callbacks take no action.
        if (roster != null) {
            roster.a(rosterListener);
        }
    }

    public void removeListeners(){
        // The roster is fetched again here, because it may differ from the one seen at setup.
        if (rosterListener != null && connection.c() != null) {
            connection.c().b(rosterListener);
        }
        if(chatListener != null){
            connection.a(chatListener);
        }

        if(connectionListener2 != null){
            connection.b(connectionListener2);
        }
    }

    /**
     * Applies the connection flags and the global Smack timeouts.
     */
    private void applyConfig(ConnectionConfiguration config) {
        XMPPConnection.e = true;

        config.j(false);
        config.i(true);
        config.g(false);
        config.k(true);

        // Same values as registerProviders, re-applied every time a configuration is built.
        SmackConfiguration.a(CONNECT_TIMEOUT_MS);
        SmackConfiguration.b(-1);
    }

    /**
     * Registers the IQ and extension providers.
     **/
    private void registerExtensions(ProviderManager em) {
        em.a("offline", "http://jabber.org/protocol/offline",
                new org.jivesoftware.smackx.c.x.b());

        em.b("offline", "http://jabber.org/protocol/offline",
                new org.jivesoftware.smackx.c.w.a());

        em.a("query", "jabber:iq:private",
                new org.jivesoftware.smackx.w.a());

        // Registered by class name. A missing class is only printed, and the remaining providers
        // are still registered.
        try {
            // Time
            em.a("query", "jabber:iq:time",
                    Class.forName("org.jivesoftware.smackx.c.ag"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // RosterExchange
        em.b("x", "jabber:x:roster", new org.jivesoftware.smackx.d.t());

        // Message Events
        em.b("x", "jabber:x:event",
                new org.jivesoftware.smackx.d.p());

        // Chat State
        em.b("active", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.c.e.a());
        em.b("composing", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.c.e.a());
        em.b("paused", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.c.e.a());
        em.b("inactive", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.c.e.a());
        em.b("gone", "http://jabber.org/protocol/chatstates",
                new org.jivesoftware.smackx.c.e.a());

        // XHTML
        em.b("html", "http://jabber.org/protocol/xhtml-im",
                new org.jivesoftware.smackx.d.w());

        // Group Chat Invitations
        em.b("x", "jabber:x:conference",
                new org.jivesoftware.smackx.k.a());

        // Service Discovery # Items
        em.a("query", "http://jabber.org/protocol/disco#items",
                new org.jivesoftware.smackx.d.h());

        // Service Discovery # Info
        em.a("query", "http://jabber.org/protocol/disco#info",
                new org.jivesoftware.smackx.d.g());

        // Data Forms
        em.b("x", "jabber:x:data", new org.jivesoftware.smackx.d.d());

        // MUC User
        em.b("x", "http://jabber.org/protocol/muc#user",
                new org.jivesoftware.smackx.d.o());

        // MUC Admin
        em.a("query", "http://jabber.org/protocol/muc#admin",
                new org.jivesoftware.smackx.d.m());

        // MUC Owner
        em.a("query", "http://jabber.org/protocol/muc#owner",
                new org.jivesoftware.smackx.d.n());

        // Delayed Delivery
        em.b("x", "jabber:x:delay",
                new org.jivesoftware.smackx.d.f());

        // Same approach as the time provider, but a missing class is ignored silently.
        try {
            // Version
            em.a("query", "jabber:iq:version",
                    Class.forName("org.jivesoftware.smackx.c.ai"));
        } catch (ClassNotFoundException e) {
            // ignored
        }

        // VCard
        em.a("vCard", "vcard-temp", new org.jivesoftware.smackx.d.v());

        // Last Activity
        em.a("query", "jabber:iq:last", new org.jivesoftware.smackx.c.o.a());

        // User Search
        em.a("query", "jabber:iq:search", new org.jivesoftware.smackx.f.b.a());

        // SharedGroupsInfo
        em.a("sharedgroup",
                "http://www.jivesoftware.org/protocol/sharedgroup", new org.jivesoftware.smackx.c.ad.a());

        // Extended Stanza Addressing
        em.b("addresses", "http://jabber.org/protocol/address",
                new org.jivesoftware.smackx.d.q());

        // FileTransfer
        em.a("si", "http://jabber.org/protocol/si",
                new org.jivesoftware.smackx.d.u());
        em.a("query", "http://jabber.org/protocol/bytestreams",
                new org.jivesoftware.smackx.d.b());

        em.a("query", "jabber:iq:privacy", new org.jivesoftware.smack.d.c());

        //AdHoc command
        em.a("command", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.d.a());
        em.b("malformed-action", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.d.a.e());
        em.b("bad-locale", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.d.a.b());
        em.b("bad-payload", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.d.a.c());
        em.b("bad-sessionid", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.d.a.d());
        em.b("session-expired", "http://jabber.org/protocol/commands",new org.jivesoftware.smackx.d.a.f());
    }

    /**
     * what we support to client
     * @param connection
     */
    private static void configureServiceDiscovery(XMPPConnection connection) {
        // Calls the same static setters as registerProviders, but with different arguments. It
        // runs on every connect.
        ServiceDiscoveryManager.a("Android_IM");
        ServiceDiscoveryManager.b("phone");

        ServiceDiscoveryManager sdm;
        // Reuses the manager already tied to this connection and creates one only when none is
        // returned.
        sdm = ServiceDiscoveryManager.a(connection);
        if (sdm == null) {
            sdm = new ServiceDiscoveryManager(connection);
        }
        sdm.d("http://jabber.org/protocol/disco#info");
        sdm.d("http://jabber.org/protocol/caps");
        sdm.d("urn:xmpp:avatar:metadata");
        sdm.d("urn:xmpp:avatar:metadata+notify");
        sdm.d("urn:xmpp:avatar:data");
        sdm.d("http://jabber.org/protocol/nick");
        sdm.d("http://jabber.org/protocol/nick+notify");
        sdm.d("http://jabber.org/protocol/xhtml-im");
        sdm.d("http://jabber.org/protocol/muc");
        sdm.d("http://jabber.org/protocol/commands");
        sdm.d("http://jabber.org/protocol/si/profile/file-transfer");
        sdm.d("http://jabber.org/protocol/si");
        sdm.d("http://jabber.org/protocol/bytestreams");
        sdm.d("http://jabber.org/protocol/ibb");
        sdm.d("http://jabber.org/protocol/feature-neg");
        sdm.d("jabber:iq:privacy");
    }

    /**
     * Turns an incoming chat packet into a received text or image message.
     */
    private void setLoginListener(org.jivesoftware.smack.packet.Message msg) {
        // The local int id is the hash of the same id string used as the pendingMessages key.
        // Distinct ids can share a hash.
        int msgId = msg.l().hashCode();
        // Defaults to local arrival time. It is replaced only when the extension looked up with
        // the host is of the stamp type below.
        long sendTime = System.currentTimeMillis();
        String sender = stripJid(msg.n());
        PacketExtension stamp = msg.m(host);
        // instanceof already rejects null, so the null check adds nothing to the condition.
        if (stamp != null && stamp instanceof org.jivesoftware.smackx.c.i) {
            sendTime = ((org.jivesoftware.smackx.c.i) stamp).f().getTime();
        }

        String messageBody = msg.e();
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
                    // Without the "_x_" marker, everything after the first tag is the image path,
                    // and thumbnailPath stays null. sendMessage in this class writes only this
                    // form.
                    imagePath = messageBody.substring(imageStart + IMAGE_TAG.length());
                }

                ImageMessage imgMsg = ImageMessage.obtain(null, null);
                if(!TextUtils.isEmpty(imagePath)) {
                    imageUri = Uri.parse(imagePath);
                    imgMsg.setImageUri(imageUri);
                }

                if(!TextUtils.isEmpty(thumbnailPath)) {
                    thumbnailUri = Uri.parse(thumbnailPath);
                    imgMsg.setThumbnailUri(thumbnailUri);
                }

                // The image message is built even when both paths are empty, so the receiver still
                // gets an ImageMessage.
                createReceivedMessage(msgId, sender, sendTime, imgMsg);
            }
        } else {
            createReceivedMessage(msgId, sender, sendTime, TextMessage.fromContent(messageBody));
        }
    }

    private Message createReceivedMessage(int messageId, String sender, long sendTime, MessageContent content) {
        Message msg = null;
        // Null content yields a null return and no listener callback.
        if(content != null) {
            // The conversation target is this client's own userId, and the remote sender is stored
            // separately.
            msg = Message.obtain(userId, Conversation.ConversationType.PRIVATE, content);
            msg.setMessageDirection(Message.MessageDirection.RECEIVE);
            msg.setMessageId(messageId);
            msg.setSenderUserId(sender);
            msg.setSentStatus(Message.SentStatus.RECEIVED);
            msg.setSentTime(sendTime);
            msg.setReceivedTime(System.currentTimeMillis());
            msg.setReceivedStatus(new Message.ReceivedStatus(0));
            if (messageListener != null) {
                messageListener.onMessageReceived(msg, 0);
            }
        }
        return msg;
    }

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
                messageListener.onMessageUpdated(msg);
            }
        }
        return msg;
    }

}
