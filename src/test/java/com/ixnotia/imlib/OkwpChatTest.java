package com.ixnotia.imlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixnotia.imlib.dao.MessageDao;
import com.ixnotia.imlib.dao.UserInfoDao;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.imlib.service.ImControlService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.List;

import stub.okwp.OkwpServer;

/** Over OKWP: text, an image and a product link go from 1001 to 1002 and arrive as sent; 1002's reply reaches 1001. */
@RunWith(RobolectricTestRunner.class)
public class OkwpChatTest {
    /**
     * Assigned at the start of each test and stopped in tearDown.
     */
    private ImRig rig;

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    /** A phone with the older chat database (schema 1004): signing in upgrades it and keeps the pinned chat. */
    @Test
    public void olderDatabaseKeepsItsChatsOnUpgrade() throws Exception {
        rig = ImRig.okwp();
        // The chat database is kept per user, so this file is the one that signing in as 1001
        // opens.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(rig.app.getDatabasePath("okweiim-db_1001"), null);
        // The conversation table is created in its older shape, with one pinned chat with 1002
        // (IS_TOP 1).
        db.execSQL("CREATE TABLE CONVERSATION (_id INTEGER PRIMARY KEY AUTOINCREMENT, CONVERSATION_TYPE INTEGER NOT NULL,"
                + " TARGET_ID TEXT NOT NULL, CONVERSATION_TITLE TEXT NOT NULL, IS_TOP INTEGER DEFAULT 0, LATEST_MESSAGE_ID INTEGER)");
        db.execSQL("INSERT INTO CONVERSATION (CONVERSATION_TYPE, TARGET_ID, CONVERSATION_TITLE, IS_TOP, LATEST_MESSAGE_ID) VALUES (1, '1002', '李四', 1, 0)");
        UserInfoDao.createTable(db, false);
        MessageDao.createTable(db, false);
        // Version 1004 makes the service run its upgrade path from that schema when it opens the
        // file.
        db.setVersion(1004);
        db.close();

        ImControlService im = rig.login("1001");
        // The pinned chat is the only row, so it comes first.
        Conversation kept = im.getConversations().get(0);
        assertEquals("1002", kept.getTargetId());
        assertEquals(true, kept.isTop());
    }

