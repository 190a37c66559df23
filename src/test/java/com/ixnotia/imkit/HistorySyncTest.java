/*
 * Tests restoring the chat history with user 1002 from the server. setUp sends one message from
 * 1001 and waits until it is marked sent, so the server holds a copy. One test deletes the local
 * database to act as a fresh install, then reaches SyncMessageActivity through the chat's "+"
 * panel. It builds that activity from the requested intent and hands its result back to the chat.
 * The other test syncs when the message is still stored locally and checks that no duplicate
 * appears.
 */
package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imkit.ui.SyncMessageActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The history with 李四 (1002) comes back from the server through the chat's "+" 消息记录. */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {
    private ImRig rig;
    private ImControlService im;

    @Before
    public void setUp() throws Exception {
        rig = ImRig.okwp();
        im = rig.login("1001");
        Message m = Message.obtain("1002", Conversation.ConversationType.PRIVATE, TextMessage.fromContent("发货了吗"));
        // The id comes from the service, as it does for messages the app sends.
        m.setMessageId(im.nextMessageId());
        im.sendMessage(m, "1002");
        // Polls the status of the same object passed to sendMessage.
        ImRig.waitFor(() -> m.getSentStatus() == Message.SentStatus.SENT);
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void historyComesBackOnANewPhone() throws Exception {
        rig.logout();
        // The database is removed while logged out, so the next login starts with an empty local
        // store.
        rig.app.deleteDatabase("okweiim-db_1001");
        rig.login("1001");
        assertEquals(0, im.getMessages("1002", true).size());

        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", "李四", null));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        chat.findViewById(R.id.iv_add_image).performClick();
        ImRig.idle();
        GridView menu = (GridView) chat.findViewById(R.id.gridView);
        // Grid position 2 is the item that starts SyncMessageActivity for a result.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        ImRig.idle();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SyncMessageActivity.class.getName(), request.intent.getComponent().getClassName());

        // The requested activity does not start on its own, so it is built from the intent the
        // chat asked for.
        SyncMessageActivity sync = Robolectric.buildActivity(SyncMessageActivity.class, request.intent).setup().get();
        ListView history = (ListView) sync.findViewById(R.id.listView1);
        ImRig.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        Message back = im.getMessages("1002", true).get(0);
        assertEquals("发货了吗", ((TextMessage) back.getContent()).getContent());
        // The restored copy keeps its direction as a message that 1001 sent.
        assertEquals(Message.MessageDirection.SEND, back.getMessageDirection());

        // Delivering the result makes the chat reload, and its list then shows the restored
        // message.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, null);
        ImRig.idle();
        assertEquals(1, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());
    }

    @Test
    public void syncingWhatIsAlreadyHereKeepsOneCopy() throws Exception {
        Intent intent = new Intent(rig.app, SyncMessageActivity.class);
        intent.putExtra("participant", new UserInfo("1002", "李四", null));
        SyncMessageActivity sync = Robolectric.buildActivity(SyncMessageActivity.class, intent).setup().get();
        ImRig.waitFor(() -> shadowOf(sync).getResultCode() == Activity.RESULT_OK);
        // The sleep and idle give any late write a chance to store a second copy before the count
        // is checked.
        Thread.sleep(300);
        ImRig.idle();
        assertEquals(1, im.getMessages("1002", true).size());
    }
}
