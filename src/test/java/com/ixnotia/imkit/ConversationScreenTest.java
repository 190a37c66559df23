package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The chat screen's rules: messages from the open chat's contact count as read; no contact, no send. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {
    private ImRig rig;

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void messageIntoTheOpenChatIsShownAndNotCountedUnread() throws Exception {
        rig = ImRig.okwp();
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", null, null));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat);

        ImControlService im = rig.login("1001");
        ImRig.waitFor(() -> im.getMessages("1002", true).size() == 1 && messages.getAdapter().getCount() > 0);
        Thread.sleep(300);
        ImRig.idle();
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(0, im.getUnreadCount(Conversation.ConversationType.PRIVATE, "1002"));
    }

    @Test
    public void sendWithoutAContactSaysSo() throws Exception {
        rig = ImRig.okwp();
        ImControlService im = rig.login("1001");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("你好");
        chat.findViewById(R.id.send_msg).performClick();
        ImRig.idle();
        assertEquals("缺少联系人！", ShadowToast.getTextOfLatestToast());
        assertTrue(im.getAllMessages().isEmpty());
    }
}
