/*
 * Robolectric tests of the chat entry points in ImManager. They run against an ImRig chat server,
 * which for some tests is linked to a ShopServer loaded from shop.json. Each test drops the
 * ImManager singleton before calling ImRig.okwp(), and most also drop ImClientManager, so fresh
 * instances bind to that test's rig. Each test sets the logged-in user or signs in through the
 * shop. tearDown stops the rig and clears the login user, so every test must assign rig.
 */
package com.ixnotia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.im.config.ServerConfig;
import com.ixnotia.im.fragment.ShareFragment;
import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.utils.ImManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the shop: the "联系" button of a product page (ImManager.openChatWithGoods) opens the
 * chat with the shop (ConversationActivity with ShareFragment), and a typed text goes out over OKWP.
 * Needs the start cycle (com.ixnotia.mobile.AppContext as the application class).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEntryTest {
    /**
     * The rule starts a ShopServer with the same data for each test method.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/im/shop.json");
    /**
     * This field is assigned inside each test, because tearDown calls stop on it with no null
     * check.
     */
    private ImRig rig;

    @After
    public void tearDown() throws Exception {
        rig.stop();
        // Clearing the user leaves the shared AppContext logged out for whichever test runs next.
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void productPageContactOpensTheChatAndSends() throws Exception {
        // Dropping the singletons makes the next getInstance build managers that talk to the rig
        // created below.
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        LoginUser user = new LoginUser();
        user.setUserId(1001);
        user.setTiket("t-1001");
        AppContext.getInstance().setLoginUser(user);
        // login returns the chat service signed in as 1001. The test reads that user's sent
        // messages from it later.
        ImControlService im = rig.login("1001");
        // The caller only has to be an Activity whose started intents Robolectric records.
        Activity product = Robolectric.buildActivity(Activity.class).setup().get();

        // Arguments are the peer id 1002, the peer's name, an empty string, product id "5", the
        // product name and its picture URL. The product id reappears as pid in context_params.
        ImManager.getInstance().openChatWithGoods(product, "1002", "李四", "", "5", "好商品", "http://img.shop.example/p.png");
        ImRig.idle();
        Intent open = shadowOf(product).getNextStartedActivity();
        // resolveActivity returns null when the manifest declares nothing that matches this
        // intent, so the check fails if no screen is registered for it.
        assertNotNull("the app declares no screen for " + open.getAction(),
                rig.app.getPackageManager().resolveActivity(open, 0));
        assertEquals("1002", ((UserInfo) open.getParcelableExtra("participant")).getUserId());
        assertEquals("好商品", open.getStringExtra("context_name"));
        // pid is parsed out of the JSON string extra. The "5" passed above comes back as the
        // integer 5.
        assertEquals(5, JSONObject.parseObject(open.getStringExtra("context_params")).getIntValue("pid"));

        // The intent is given an explicit class so that Robolectric can build the chat screen from
        // it directly.
        open.setClass(rig.app, ConversationActivity.class);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        assertEquals(ShareFragment.class, chat.getSupportFragmentManager().findFragmentByTag(ConversationActivity.CHILD_FRAGMENT_TAG).getClass());
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("这个还有货吗");
        chat.findViewById(R.id.send_msg).performClick();
        // Waits for both sides: the server holds exactly one message, and the local copy has
        // reached SENT.
        ImRig.waitFor(() -> rig.server.messages().size() == 1
                && im.getMessages("1002", true).get(0).getSentStatus() == Message.SentStatus.SENT);
        assertEquals("这个还有货吗", ((TextMessage) im.getMessages("1002", true).get(0).getContent()).getContent());
    }

    /** A chat's title is its peer's name once the shop has given it, else his id (as the chat screen shows it). */
    @Test
    public void chatTitleIsThePeersName() throws Exception {
        // Only ImManager is reset here, since this test never binds the chat client.
        ImRig.dropSingleton(ImManager.class);
        rig = ImRig.okwp();
        LoginUser user = new LoginUser();
        user.setUserId(1001);
        AppContext.getInstance().setLoginUser(user);
        ImManager.getInstance().openChat(rig.app, "1002", "李四", "");
        // After openChat has recorded the name, a lookup by the full address (id, "@", imHost)
        // returns that name.
        assertEquals("李四", ImManager.getInstance().getConversationTitle("1002@" + ServerConfig.imHost));
        // An id that was never opened falls back to the bare id as the title.
        assertEquals("1003", ImManager.getInstance().getConversationTitle("1003"));
    }

    /** After a logout, the next user of the shop is the chat's current user. */
    @Test
    public void theNextShopUserIsTheChatsCurrentUser() throws Exception {
        ImRig.dropSingleton(ImManager.class);
        rig = ImRig.okwp();
        LoginUser user = new LoginUser();
        user.setUserId(1001);
        AppContext.getInstance().setLoginUser(user);
        // The current chat user follows AppContext's login user. Logging out and in as 1003 must
        // change it without a new ImManager.
        assertEquals("1001", ImManager.getInstance().getCurrentUser().userId);
        AppContext.getInstance().setLoginUser(null);
        LoginUser next = new LoginUser();
        next.setUserId(1003);
        AppContext.getInstance().setLoginUser(next);
        assertEquals("1003", ImManager.getInstance().getCurrentUser().userId);
    }

    /** A seller of the shop's data who has not opened chat yet (1004) gets a message once he signs in at the shop. */
    @Test
    public void aSellerNewToChatGetsTheMessageAtHisSignIn() throws Exception {
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        // Linking the chat server to the shop data is what makes seller 1004 known to it.
        rig.server.shop(shop.server);
        // The message is sent while 1004 has never signed in to chat, so it can only arrive at his
        // first sign-in.
        rig.sendAs("1001", "1004", TextMessage.fromContent("龙井还有货吗"));
        // Signing in through the shop must also sign 1004 in to chat. The wait below passes only
        // once the sent message appears in 1001's conversation.
        ShopServer.logIn("13700001004", "123456");
        ImRig.waitFor(() -> !rig.service.getMessages("1001", true).isEmpty());
        assertEquals("龙井还有货吗", ((TextMessage) rig.service.getMessages("1001", true).get(0).getContent()).getContent());
    }
}
