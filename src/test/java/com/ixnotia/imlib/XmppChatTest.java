package com.ixnotia.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.imlib.xmpp.XmppImClient;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.testing.ShopServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.junit.After;
import org.junit.Rule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Over XMPP: 1001 (the app, through ImControlService) and 1002 exchange text and images via the prosody that .ci/run starts (src/test/resources/im/prosody-start.sh, port in
 * IM_XMPP_PORT).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XmppChatTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/im/shop.json");
    private ImRig rig;
    private XMPPConnection peer;

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.disconnect();
        if (rig != null) rig.stop();
        ClientFactory.currentType = ClientFactory.ClientType.OKWP;
    }

    @Test
    public void textAndImageGoBothWays() throws Exception {
        int port = ImRig.xmppPort();
        assumeTrue("prosody not started (IM_XMPP_PORT unset): see src/test/resources/im/prosody-start.sh", port > 0);
        rig = ImRig.xmpp(port);
        ImControlService im = rig.login("1001");
        // 1002 is on another phone: a plain Smack client of the same server
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", port);
        config.setSASLAuthenticationEnabled(false);
        peer = new XMPPConnection(config);
        peer.connect();
        peer.login("1002", ImRig.XMPP_PASSWORD, "peer");
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));

        ImageMessage image = ImageMessage.create();
        image.setImageUri(Uri.parse("http://img.shop.example/a.png"));
        send(im, "1002", TextMessage.fromContent("xmpp 你好"));
        send(im, "1002", image);
        assertEquals("xmpp 你好", ((org.jivesoftware.smack.packet.Message) inbox.nextResult(10000)).getBody());
        assertEquals("{ixnotia_image}http://img.shop.example/a.png", ((org.jivesoftware.smack.packet.Message) inbox.nextResult(10000)).getBody());

        org.jivesoftware.smack.packet.Message reply = new org.jivesoftware.smack.packet.Message("1001@localhost", org.jivesoftware.smack.packet.Message.Type.chat);
        reply.setBody("{ixnotia_image}http://img.shop.example/b.png");
        reply.setPacketID("peer-1"); // its hash is negative: the message still gets a local id above 0, so it is stored
        peer.sendPacket(reply);
        ImRig.waitFor(() -> im.getMessages("1002", true).size() == 3);
        Message got = im.getMessages("1002", true).get(0);
        assertEquals(Message.MessageDirection.RECEIVE, got.getMessageDirection());
        assertEquals("1002", got.getSenderUserId());
        assertEquals("http://img.shop.example/b.png", ((ImageMessage) got.getContent()).getImageUri().toString());
        ImRig.waitFor(() -> im.getUnreadCount(Conversation.ConversationType.PRIVATE, "1002") == 1);
    }

    /**
     * Signing out and in as another user on the same phone: the second login must go through, and
     * each user finds the other's text, held by the server while offline, stored in its chat.
     */
    @Test
    public void userSwitchAfterLogout() throws Exception {
        int port = ImRig.xmppPort();
        assumeTrue("prosody not started (IM_XMPP_PORT unset)", port > 0);
        rig = ImRig.xmpp(port);
        ImControlService im = rig.login("1001");
        send(im, "1002", TextMessage.fromContent("1001 到 1002"));
        ImRig.waitFor(() -> im.getMessages("1002", true).get(0).getSentStatus() == Message.SentStatus.SENT);
        rig.logout();
        rig.login("1002");
        ImRig.waitFor(() -> im.getMessages("1001", true).size() == 1);
        assertEquals("1001 到 1002", ((TextMessage) im.getMessages("1001", true).get(0).getContent()).getContent());
        send(im, "1001", TextMessage.fromContent("1002 回复"));
        ImRig.waitFor(() -> im.getMessages("1001", true).get(0).getSentStatus() == Message.SentStatus.SENT);
        rig.logout();
        rig.login("1001");
        ImRig.waitFor(() -> im.getMessages("1002", true).size() == 2);
        // The reply may sort before the text it answers: the server's delay stamp has whole seconds.
        int replies = 0;
        for (Message m : im.getMessages("1002", true)) {
            boolean received = m.getMessageDirection() == Message.MessageDirection.RECEIVE;
            assertEquals(received ? "1002 回复" : "1001 到 1002", ((TextMessage) m.getContent()).getContent());
            replies += received ? 1 : 0;
        }
        assertEquals(1, replies);
    }

    /**
     * The shop login signs in to chat with the password it stored (the DES form), and it does so
     * each time the user logs in again on the same service.
     */
    @Test
    public void shopLoginSignsInEachTime() throws Exception {
        int port = ImRig.xmppPort();
        assumeTrue("prosody not started (IM_XMPP_PORT unset)", port > 0);
        rig = ImRig.xmpp(port);
        int[] signedIn = {0};
        rig.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserInfo user = rig.service.getCurrentUser();
                signedIn[0] += user != null && "1001".equals(user.getUserId()) ? 1 : 0;
            }
        }, new IntentFilter(ImControlService.ACTION_IMLIB_LOGIN));
        for (int i = 1; i <= 3; i++) {
            ShopServer.logIn("13700001001", "123456");
            int count = i;
            ImRig.waitFor(() -> signedIn[0] == count && rig.service.isConnected());
            Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.btn1).performClick();
            ImRig.waitFor(() -> !rig.service.isConnected());
            rig.settle();
        }
        // 退出 and at once the login: the logout's close waits (on the client's lock) till the login has run or is queued
        ShopServer.logIn("13700001001", "123456");
        ImRig.waitFor(() -> signedIn[0] == 4 && rig.service.isConnected());
        rig.settle();
        java.util.concurrent.ThreadPoolExecutor tasks = rig.tasks();
        long ran = tasks.getCompletedTaskCount(), given = tasks.getTaskCount();
        synchronized (XmppImClient.class) {
            Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.btn1).performClick();
            ShopServer.logIn("13700001001", "123456");
            ImRig.waitFor(() -> tasks.getTaskCount() == given + 2 && (tasks.getCompletedTaskCount() > ran || !tasks.getQueue().isEmpty()));
        }
        ImRig.waitFor(() -> signedIn[0] == 5 && rig.service.isConnected());
    }

    private static void send(ImControlService im, String to, MessageContent content) {
        Message m = Message.obtain(to, Conversation.ConversationType.PRIVATE, content);
        m.setMessageId(im.nextMessageId());
        im.sendMessage(m, to);
    }
}