    @Test
    public void textImageAndProductLinkReachThePeer() throws Exception {
        rig = ImRig.okwp();
        ImControlService im = rig.login("1001");
        ImageMessage image = ImageMessage.create();
        image.setRemoteUri(Uri.parse("http://img.shop.example/a.png"));
        RichContentMessage link = RichContentMessage.obtain("好商品", "只要9元", "http://img.shop.example/p.png", "http://m.shop.example/p/5");
        // The rich type is checked on arrival to show that it travels with the link.
        link.setRichType("104");
        MessageContent[] contents = {TextMessage.fromContent("你好 1002"), image, link};
        for (MessageContent content : contents) {
            Message m = Message.obtain("1002", Conversation.ConversationType.PRIVATE, content);
            // Every message gets its local id from the service before it is sent.
            m.setMessageId(im.nextMessageId());
            im.sendMessage(m, "1002");
        }
        // First the server has stored all three, then the local copies are marked SENT.
        ImRig.waitFor(() -> rig.server.messages().size() == 3);
        ImRig.waitFor(() -> countSent(im.getMessages("1002", true)) == 3);

        rig.logout();
        // The same im now serves 1002, so getMessages reads 1002's store, into which the stored
        // messages are delivered.
        rig.login("1002");
        ImRig.waitFor(() -> im.getMessages("1001", true).size() == 3);
        // With the newest first, index 2 is the text sent first and index 0 is the link.
        List<Message> got = im.getMessages("1001", true);   // newest first
        assertEquals("你好 1002", ((TextMessage) got.get(2).getContent()).getContent());
        assertEquals("http://img.shop.example/a.png", ((ImageMessage) got.get(1).getContent()).getRemoteUri().toString());
        RichContentMessage gotLink = (RichContentMessage) got.get(0).getContent();
        assertEquals("好商品", gotLink.getTitle());
        assertEquals("只要9元", gotLink.getContent());
        assertEquals("http://img.shop.example/p.png", gotLink.getImageUrl());
        assertEquals("104", gotLink.getRichType());
        for (Message m : got) {
            assertEquals(Message.MessageDirection.RECEIVE, m.getMessageDirection());
            assertEquals("1001", m.getSenderUserId());
        }
        ImRig.waitFor(() -> im.getConversation("1001", "1002").getLatestMessage() instanceof RichContentMessage);
        // All three arrived unread, and the conversation's latest message is the link sent last.
        ImRig.waitFor(() -> Integer.valueOf(3).equals(im.getConversation("1001", "1002").getUnreadMessageCount()));
        // A group title carries the prefix that imlib.R's pinned id names.
        ImRig.waitFor(() -> im.getUserInfo("1001") != null);
        assertEquals("[群组]" + im.getUserInfo("1001").getName(), im.getConversationTitle(Conversation.ConversationType.GROUP, "1001"));

        // 1002 answers; back as 1001, the reply is stored in the conversation with 1002.
        Message reply = Message.obtain("1001", Conversation.ConversationType.PRIVATE, TextMessage.fromContent("1002 回复"));
        reply.setMessageId(im.nextMessageId());
        im.sendMessage(reply, "1001");
        // Four counts the three earlier messages plus this reply.
        ImRig.waitFor(() -> rig.server.messages().size() == 4);
        rig.logout();
        rig.login("1001");
        // Back as 1001, the store holds the three it sent and the one reply.
        ImRig.waitFor(() -> im.getMessages("1002", true).size() == 4);
        Message received = null;
        // The loop keeps the last RECEIVE message it meets; the reply is the only one.
        for (Message m : im.getMessages("1002", true)) {
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                received = m;
            }
        }
        assertEquals("1002 回复", ((TextMessage) received.getContent()).getContent());
    }

    /** The app's own login broadcast signs the service in; its receiver of login and logout takes no other app's. */
    @Test
    public void appsLoginBroadcastSignsInAndItsReceiverIsNotExported() throws Exception {
        rig = ImRig.okwp();
        int notExported = 0;
        // Counts the receivers for the app's login action that were registered with
        // RECEIVER_NOT_EXPORTED; exactly one must exist.
        for (ShadowApplication.Wrapper w : shadowOf(rig.app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(ImControlService.ACTION_MOBILE_LOGIN)) {
                notExported += (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0 ? 1 : 0;
            }
        }
        assertEquals(1, notExported);
        // setPackage limits the broadcast to this app, which is how the app sends it.
        rig.app.sendBroadcast(new Intent(ImControlService.ACTION_MOBILE_LOGIN).setPackage(rig.app.getPackageName())
                .putExtra(ImControlService.EXTRA_USER_ID, "1001").putExtra(ImControlService.EXTRA_USER_PWD, ImRig.PASSWORD));
        ImRig.waitFor(() -> rig.service.getCurrentUser() != null && "1001".equals(rig.service.getCurrentUser().getUserId()));
    }

    /** A login that finds the server down gives up after its wait; it must not block the next login. */
    @Test
    public void loginWhileTheServerIsDownDoesNotBlockTheNext() throws Exception {
        rig = ImRig.okwp();
        // The port is kept so that the new server can take it again, since the service was pointed
        // at this port.
        int port = rig.server.getPort();
        rig.server.stop();
        rig.service.loginWithPassword("1001", ImRig.PASSWORD);
        Thread.sleep(4500);   // the client waits 2 s for the connection, once or twice
        rig.server = new OkwpServer(new File(System.getProperty("ixnotia.basedir", "."), "src/test/resources/im/users.json"));
        rig.server.start(port);
        // The rig's login must succeed after the failed attempt has given up.
        assertEquals("1001", rig.login("1001").getCurrentUser().getUserId());
    }

    /**
     * Only messages the service marked SENT are counted; any others are left out.
     */
    private static int countSent(List<Message> messages) {
        int n = 0;
        for (Message m : messages) {
            if (m.getSentStatus() == Message.SentStatus.SENT) {
                n++;
            }
        }
        return n;
    }
}
