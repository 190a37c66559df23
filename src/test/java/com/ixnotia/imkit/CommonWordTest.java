/*
 * Tests the quick-reply phrase feature against its on-disk store. One test opens a logged-in chat,
 * taps a seeded phrase, and expects it to reach the server and its use count to rise. Two tests
 * drive CommonWordActivity on its own to add a phrase and to delete one. Every storage check goes
 * through stored(), which reopens the phrase database with its own helper, so the assertions see
 * what was written rather than what a screen holds in memory.
 */
package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.imkit.dao.CommonWordDao;
import com.ixnotia.imkit.dao.DaoMaster;
import com.ixnotia.imkit.model.CommonWord;
import com.ixnotia.imkit.ui.CommonWordActivity;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Quick-reply phrases: the seeded phrases, tapping one sends it, adding and deleting. */
@RunWith(RobolectricTestRunner.class)
public class CommonWordTest {
    /**
     * Stays null in the two tests that only drive CommonWordActivity, since they never start a
     * chat service.
     */
    private ImRig rig;

    @After
    public void tearDown() throws Exception {
        // The null check lets those tests without a rig finish without a NullPointerException in
        // teardown.
        if (rig != null) rig.stop();
    }

    @Test
    public void tappingASeededPhraseSendsIt() throws Exception {
        rig = ImRig.okwp();
        ImControlService im = rig.login("1001");
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", "李四", null));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        chat.findViewById(R.id.common).performClick();
        // idle() runs pending main-looper work so the phrase list is filled before it is read.
        ImRig.idle();
        ListView phrases = (ListView) chat.findViewById(R.id.listview);
        assertEquals(4, phrases.getAdapter().getCount());
        assertEquals("您好，在么？", ((CommonWord) phrases.getAdapter().getItem(0)).getWord());

        phrases.performItemClick(phrases.getAdapter().getView(0, null, phrases), 0, 0);
        // Sending is asynchronous, so the test waits for the server to hold the message before it
        // reads the local store.
        ImRig.waitFor(() -> rig.server.messages().size() == 1);
        assertEquals("您好，在么？", ((TextMessage) im.getMessages("1002", true).get(0).getContent()).getContent());
        // One tap takes the tapped phrase's use count from nothing to 1.
        assertEquals(1, stored().get("您好，在么？").intValue());
    }

    @Test
    public void addedPhraseIsStored() {
        Activity screen = Robolectric.buildActivity(CommonWordActivity.class).setup().get();
        ImRig.idle();
        View add = screen.getWindow().getDecorView().findViewById(R.id.tv_add);
        // The save button is found from the add button's parent view, not from the whole screen.
        add.performClick();
        ((EditText) screen.findViewById(R.id.et_common_word)).setText("马上发货");
        ((View) add.getParent()).findViewById(R.id.tv_save).performClick();
        // Five rows means the four seeded phrases plus the added one.
        assertEquals(5, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(stored().containsKey("马上发货"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void longPressThenConfirmDeletesThePhrase() {
        Activity screen = Robolectric.buildActivity(CommonWordActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        View first = list.getAdapter().getView(0, null, list);
        // The long-click listener is called directly with a row built by the adapter, not through
        // a touch on the list.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        // Three rows are left in both the list and the database, and the removed one is the phrase
        // that sat at position 0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, stored().size());
        assertTrue(!stored().containsKey("您好，在么？"));
    }

    /** The phrases in the app's phrase database, with their use counts. */
    private static java.util.Map<String, Integer> stored() {
        // Opens the database name the app uses for phrases, through a helper separate from the
        // app's own.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "okweiim-commonword", null);
        CommonWordDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getCommonWordDao();
        // A LinkedHashMap keeps load order. A word stored twice would keep only the count of its
        // last row.
        java.util.Map<String, Integer> words = new java.util.LinkedHashMap<>();
        for (CommonWord w : dao.loadAll()) {
            words.put(w.getWord(), w.getUseCount());
        }
        helper.close();
        return words;
    }
}
