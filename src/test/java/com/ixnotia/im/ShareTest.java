package com.ixnotia.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.fragment.ConversationFragment;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.testing.ShopServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * In a chat opened from a product page, the "+" panel's 该产品 item asks the shop API for the
 * product's share card and sends it as a link. Needs the start cycle (ShareFragment and
 * ShareMenuFragment come in with it) and the shop API stand-in's route /api/v5/Common/getShareUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/im/shop.json");
    private ImRig rig;
    private ImControlService im;

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    /** Logs 1001 in, stores his older messages to 李四 (1002), opens their chat as the shop's chat screens do, and opens its + panel. */
    private ConversationActivity openChatPanel(int older) throws Exception {
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        im = rig.login("1001");
        for (int i = 1; i <= older; i++) {
            Message m = Message.obtain("1002", Conversation.ConversationType.PRIVATE, TextMessage.fromContent("旧消息" + i));
            m.setMessageDirection(Message.MessageDirection.SEND);
            m.setSenderUserId("1001");
            m.setSentTime(i);
            m.setMessageId(im.nextMessageId());
            im.saveMessage(m);
        }
        ImClientManager.getInstance(rig.app);
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", "李四", null));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        chat.findViewById(R.id.iv_add_image).performClick();
        ImRig.idle();
        return chat;
    }

    @Test
    public void productCardIsSentAsALink() throws Exception {
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        ImControlService im = rig.login("1001");
        ImClientManager.getInstance(rig.app);   // the shop's chat screens: ShareFragment, ShareMenuFragment
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", "李四", null));
        intent.putExtra("context_name", "好商品");
        intent.putExtra("context_params", "{\"pid\":5,\"shopNo\":1002}");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        chat.findViewById(R.id.iv_add_image).performClick();
        ImRig.idle();
        GridView menu = (GridView) chat.findViewById(R.id.gridView);
        assertEquals(10, menu.getAdapter().getCount());
        assertEquals("好商品", ((TextView) menu.getAdapter().getView(3, null, menu).findViewById(R.id.tv_name)).getText().toString());

        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        ImRig.waitFor(() -> rig.server.messages().size() == 1);
        RichContentMessage card = (RichContentMessage) im.getMessages("1002", true).get(0).getContent();
        assertEquals("好商品", card.getTitle());
        assertEquals("只要9元", card.getContent());
        assertEquals("http://img.shop.example/p.png", card.getImageUrl());
    }

    /** A picture picked from the gallery is uploaded to the chat API, and the sent image is the stored one. */
    @Test
    public void pickedImageIsUploadedAndSent() throws Exception {
        sendPickedImage(openChatPanel(0));

        assertEquals(1, shop.server.records("chat_images").size());
        ImageMessage sent = (ImageMessage) im.getMessages("1002", true).get(0).getContent();
        byte[] served = new URL(sent.getImageUri().toString()).openStream().readAllBytes();
        assertEquals(103, rig.server.messages().get(0).type);
        assertEquals("PNG", new String(served, 1, 3, "ISO-8859-1"));
    }

    /** After a sent picture and text, the older messages loaded at the list's top show none of the first page again. */
    @Test
    public void olderMessagesAfterASentImageRepeatNone() throws Exception {
        ConversationActivity chat = openChatPanel(21);   // the first page holds 20
        sendPickedImage(chat);
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("在吗");
        chat.findViewById(R.id.send_msg).performClick();
        ImRig.waitFor(() -> rig.server.messages().size() == 2);
        ConversationFragment talk = (ConversationFragment) chat.getSupportFragmentManager().findFragmentByTag(ConversationActivity.CHILD_FRAGMENT_TAG);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        talk.onScroll(list, 0, 1, list.getCount());
        talk.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(23, list.getAdapter().getCount());
    }

    /** Picks a picture from the gallery in the chat's open + panel and waits until it is sent. */
    private void sendPickedImage(ConversationActivity chat) throws Exception {
        GridView menu = (GridView) chat.findViewById(R.id.gridView);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ImRig.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 从相册选择
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());

        File photo = new File(rig.app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImRig.waitFor(() -> rig.server.messages().size() == 1);
    }

    /** Two pictures picked one right after the other are both uploaded, sent and kept, each as its own message. */
    @Test
    public void twoPickedImagesAreBothSent() throws Exception {
        ConversationActivity chat = openChatPanel(0);
        GridView menu = (GridView) chat.findViewById(R.id.gridView);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[2];
        for (int i = 0; i < 2; i++) {
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            ImRig.idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 从相册选择
            asked[i] = shadowOf(chat).getNextStartedActivityForResult();
        }
        for (int i = 0; i < 2; i++) {
            File photo = new File(rig.app.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // by request code: the two requests' intents are alike
            shadowOf(chat).callOnActivityResult(asked[i].requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        ImRig.waitFor(() -> rig.server.messages().size() == 2);

        assertEquals(2, im.getMessages("1002", true).size());
        for (com.ixnotia.imlib.model.Message m : im.getMessages("1002", true)) {
            assertEquals(com.ixnotia.imlib.model.Message.SentStatus.SENT, m.getSentStatus());
        }
    }
}
