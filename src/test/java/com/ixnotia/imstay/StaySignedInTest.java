package com.ixnotia.imstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imlib.BaseClient;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.service.KeepAliveService;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.ui.UpSupplyDownDistributionContactActivity;
import com.ixnotia.mobile.utils.ImManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop login signs the user in to IM, the link comes back when the network returns
 * (the system's connectivity broadcast), and the shop logout signs out for good.
 * The OKWP stand-in accepts the ticket the shop stand-in handed out at login.
 */
@RunWith(RobolectricTestRunner.class)
public class StaySignedInTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/imstay/data.json");
    private ImRig rig;

    @Before
    public void setUp() throws Exception {
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
    }

    @After
    public void tearDown() throws Exception {
        if (rig != null) {
            rig.stop();
        }
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void shopLoginSignsInTheLinkReturnsWithTheNetworkAndLogoutEndsIt() throws Exception {
        startIm();
        ShopServer.logIn("13700001001", "111111");
        ImControlService im = rig.service;
        ImRig.waitFor(() -> signedIn(im, "1001"));
        assertTrue(startedServices().contains(KeepAliveService.class.getName()));

        network(false);
        ImRig.waitFor(() -> !im.isConnected());
        network(true);
        ImRig.waitFor(() -> signedIn(im, "1001") && ImClientManager.getInstance(rig.app).isLoggedIn());
        try (Socket peer = peerSends(1002, 1001, "网络恢复了吗")) {
            ImRig.waitFor(() -> !im.getMessages("1002", true).isEmpty());
        }
        assertEquals("网络恢复了吗", ((TextMessage) im.getMessages("1002", true).get(0).getContent()).getContent());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn1).performClick();
        ImRig.waitFor(() -> !im.isConnected());
        // signed out for good: the network coming back does not sign the old user in again
        network(false);
        network(true);
        Thread.sleep(1000);
        ImRig.idle();
        assertFalse(im.isConnected());
    }

    /**
     * A service that starts after the shop login missed its broadcast; the circle tab's connect signs it in.
     * After 退出登录 and another user's login, the link comes back as that user, with his own chats, when the
     * network returns and when the chat server drops it and a new main screen shows the circle tab.
     */
    @Test
    public void circleTabConnectSignsInAServiceThatMissedTheLoginAndTheNextUserComesBackAsHimself() throws Exception {
        ShopServer.logIn("13700001001", "111111");
        startIm();
        shadowOf(rig.app).setUnbindServiceCallsOnServiceDisconnected(false);   // as on a device
        ImControlService im = rig.service;
        ImRig.idle();
        assertFalse(im.isConnected());

        circleTab();
        ImRig.waitFor(() -> signedIn(im, "1001"));
        try (Socket peer = peerSends(1002, 1001, "在吗")) {
            ImRig.waitFor(() -> im.getMessages("1002", true).size() == 1);
        }

        switchTo("13700001005", "555555");
        ImRig.waitFor(() -> signedIn(im, "1005"));
        network(false);
        ImRig.waitFor(() -> !im.isConnected());
        network(true);
        rig.settle();
        ImRig.waitFor(() -> signedIn(im, "1005"));
        try (Socket peer = peerSends(1002, 1005, "新店开张了吗")) {
            ImRig.waitFor(() -> !im.getMessages("1002", true).isEmpty());
        }
        assertEquals("新店开张了吗", ((TextMessage) im.getMessages("1002", true).get(0).getContent()).getContent());

        droppedByALoginElsewhere(im, 1005);
        try (Socket peer = peerSends(1002, 1005, "几时到货")) {   // sent while his link is down: it waits on the server
            ImRig.waitFor(() -> rig.server.messages().size() == 3);
        }
        circleTab();
        ImRig.waitFor(() -> signedIn(im, "1005") && im.getMessages("1002", true).size() == 2
                && im.getTotalUnreadCount() == 2);   // the conversation's count is written after the message
        assertEquals(2, im.getTotalUnreadCount());

        switchTo("13700001001", "111111");
        ImRig.waitFor(() -> signedIn(im, "1001"));
        assertEquals("在吗", ((TextMessage) im.getMessages("1002", true).get(0).getContent()).getContent());
    }

    /**
     * The first login since the app started (no switch before): a message sent while his link is down is stored
     * when a new main screen's circle tab brings the link back (the service signs in on it once, not restarting it).
     */
    @Test
    public void firstLoginsWaitingMessageIsStoredWhenTheCircleTabBringsTheLinkBack() throws Exception {
        startIm();
        shadowOf(rig.app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShopServer.logIn("13700001001", "111111");
        ImControlService im = rig.service;
        ImRig.waitFor(() -> signedIn(im, "1001"));
        circleTab();
        ImRig.idle();   // its binds are handed the service while the link is up
        droppedByALoginElsewhere(im, 1001);
        try (Socket peer = peerSends(1002, 1001, "还有现货吗")) {
            ImRig.waitFor(() -> rig.server.messages().size() == 1);
        }
        synchronized (rig.server) {   // the server answers no login until the service's login tasks have run
            circleTab();
            rig.settle();
        }
        ImRig.waitFor(() -> signedIn(im, "1001") && im.getMessages("1002", true).size() == 1);
    }

    /** 上游供应 shows each supplier's unread count and last text from the chats of the user signed in, after a switch too. */
    @Test
    public void upstreamSupplierRowsShowTheirUnreadCountAndLastText() throws Exception {
        startIm();
        shadowOf(rig.app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShopServer.logIn("13700001001", "111111");
        ImControlService im = rig.service;
        ImRig.waitFor(() -> signedIn(im, "1001"));
        circleTab();
        try (Socket peer = peerSends(1003, 1001, "要几把")) {
            ImRig.waitFor(() -> !im.getMessages("1003", true).isEmpty());
        }
        assertUpstreamRow("王五", "1", "要几把");

        switchTo("13700001005", "555555");
        ImRig.waitFor(() -> signedIn(im, "1005"));
        try (Socket peer = peerSends(1002, 1005, "先发样品")) {
            frame(peer, 0x02, 2, 1005L, (short) 101, "八个起订", TextMessage.fromContent("八个起订").encode());
            ImRig.waitFor(() -> im.getMessages("1002", true).size() == 2);
        }
        assertUpstreamRow("李四", "2", "八个起订");
    }

    /** A shop user that the chat server's file does not hold signs in with the shop's ticket and chats both ways. */
    @Test
    public void shopUserMissingFromTheChatFileChats() throws Exception {
        startIm();
        ShopServer.logIn("13700001005", "555555");
        ImControlService im = rig.service;
        ImRig.waitFor(() -> signedIn(im, "1005"));
        Message hello = Message.obtain("1002", Conversation.ConversationType.PRIVATE, TextMessage.fromContent("新店开张"));
        hello.setMessageId(im.nextMessageId());
        im.sendMessage(hello, "1002");
        ImRig.waitFor(() -> im.getMessages("1002", true).get(0).getSentStatus() == Message.SentStatus.SENT);
        assertEquals(1005, rig.server.messages().get(0).from);
        try (Socket peer = peerSends(1002, 1005, "欢迎")) {
            ImRig.waitFor(() -> im.getMessages("1002", true).size() == 2);
        }
    }

    private void startIm() throws Exception {
        rig = ImRig.okwp();
    }

    /** His login elsewhere: the server drops the service's link; once the closed link is gone, the next message waits. */
    private void droppedByALoginElsewhere(ImControlService im, long userId) throws Exception {
        try (Socket elsewhere = new Socket("127.0.0.1", rig.server.getPort())) {
            frame(elsewhere, 0x01, "elsewhere", AppContext.getInstance().getTicket(), userId);
            ImRig.waitFor(() -> !im.isConnected());
        }
        ImRig.waitFor(() -> !rig.server.online(userId));
    }

    /** A new main screen showing the circle tab. */
    private static void circleTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_CIRCLE_TAG);
    }

    /** 我的 → 设置 → 退出登录, then the shop login of another user. */
    private void switchTo(String phone, String password) throws Exception {
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.btn1).performClick();
        ImRig.waitFor(() -> !rig.service.isConnected());
        ShopServer.logIn(phone, password);
    }

    /** Opens 上游供应 and checks the supplier's row: its unread count and last text. */
    private static void assertUpstreamRow(String name, String count, String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpSupplyDownDistributionContactActivity.class).putExtra("from", "higherup");
        Activity up = Robolectric.buildActivity(UpSupplyDownDistributionContactActivity.class, intent).setup().get();
        ListView list = (ListView) up.findViewById(R.id.listView);
        ImRig.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals(count, ((TextView) row.findViewById(R.id.tv_unread_count)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_new_msg_title)).getText().toString());
    }

    private static boolean signedIn(ImControlService im, String userId) {
        return im.isConnected() && im.getConnectionStatus() == BaseClient.ConnectionStatusListener.ConnectionStatus.LOGINED
                && im.getCurrentUser() != null && userId.equals(im.getCurrentUser().getUserId());
    }

    /** Sets the device's network as ShadowConnectivityManager and sends the system's broadcast. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ImRig.idle();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(rig.app).getNextStartedService()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * The peer on a connection of its own (the app's native client holds one connection):
     * logs in and sends a text, in the OKWP stand-in's wire format. Stays open until closed.
     */
    private Socket peerSends(long from, long to, String text) throws IOException {
        Socket socket = new Socket("127.0.0.1", rig.server.getPort());
        frame(socket, 0x01, "peer", ImRig.PASSWORD, from);
        frame(socket, 0x02, 1, to, (short) 101, text, TextMessage.fromContent(text).encode());
        return socket;
    }

    private static void frame(Socket socket, int command, Object... fields) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeByte(command);
        for (Object f : fields) {
            if (f instanceof Long) {
                d.writeLong((Long) f);
            } else if (f instanceof Integer) {
                d.writeInt((Integer) f);
            } else if (f instanceof Short) {
                d.writeShort((Short) f);
            } else {
                byte[] b = f instanceof String ? ((String) f).getBytes(StandardCharsets.UTF_8) : (byte[]) f;
                d.writeInt(b.length);
                d.write(b);
            }
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(buf.size());
        buf.writeTo(out);
        out.flush();
    }
}
