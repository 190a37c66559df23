package com.ixnotia.imstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import com.ixnotia.mobile.utils.ImManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 8: the shop login signs the user in to IM, the link comes back when the network returns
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

    /** A service that starts after the shop login missed its broadcast; the circle tab's connect signs it in. */
    @Test
    public void circleTabConnectSignsInAServiceThatMissedTheLogin() throws Exception {
        ShopServer.logIn("13700001001", "111111");
        startIm();
        ImRig.idle();
        assertFalse(rig.service.isConnected());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_CIRCLE_TAG);
        ImRig.waitFor(() -> signedIn(rig.service, "1001"));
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
