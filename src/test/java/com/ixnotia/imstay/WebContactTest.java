package com.ixnotia.imstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imlib.BaseClient;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.okwp.OkwpServer;

/**
 * A web page's "contact" button calls the JS bridge (contactOne / contactAlot); the IM
 * service signs in if it must, sends the page's text to each id and opens the chat with a single
 * one. The OKWP stand-in accepts the ticket the shop stand-in handed out at login.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContactTest {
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
    public void contactOneSendsThePageTextAndOpensTheChat() throws Exception {
        startIm();
        ShopServer.logIn("13700001001", "111111");
        ImControlService im = rig.service;
        ImRig.waitFor(() -> im.isConnected() && im.getConnectionStatus() == BaseClient.ConnectionStatusListener.ConnectionStatus.LOGINED
                && "1001".equals(im.getCurrentUser().getUserId()));
        while (shadowOf(rig.app).getNextStartedActivity() != null) {
            // the main screen the login starts is not under test here
        }

        page().contactOne("1002", "你好，这款毛巾还有货吗");
        deliverServiceStart();
        ImRig.waitFor(() -> !im.getMessages("1002", true).isEmpty()
                && im.getMessages("1002", true).get(0).getSentStatus() == Message.SentStatus.SENT);
        assertEquals("你好，这款毛巾还有货吗", ((TextMessage) im.getMessages("1002", true).get(0).getContent()).getContent());
        assertNotNull(im.getConversation("1002", "1001"));
        Intent chat = shadowOf(rig.app).getNextStartedActivity();
        assertNotNull("the app declares no screen for " + chat.getAction(),
                rig.app.getPackageManager().resolveActivity(chat, 0));
        assertEquals("1002", ((UserInfo) chat.getParcelableExtra("participant")).getUserId());

        rig.logout();
        rig.login("1002");
        ImRig.waitFor(() -> !im.getMessages("1001", true).isEmpty());
        assertEquals("你好，这款毛巾还有货吗", ((TextMessage) im.getMessages("1001", true).get(0).getContent()).getContent());
    }

    /** Several ids, IM not signed in yet: the service signs in with the page's account, sends to each, opens no chat. */
    @Test
    public void contactAlotSignsInFirstAndSendsToEveryId() throws Exception {
        ShopServer.logIn("13700001001", "111111");
        startIm();
        while (shadowOf(rig.app).getNextStartedActivity() != null) {
            // the main screen the login starts is not under test here
        }

        page().contactAlot("1002,1003", "新品上架，欢迎选购");
        deliverServiceStart();
        ImRig.waitFor(() -> rig.server.messages().size() == 2);
        List<OkwpServer.Msg> sent = rig.server.messages();
        assertEquals(1001, sent.get(0).from);
        assertEquals(1002, sent.get(0).to);
        assertEquals(1003, sent.get(1).to);
        assertEquals("新品上架，欢迎选购", sent.get(1).preview);
        ImRig.idle();
        assertNull(shadowOf(rig.app).getNextStartedActivity());
    }

    private void startIm() throws Exception {
        rig = ImRig.okwp();
    }

    /** The bridge object the web screen registers for its pages' scripts ("external"). */
    private MyWebAppInterface page() {
        Intent intent = new Intent(rig.app, WebExActivity.class);
        intent.putExtra("url", "http://wap.shop.example/goods/501");
        WebExActivity web = Robolectric.buildActivity(WebExActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView1);
        return (MyWebAppInterface) shadowOf(view).getJavascriptInterface("external");
    }

    /** Plays the system's part: hands the start the app asked for to the running IM service. */
    private void deliverServiceStart() {
        ImRig.idle();
        for (Intent i; (i = shadowOf(rig.app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && ImControlService.class.getName().equals(i.getComponent().getClassName())) {
                rig.service.onStartCommand(i, 0, 1);
                return;
            }
        }
        throw new AssertionError("the page's contact did not start the IM service");
    }
}
