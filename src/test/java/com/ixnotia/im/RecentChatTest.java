/*
 * Robolectric tests of the recent-chat list shown by RecentChatFragment. Each test starts a fresh
 * rig after dropping the ImManager and ImClientManager singletons, then signs 1001 in, usually
 * through ShopServer.logIn. The fragment is attached to a bare FragmentActivity, and
 * ImManager.connect is called on that host. The tests then wait on the list, looking rows up by
 * their shown name through row. They cover muting, with the record stored by the shop and the
 * status on the conversation. They also cover naming a seller by his shop name and unread counts
 * after a chat is opened and closed, and one test covers naming and opening a chat over a local
 * XMPP server. tearDown stops the rig, restores the OKWP client type and logs the user out.
 */
package com.ixnotia.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.im.fragment.RecentChatFragment;
import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.utils.ImManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop's recent-chat tab: muting a chat is stored by the shop API for the user, then on the chat. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/im/shop.json");
    private ImRig rig;

    @After
    public void tearDown() throws Exception {
        rig.stop();
        // The client type is restored to OKWP after every test, whatever type the test ran with.
        com.ixnotia.imlib.ClientFactory.currentType = com.ixnotia.imlib.ClientFactory.ClientType.OKWP;
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void muteIsStoredByTheShopAndOnTheChat() throws Exception {
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        // 1002 writes before 1001 signs in, so the conversation exists once the shop login brings
        // 1001 online.
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        ShopServer.logIn("13700001001", "123456");
        ImControlService im = rig.service;
        // The wait covers both the conversation appearing and its title being filled in from the
        // shop's data.
        ImRig.waitFor(() -> im.getConversation("1002", "1001") != null
                && "李四".equals(im.getConversation("1002", "1001").getConversationTitle()));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its list view can be found right
        // after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecentChatFragment()).commitNow();
        ImManager.getInstance().connect(host);   // what the circle tab's contacts page does when it shows this tab
        ListView list = (ListView) host.findViewById(R.id.listView1);
        // Rows load asynchronously after connect, so the test polls until the named row exists.
        ImRig.waitFor(() -> row(list, "李四") != null);

        // A fresh copy of the row from row is clicked. This works because the button's handler
        // acts on the conversation, not on the on-screen view.
        row(list, "李四").findViewById(R.id.tv_deny_notify).performClick();
        ImRig.waitFor(() -> im.getConversation("1002", "1001").getNotificationStatus()
                == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        // The shop record holds the peer under weiNo, the user under weiId, and deny "1" for
        // muted.
        JSONObject stored = (JSONObject) shop.server.records("do_not_disturb").get(0);
        assertEquals("1002", stored.getString("weiNo"));
        assertEquals("1", stored.getString("deny"));
        assertEquals("1001", stored.getString("weiId"));
        // A freshly built row now shows the cancel label, because the adapter reads the stored
        // mute status.
        assertEquals(host.getString(R.string.conversation_cancel_do_not_disturb),
                ((TextView) row(list, "李四").findViewById(R.id.tv_deny_notify)).getText().toString());
    }

    /** A seller the chat server knows from the shop's data (1004) is named in the list by his shop name. */
    @Test
    public void aShopSellerIsNamedByHisShopName() throws Exception {
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        // Linking the servers lets the chat server take seller 1004's shop name from the shop
        // data.
        rig.server.shop(shop.server);
        ShopServer.logIn("13700001001", "123456");
        ImControlService im = rig.service;
        // Sending waits until the service is connected as 1001, otherwise the message would have
        // no sender.
        ImRig.waitFor(() -> im.isConnected() && im.getCurrentUser() != null && "1001".equals(im.getCurrentUser().getUserId()));
        Message hello = Message.obtain("1004", Conversation.ConversationType.PRIVATE, TextMessage.fromContent("龙井还有货吗"));
        // The message needs an id from the service before sendMessage will accept it.
        hello.setMessageId(im.nextMessageId());
        im.sendMessage(hello, "1004");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecentChatFragment()).commitNow();
        ImManager.getInstance().connect(host);
        ListView list = (ListView) host.findViewById(R.id.listView1);
        // The seller's row is expected under his shop name, not under the id 1004.
        ImRig.waitFor(() -> row(list, "赵六茶行") != null);
    }

    /** Under a device's unbind (no onServiceDisconnected), a chat opened from the list and closed leaves its peer's new messages counted. */
    @Test
    public void aClosedChatLeavesItsPeersNewMessagesCounted() throws Exception {
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        // With this setting, unbinding does not fire onServiceDisconnected, which is how the test
        // reproduces a device that skips that callback.
        shadowOf(rig.app).setUnbindServiceCallsOnServiceDisconnected(false);
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        ShopServer.logIn("13700001001", "123456");
        ImControlService im = rig.service;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecentChatFragment()).commitNow();
        ImManager.getInstance().connect(host);
        ListView list = (ListView) host.findViewById(R.id.listView1);
        ImRig.waitFor(() -> row(list, "李四") != null);
        // Opening the chat marks the first message from 1002 as read.
        list.performItemClick(row(list, "李四"), 0, 0);
        // The chat screen is taken through its full lifecycle down to destroy, which unbinds from
        // the service.
        Robolectric.buildActivity(ConversationActivity.class, shadowOf(host).getNextStartedActivity()).setup().pause().stop().destroy();
        rig.logout();
        // While 1001 is logged out, 1002 sends two more messages and 1003 sends one, all delivered
        // at the next login.
        rig.sendAs("1002", "1001", TextMessage.fromContent("几时发货"));
        rig.sendAs("1002", "1001", TextMessage.fromContent("走中通"));
        rig.sendAs("1003", "1001", TextMessage.fromContent("要几把"));
        rig.login("1001");
        // 1002's conversation holds 3 messages: the earlier read one plus the two new ones. 1003's
        // row shows 1 unread.
        ImRig.waitFor(() -> im.getMessages("1002", true).size() == 3 && row(list, "王五") != null
                && ((TextView) row(list, "王五").findViewById(R.id.tv_message_count)).getText().toString().equals("1"));
        // Only the two messages that arrived after the chat closed are unread. The total is 2 plus
        // 1, which gives 3.
        assertEquals("2", ((TextView) row(list, "李四").findViewById(R.id.tv_message_count)).getText().toString());
        assertEquals(3, im.getTotalUnreadCount());
    }

    /** Over XMPP the shop names the chat (here from its cache, filled by 发消息 on 李四's profile): his row reads 李四 and opens his chat. */
    @Test
    public void anXmppChatIsNamedByTheShopAndOpens() throws Exception {
        // The test is skipped when no local XMPP port is available.
        org.junit.Assume.assumeTrue(ImRig.xmppPort() > 0);
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.xmpp(ImRig.xmppPort());
        ShopServer.logIn("13700001001", "123456");
        // signed in with the shop's password first (the tab's connect and the chat sign in with the ticket, which prosody refuses)
        ImRig.waitFor(() -> rig.service.isConnected() && rig.service.getCurrentUser() != null && "1001".equals(rig.service.getCurrentUser().getUserId()));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecentChatFragment()).commitNow();
        ImManager.getInstance().connect(host);
        // openChat records the peer's name for 1002 before any message arrives, so the row can be
        // named from that.
        ImManager.getInstance().openChat(host, "1002", "李四", null);
        // SASL is turned off for the second raw Smack connection, which logs in as 1002 and writes
        // to 1001 directly.
        org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration("localhost", ImRig.xmppPort());
        config.setSASLAuthenticationEnabled(false);
        org.jivesoftware.smack.XMPPConnection peer = new org.jivesoftware.smack.XMPPConnection(config);
        peer.connect();
        peer.login("1002", ImRig.XMPP_PASSWORD, "peer");
        org.jivesoftware.smack.packet.Message hello = new org.jivesoftware.smack.packet.Message("1001@localhost", org.jivesoftware.smack.packet.Message.Type.chat);
        hello.setBody("在吗");
        peer.sendPacket(hello);
        ListView list = (ListView) host.findViewById(R.id.listView1);
        ImRig.waitFor(() -> row(list, "李四") != null);
        peer.disconnect();
        // This discards the intent started by openChat, so the next read returns the one started
        // by the row click.
        shadowOf(host).getNextStartedActivity();
        list.performItemClick(row(list, "李四"), 0, 0);
        assertEquals("1002", ((com.ixnotia.imlib.model.UserInfo) shadowOf(host).getNextStartedActivity().getParcelableExtra("participant")).getUserId());
    }

    /**
     * Each row is built fresh from the adapter with no recycled view, so rows that are not laid
     * out on screen are found too. The first row whose name matches is returned. A null adapter or
     * no match gives null.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
