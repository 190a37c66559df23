package com.ixnotia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnotia.imkit.ui.ContactActivity;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imkit.ui.MainActivity;
import com.ixnotia.imkit.ui.SettingsActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM screens on their own after sign-in (张三, 1001, over OKWP): MainActivity's contacts and more
 * tabs, the chat a contact opens with its emoji panel, and SettingsActivity. Robolectric's TabHost
 * makes no tab strip children, so the tabs are switched by tag, as MainActivity does itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {
    /**
     * Made fresh by each setup; the service it holds is what the screens bind to.
     */
    private ImRig rig;
    private MainActivity main;
    private TabHost tabs;

    @Before
    public void signIn() throws Exception {
        rig = ImRig.okwp();
        rig.login("1001");
        // The contacts list is filled from the service's users, so MainActivity is built only once
        // all three are known; the count of three is asserted later.
        ImRig.waitFor(() -> rig.service.getAllUserInfos().size() == 3);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(rig.app, MainActivity.class)).setup().get();
        tabs = (TabHost) main.findViewById(android.R.id.tabhost);
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void contactsTabOpensContactAndChatWhoseEmojiPanelTypesIntoTheInput() throws Exception {
        // Idling after the switch lets the tab's fragment create and fill its list before it is
        // read.
        tabs.setCurrentTabByTag(MainActivity.CONTACT_LIST_TAG);
        ImRig.idle();
        ListView list = (ListView) main.findViewById(R.id.listView1);
        // Every user the service holds: 张三 himself and his two contacts.
        assertEquals(3, list.getAdapter().getCount());
        // The position of 1002 is found by scanning, so the test does not depend on the adapter's
        // order.
        int lisi = 0;
        while (!"1002".equals(((UserInfo) list.getAdapter().getItem(lisi)).getUserId())) {
            lisi++;
        }
        // A row built with no view to reuse still carries the adapter's click listeners, so clicks
        // on its children act as on a shown row.
        View row = list.getAdapter().getView(lisi, null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.findViewById(R.id.iv_avatar).performClick();
        // getNextStartedActivity hands out started intents in order and consumes each one, so the
        // chat intent read later is not this one.
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("1002", ((UserInfo) contact.getParcelableExtra(ContactActivity.CONTACT_TAG)).getUserId());
        // Building the contact screen from the captured intent checks that it starts from the
        // extra it was given.
        Robolectric.buildActivity(ContactActivity.class, contact).setup();

        list.performItemClick(row, lisi, lisi);
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chatIntent.getComponent().getClassName());
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup().get();
        chat.findViewById(R.id.iv_emoji_select).performClick();
        // Idle so the emoji pager creates its first page before its child is read.
        ImRig.idle();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_emoji);
        GridView page = (GridView) pager.getChildAt(0);
        EditText input = (EditText) chat.findViewById(R.id.et_chat_input);
        // The first cell inserts its bracketed code, and one ImageSpan covers it so the input
        // shows the picture.
        page.getAdapter().getView(0, null, page).performClick();
        assertEquals("[微笑]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        // Cell 20 removes the emoji just typed as a whole, not one character, so the text ends
        // empty.
        page.getAdapter().getView(20, null, page).performClick();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void moreTabOpensSettingsThatKeepTheirBoxesAndLogoutClosesMain() throws Exception {
        tabs.setCurrentTabByTag(MainActivity.MORE_TAG);
        ImRig.idle();
        // All six buttons of the more tab must show a label.
        for (int id : new int[]{R.id.btn_settings, R.id.btn_conversation, R.id.btn_conversation_list,
                R.id.btn_add_friend, R.id.btn_sync_message, R.id.btn_logout}) {
            assertFalse(((TextView) main.findViewById(id)).getText().toString().isEmpty());
        }
        main.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        CheckBox vibrate = (CheckBox) settings.findViewById(R.id.cb_vibrate_flag);
        // The vibrate box starts checked on a fresh app.
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        // A second SettingsActivity built from the same intent has to read the choice back, which
        // shows the click stored it; the push box, left alone, stays checked.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_vibrate_flag)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_push_flag)).isChecked());

        main.findViewById(R.id.btn_logout).performClick();
        // Logging out finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
