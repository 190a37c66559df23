/*
 * Tests rules of the chat screen that need a live service and a broadcast, or none at all. The
 * tests open ConversationActivity for user 1002, or with no participant, feed it messages through
 * ImRig or a direct broadcast, and check what the list shows and what the service has stored. The
 * layout test drives layout through ShopViews.layout and judges visibility, position and size on
 * real measured views. It uses the helpers top() and find().
 */
package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnotia.imkit.fragment.ConversationFragment;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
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
        // The message is queued before the chat opens and before login, so it arrives while the
        // screen for user 1002 is already showing.
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", null, null));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat);

        ImControlService im = rig.login("1001");
        // Waits until the message is both stored and listed. The 300 ms sleep and idle that follow
        // let any late callback add a second row or bump the unread count before the checks.
        ImRig.waitFor(() -> im.getMessages("1002", true).size() == 1 && messages.getAdapter().getCount() > 0);
        Thread.sleep(300);
        ImRig.idle();
        // Exactly one row, so the message is not listed twice.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(0, im.getUnreadCount(Conversation.ConversationType.PRIVATE, "1002"));
    }

    /** The input bar sits under the messages with 表情 and +; typing swaps + for 发送; a received image shows at size. */
    @Test
    public void inputBarIsBelowTheMessagesAndAnImageShowsAtSize() throws Exception {
        rig = ImRig.okwp();
        ImageMessage image = ImageMessage.create();
        image.setImageUri(Uri.parse("http://img.shop.example/b.png"));
        // The received image points at a remote URL, not a local file.
        rig.sendAs("1002", "1001", image);
        ImControlService im = rig.login("1001");
        ImRig.waitFor(() -> im.getMessages("1002", true).size() == 1);
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", null, null));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
        // ShopViews.layout is called on every poll, since the list only has child rows once layout
        // has run.
        ImRig.waitFor(() -> {
            ShopViews.layout(chat);
            return messages.getChildCount() == 1;
        });
        View input = chat.findViewById(R.id.et_chat_input);
        // In window coordinates, the input's top must be at or below the list's bottom edge.
        assertTrue(top(input) >= top(messages) + messages.getHeight());
        for (int id : new int[]{R.id.iv_emoji_select, R.id.iv_add_image}) {
            assertTrue(chat.findViewById(id).isShown() && chat.findViewById(id).getWidth() > 0);
        }
        // The send button is hidden while the input is empty.
        assertFalse(chat.findViewById(R.id.send_msg).isShown());
        ((EditText) input).setText("你好");
        // Layout is run again so visibility and widths reflect the typed text before they are
        // checked.
        ShopViews.layout(chat);
        assertTrue(chat.findViewById(R.id.send_msg).isShown() && chat.findViewById(R.id.send_msg).getWidth() > 0);
        assertFalse(chat.findViewById(R.id.iv_add_image).isShown());
        // Looks in the first laid-out row for a shown ImageView at least 100 px high.
        ImageView picture = find(messages.getChildAt(0), ImageView.class, 100);
        assertTrue("no image of size in the row", picture != null);
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Index 1 of getLocationInWindow holds the y coordinate.
        return at[1];
    }

    /** The first view of this type under v at least min pixels high, or null. */
    private static <T extends View> T find(View v, Class<T> type, int min) {
        // Checks v itself before its children, so the search is depth-first in pre-order. A hidden
        // or short match is skipped, but its children are still searched.
        if (type.isInstance(v) && v.isShown() && v.getHeight() >= min) {
            return type.cast(v);
        }
        // The instanceof test in the loop condition ends the search at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, min);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A sent message's status update that comes after the chat lost its service leaves the chat open. */
    @Test
    public void statusUpdateAfterTheServiceDroppedKeepsTheChat() throws Exception {
        // No one logs in here. The chat opens with no service behind it.
        rig = ImRig.okwp();
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", "李四", null));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ((ConversationFragment) chat.getSupportFragmentManager().findFragmentByTag(ConversationActivity.CHILD_FRAGMENT_TAG)).onServiceDisconnected(null);
        Message sent = Message.obtain("1002", Conversation.ConversationType.PRIVATE, TextMessage.fromContent("在吗"));
        sent.setMessageId(1);
        // The update is broadcast inside the app's package only, the way the service reports a
        // status change, and it reaches the fragment that was just told its service dropped.
        rig.app.sendBroadcast(new Intent(ImControlService.ACTION_UPDATE_MESSAGE).putExtra(ImControlService.EXTRA_MESSAGE, sent).setPackage(rig.app.getPackageName()));
        ImRig.idle();
        assertFalse(chat.isFinishing());
    }

    @Test
    public void sendWithoutAContactSaysSo() throws Exception {
        rig = ImRig.okwp();
        ImControlService im = rig.login("1001");
        // Built with no intent, so the chat has no participant.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("你好");
        chat.findViewById(R.id.send_msg).performClick();
        ImRig.idle();
        assertEquals("缺少联系人！", ShadowToast.getTextOfLatestToast());
        // Nothing is stored at all, not just nothing for one contact.
        assertTrue(im.getAllMessages().isEmpty());
    }
}
