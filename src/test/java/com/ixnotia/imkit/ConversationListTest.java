/*
 * Tests the recent-chats screen once two offline messages have been delivered. setUp queues a
 * message from 1003 and then one from 1002 before 1001 signs in. It waits until both are counted
 * unread and both conversations have a non-empty title, then builds the list screen. Each test
 * finds rows by their tv_name text through position() and row(), acts on a row's own buttons, and
 * then checks both the adapter's rows and the state the service reports.
 */
package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imkit.ui.ConversationListActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Recent chats: 王五 (1003) and then 李四 (1002) wrote to 张三 (1001) while he was away; he
 * signs in and opens ConversationListActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    private ImRig rig;
    private ImControlService im;
    private ConversationListActivity screen;
    /**
     * Set once in setUp. The row helpers read it through its adapter.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        rig = ImRig.okwp();
        rig.sendAs("1003", "1001", TextMessage.fromContent("你好"));
        rig.sendAs("1002", "1001", TextMessage.fromContent("在吗"));
        im = rig.login("1001");
        // Waiting on titles as well as the unread total keeps rows from being built while a
        // conversation still has no name to match on.
        ImRig.waitFor(() -> im.getTotalUnreadCount() == 2 && titled(im.getConversation("1002", "1001"))
                && titled(im.getConversation("1003", "1001")));
        screen = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ImRig.idle();
        list = (ListView) screen.findViewById(R.id.listView1);
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void showsNameLastMessageTimeAndUnreadAndOpensTheChat() throws Exception {
        assertEquals(2, list.getAdapter().getCount());
        View row = row("李四");
        assertEquals("在吗", text(row, R.id.tv_message));
        assertFalse(text(row, R.id.tv_time).isEmpty());
        // User 1002's single waiting message shows as an unread badge of "1".
        assertEquals("1", text(row, R.id.tv_message_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_message_count).getVisibility());

        list.performItemClick(row, position("李四"), 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", ((UserInfo) started.getParcelableExtra("participant")).getUserId());
        // Opening the chat clears 1002's unread count, so the total falls from 2 to 1 and only
        // 1003's message is left.
        assertEquals(0, im.getUnreadCount(Conversation.ConversationType.PRIVATE, "1002"));
        assertEquals(1, im.getTotalUnreadCount());
    }

    @Test
    public void newestChatComesFirst() {
        // the chat the service took last comes first (the two waiting messages may be taken in one millisecond)
        long newest = 0;
        // -1 stays only if no conversation's title matches row 0's name, and then the assertion
        // fails.
        long first = -1;
        for (Conversation c : im.getConversations()) {
            newest = Math.max(newest, c.getReceivedTime());
            // On a tie in received time, either conversation's time equals newest, so the check
            // still passes.
            first = c.getConversationTitle().equals(text(row(0), R.id.tv_name)) ? c.getReceivedTime() : first;
        }
        assertEquals(newest, first);
    }

    @Test
    public void pinnedChatGoesOnTop() {
        // User 1003 wrote first, so this row starts below 1002's, and pinning must lift it above
        // the newer chat.
        row("王五").findViewById(R.id.tv_set_totop).performClick();
        ImRig.idle();
        assertEquals("王五", text(row(0), R.id.tv_name));
        assertEquals(screen.getString(R.string.conversation_cancel_top), text(row(0), R.id.tv_set_totop));
        // The service's own conversation order also puts the pinned chat first, not just the
        // adapter.
        assertTrue(im.getConversations().get(0).isTop());
    }

    @Test
    public void mutedChatIsStoredAsDoNotDisturb() {
        row("李四").findViewById(R.id.tv_deny_notify).performClick();
        ImRig.idle();
        assertEquals(screen.getString(R.string.conversation_cancel_do_not_disturb), text(row("李四"), R.id.tv_deny_notify));
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
                im.getConversation("1002", "1001").getNotificationStatus());
    }

    @Test
    public void deletedChatLeavesTheListAndComesBackWithANewMessage() throws Exception {
        // Deleting drops the row at once, leaving only 1003's chat.
        row("李四").findViewById(R.id.tv_delete).performClick();
        ImRig.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", text(row(0), R.id.tv_name));

        rig.logout();
        rig.sendAs("1002", "1001", TextMessage.fromContent("还在吗"));
        rig.login("1001");
        // im is still queried after the second login. The wait ends when 1002 has two unread
        // messages, and the service again lists two conversations.
        ImRig.waitFor(() -> im.getUnreadCount(Conversation.ConversationType.PRIVATE, "1002") == 2);
        assertEquals(2, im.getConversations().size());
    }

    private static boolean titled(Conversation c) {
        return c != null && c.getConversationTitle() != null && !c.getConversationTitle().isEmpty();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row from its current data, so the
        // result does not depend on what is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private View row(String name) {
        return row(position(name));
    }

    /**
     * Linear search over every adapter position by tv_name. With duplicate names, the first match
     * wins.
     */
    private int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(text(row(i), R.id.tv_name))) {
                return i;
            }
        }
        // A missing name fails the test at once rather than returning a bad position.
        throw new AssertionError("no row for " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
