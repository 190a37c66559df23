/*
 * Robolectric tests that chat messages reaching user 1001 become message-centre entries and unread
 * counts. setUp resets the ImManager and ImClientManager singletons, starts a fresh OKWP rig, logs
 * in user 1001 and starts ImManager's receiving, then flushes pending work. Each test sends as
 * 1002, then signs 1001 in through the rig, and waits for either a stored entry or an unread
 * count. chatNotices reads the entries back from the per-account message-centre database.
 */
package com.ixnotia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.MessageCenterModel;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.utils.ImManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A chat message that comes in while the shop app runs becomes a message-centre entry
 * (ImClientManager's notice, IxnotiaImReceiver, PushHelper) and an unread count. Needs the start
 * cycle (com.ixnotia.mobile.AppContext as the application class).
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNoticeTest {
    private ImRig rig;

    @Before
    public void setUp() throws Exception {
        // Both singletons are dropped before the rig starts, so receiving binds to this test's
        // chat service.
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        LoginUser user = new LoginUser();
        user.setUserId(1001);
        user.setTiket("t-1001");
        AppContext.getInstance().setLoginUser(user);
        ImManager.getInstance().startReceiving(rig.app);
        // idle runs the posted work, so the service binding is done before a test begins.
        ImRig.idle();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void messageBecomesAMessageCentreEntryAndAnUnreadCount() throws Exception {
        // The message is sent before 1001 signs in, so it is delivered at login as an incoming
        // message.
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        rig.login("1001");
        ImRig.waitFor(() -> !chatNotices().isEmpty());
        MessageCenterModel notice = chatNotices().get(0);
        assertEquals("1002", notice.senderId);
        assertEquals("在吗", notice.content);
        // getUnreadInfo gives the unread count at index 0 and the latest text at index 1. One
        // message yields 1 and its text.
        assertEquals(1, ImManager.getInstance().getUnreadInfo(rig.app, "1002", null)[0]);
        assertEquals("在吗", ImManager.getInstance().getUnreadInfo(rig.app, "1002", null)[1]);
    }

    /** Stopping the receipt lets go of the chat service (no chat list opens). */
    @Test
    public void stopReceivingUnbindsTheChatService() throws Exception {
        ImManager.getInstance().stopReceiving(rig.app);
        // The connection that was unbound must be the ImClientManager instance, which shows that
        // it was the one bound by startReceiving.
        assertTrue(shadowOf(rig.app).getUnboundServiceConnections().contains(ImClientManager.getInstance(rig.app)));
    }

    @Test
    public void oneMessageGivesOneEntry() throws Exception {
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        rig.login("1001");
        ImRig.waitFor(() -> !chatNotices().isEmpty());
        // After the first entry appears, the test waits a second and idles again, so any duplicate
        // entry has time to be written before counting.
        Thread.sleep(1000);
        ImRig.idle();
        assertEquals(1, chatNotices().size());
    }

    @Test
    public void mutedChatGivesNoEntry() throws Exception {
        // This first login only creates the conversation with 1002, so it can be muted before the
        // real message arrives.
        ImControlService im = rig.login("1001");
        ImRig.waitFor(() -> im.getConversation("1002", "1001") != null);
        Conversation chat = im.getConversation("1002", "1001");
        chat.setNotificationStatus(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        im.saveConversation(chat);
        // The mute is saved, then the user logs out. The next message is therefore delivered at a
        // later login, under the muted setting.
        rig.logout();
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        rig.login("1001");
        // An unread count of 1 proves the message arrived. Zero entries afterwards then means the
        // mute suppressed the notice rather than the message being lost.
        ImRig.waitFor(() -> im.getUnreadCount(Conversation.ConversationType.PRIVATE, "1002") == 1);
        ImRig.idle();
        assertEquals(0, chatNotices().size());
    }

    /** Chat entries (type 10) in the message centre's database. */
    private List<MessageCenterModel> chatNotices() {
        // The database name depends on the saved account. With none it is "user". With account
        // 13800000001 it would be "user_13800000001".
        String account = LoginManager.loadSavedAccount();
        DatabaseHelper db = new DatabaseHelper(rig.app, account == null || account.isEmpty() ? "user" : "user_" + account);
        return db.listMessagesByType(10);
    }
}
