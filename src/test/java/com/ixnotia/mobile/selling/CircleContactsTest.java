/*
 * Robolectric tests for the circle tab, run on a ShopServer with the shelves-and-contacts fixture
 * and an IM rig started before each test. Helpers log a user in, open MainActivity on the circle
 * tab, open the contacts page, and read a contact list by its scope argument. Other helpers open a
 * contact's profile from its row. The tests cover the contact lists of each scope, deleting and
 * shielding a friend, sending a share page to the circle, and sending, accepting and clearing
 * friend requests. Every check of server state reads shop.server.records.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.Contact;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.UpSupplyDownDistributionContactActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.circle.AddWeiCircleActivity;
import com.ixnotia.mobile.ui.circle.CircleHomeFragment;
import com.ixnotia.mobile.ui.circle.SelectSharePageActivity;
import com.ixnotia.mobile.ui.circle.contacts.ContactListFragment;
import com.ixnotia.mobile.ui.circle.contacts.ContactsFragment;
import com.ixnotia.mobile.ui.circle.contacts.SharePageListFragment;
import com.ixnotia.mobile.ui.circle.model.ContactModel;
import com.ixnotia.mobile.ui.circle.model.FriendRequestModel;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.shareprefecture.fragment.HotSharePageFragment;
import com.ixnotia.mobile.utils.ImManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The circle tab's contacts page (main screen -> 微圈 -> 通讯录): contact lists by scope, and accepting a friend request. */
@RunWith(RobolectricTestRunner.class)
public class CircleContactsTest {
    /**
     * A fresh server is built from the shelves-and-contacts fixture for each test.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/shelves-and-contacts.json");

    /**
     * The rig is started in startIm and stopped in logOut, once for each test.
     */
    private ImRig im;

    /** The recent-chats tab binds the IM service: the OKWP stand-in and the service, as the IM tests start them. */
    @Before
    public void startIm() throws Exception {
        // Both singletons are dropped, so each test gets new IM managers instead of instances left
        // from an earlier test.
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        im = ImRig.okwp();
        shadowOf(im.app).setUnbindServiceCallsOnServiceDisconnected(false);   // as on a device (a second user signs in)
    }

    @After
    public void logOut() throws Exception {
        // The login user is cleared, so the next test does not start signed in.
        AppContext.getInstance().setLoginUser(null);
        im.stop();
    }

    /** Opens the contacts page of the circle tab, as the user does from the main screen. */
    private static ContactsFragment openContacts() throws Exception {
        // The default user is the one whose contacts most tests check.
        return openContacts("13900000001", "111111");
    }

    /**
     * Logs in, builds MainActivity, switches to the circle tab, taps the contacts button, and
     * returns once the ContactsFragment's view is shown. Calling it a second time with another
     * user replaces the login.
     */
    private static ContactsFragment openContacts(String phone, String password) throws Exception {
        ShopServer.logIn(phone, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_CIRCLE_TAG);
        // The contacts button is waited for until it exists and is shown, before it is clicked.
        Seller.waitFor(() -> main.findViewById(R.id.rb_contacts) != null && main.findViewById(R.id.rb_contacts).isShown());
        main.findViewById(R.id.rb_contacts).performClick();
        CircleHomeFragment circle = Seller.fragment(main, CircleHomeFragment.class, 0);
        // The child fragment is looked up again on each poll, because it may not yet be added when
        // polling starts.
        Seller.waitFor(() -> contacts(circle) != null && contacts(circle).getView() != null && contacts(circle).getView().isShown());
        return contacts(circle);
    }

    /**
     * Returns the first child fragment of the circle home that is a ContactsFragment, or null
     * while there is none.
     */
    private static ContactsFragment contacts(CircleHomeFragment circle) {
        for (android.support.v4.app.Fragment f : circle.getChildFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                return (ContactsFragment) f;
            }
        }
        return null;
    }

    /** Shows the contact tab with this tag, as tapping its label does. */
    private static void tab(View page, String tag) {
        ((TabHost) page.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
    }

    /** The data rows of the contact list of this scope (1 distributors, 2 fans, 4 friends). */
    private static List<String> names(ContactsFragment contacts, int scope) {
        for (android.support.v4.app.Fragment tab : contacts.getChildFragmentManager().getFragments()) {
            // A tab counts only if its "scope" argument matches and its view exists; otherwise the
            // empty list lets the callers' waits keep polling.
            if (tab instanceof ContactListFragment && tab.getArguments().getInt("scope") == scope && tab.getView() != null) {
                // Each row's ContactModel is mapped to its name prefix, in list order.
                return Seller.rows(Seller.find(tab.getView(), ListView.class), ContactModel.class, ContactModel::getNamePrefix);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Checks the distributor, fan and friend lists of the logged-in user, deletes the one friend,
     * and opens the 上游供应 list.
     */
    @Test
    public void contactTabsListTheUsersOwnContacts() throws Exception {
        ContactsFragment contacts = openContacts();
        View page = contacts.getView();
        // The tab tags are "contact_list_" followed by the scope number.
        tab(page, "contact_list_1");
        Seller.waitFor(() -> !names(contacts, 1).isEmpty());
        // my distributors only, not another user's
        assertEquals(Arrays.asList("小刘服饰", "阿美小铺"), names(contacts, 1));
        // The tab's label also shows the count of distributors.
        Seller.waitShown(page, "分销商（2）");

        tab(page, "contact_list_2");
        Seller.waitFor(() -> !names(contacts, 2).isEmpty());
        assertEquals(Arrays.asList("老陈"), names(contacts, 2));
        tab(page, "contact_list_4");
        Seller.waitFor(() -> !names(contacts, 4).isEmpty());
        assertEquals(Arrays.asList("吴二"), names(contacts, 4));
        // a friend's profile knows him as one
        TextView delete = profile(contacts, "吴二");
        assertEquals("删除好友", delete.getText().toString());
        delete.performClick();
        // Deleting needs the confirmation dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Seller.waitFor(() -> ShadowToast.showedToast("删除成功"));
        // his 好友 record of 吴二 is gone
        assertEquals(0, shop.server.records("contact").stream().filter(o -> "4".equals(((JSONObject) o).getString("scope"))
                && "20001".equals(((JSONObject) o).getString("ownerWeiId"))).count());

        // 上游供应 lists the 上游 contacts only (the circle groups' records hold no cate)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpSupplyDownDistributionContactActivity.class).putExtra("from", "higherup");
        // The "from" extra set to "higherup" selects the upstream list.
        ListView up = (ListView) Robolectric.buildActivity(UpSupplyDownDistributionContactActivity.class, intent).setup().get().findViewById(R.id.listView);
        // The wait ends when the adapter holds at least one row beyond the headers.
        Seller.waitFor(() -> up.getAdapter().getCount() > up.getHeaderViewsCount());
        assertEquals(Arrays.asList("郑三平台"), Seller.rows(up, Contact.class, Contact::getShopName));
    }

    /** Taps the contact row of this name and gives the profile's 添加为好友 / 删除好友 button once the profile is shown. */
    private static TextView profile(ContactsFragment contacts, String name) throws Exception {
        // Waits until the name is shown, then clicks its row through the list with id 0 as the
        // item id.
        View row = Seller.rowOf(Seller.waitShown(contacts.getView(), name));
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Robolectric does not launch started activities, so the intent returned by awaitStart is
        // built into a live profile activity here.
        Activity profile = Robolectric.buildActivity(UserInfoPreviewActivity.class, ShopServer.awaitStart(UserInfoPreviewActivity.class)).setup().get();
        // The button is returned only once it is shown.
        Seller.waitFor(() -> profile.findViewById(R.id.add_or_delete_friend).isShown());
        return (TextView) profile.findViewById(R.id.add_or_delete_friend);
    }

    /** 屏蔽微店圈 on a friend's profile holds when the profile opens again, and 取消屏蔽 lifts it. */
    @Test
    public void shieldedCircleShowsOnTheReopenedProfile() throws Exception {
        ContactsFragment contacts = openContacts();
        tab(contacts.getView(), "contact_list_4");
        // The labels expected on three openings of the profile are shield, unshield, and shield
        // again.
        String[] labels = {"屏蔽微店圈", "取消屏蔽", "屏蔽微店圈"};
        for (int i = 0; i < labels.length; i++) {
            // The profile is opened again each round, so the label comes from a new load and shows
            // whether the change persisted.
            TextView shield = profile(contacts, "吴二").getRootView().findViewById(R.id.shield_circle);
            assertEquals(labels[i], shield.getText().toString());
            // The first two rounds toggle the setting and confirm the dialog; the third round only
            // checks the label.
            if (i < 2) {
                shield.performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
                // The current label is copied into an effectively final local for the lambda. The
                // loop waits until the label changes before opening the profile again.
                String before = labels[i];
                Seller.waitFor(() -> !before.contentEquals(shield.getText()));
            }
        }
    }

    /** 微圈's first page: 添加微圈, a page picked and sent, and the page back on the refreshed list. */
    @Test
    public void sentPageShowsInTheCircle() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_CIRCLE_TAG);
        Seller.waitFor(() -> Seller.fragment(main, CircleHomeFragment.class, 0) != null);
        // The first child fragment of the circle home is cast to HotSharePageFragment.
        HotSharePageFragment circle = (HotSharePageFragment) Seller.fragment(main, CircleHomeFragment.class, 0).getChildFragmentManager().getFragments().get(0);
        Seller.waitShown(circle.getView(), "添加微圈");
        circle.getView().findViewById(R.id.cv_go_add).performClick();
        // The request is taken for its intent, so the picker's result can be delivered back to
        // MainActivity with it later.
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        AddWeiCircleActivity audience = Robolectric.buildActivity(AddWeiCircleActivity.class, add.intent).setup().get();
        ((CheckBox) audience.findViewById(R.id.cb_friend)).setChecked(true);
        audience.findViewById(R.id.iv_add).performClick();
        // The picker is built from the intent that the audience screen started.
        SelectSharePageActivity pick = Robolectric.buildActivity(SelectSharePageActivity.class, shadowOf(audience).getNextStartedActivity()).setup().get();
        View mine = Seller.fragment(pick, SharePageListFragment.class, 0).getView();
        // The page 夏日毛巾专场 is selected from the list in the picker's first fragment.
        Seller.rowOf(Seller.waitShown(mine, "夏日毛巾专场")).findViewById(R.id.iv_select).performClick();
        Seller.findText(pick.getWindow().getDecorView(), "发送").performClick();
        // After 发送, the wait ends when the picker is finishing; its result code is read from it
        // next.
        Seller.waitFor(pick::isFinishing);
        // the picker's result goes back past the finished audience screen to the circle, which loads its list again
        shadowOf(main).receiveResult(add.intent, shadowOf(pick).getResultCode(), null);
        // The sent page shows once the circle has loaded its list again.
        Seller.waitShown(circle.getView(), "夏日毛巾专场");
    }

    /** 添加为好友 reaches the other user's 新的朋友. */
    @Test
    public void friendRequestReachesTheOtherUser() throws Exception {
        // User 13900000003 opens a fan's profile and asks to add the fan as a friend.
        ContactsFragment contacts = openContacts("13900000003", "333333");
        tab(contacts.getView(), "contact_list_2");
        TextView add = profile(contacts, "吴二城主店");
        assertEquals("添加为好友", add.getText().toString());
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Seller.waitFor(() -> ShadowToast.showedToast("已发送请求给对方"));

        // Signing in as 13900000002 replaces the login, and that user's requests are read from the
        // new_friend tab.
        View page = openContacts("13900000002", "222222").getView();
        tab(page, "new_friend");
        // The list is found through the row that shows "求通过".
        ListView requests = (ListView) Seller.rowOf(Seller.waitShown(page, "求通过")).getParent();
        // The list must hold exactly these two requests in this order, the new request among them.
        assertEquals(Arrays.asList("别家分销商", "郑三平台"), Seller.rows(requests, FriendRequestModel.class, FriendRequestModel::getShopName));
    }

    @Test
    public void acceptedFriendRequestIsRecordedAndShownAgreed() throws Exception {
        ContactsFragment contacts = openContacts();
        View page = contacts.getView();
        tab(page, "new_friend");
        View row = Seller.rowOf(Seller.waitShown(page, "我是郑三，加个好友"));
        // the requests to me, not another user's
        assertEquals(Arrays.asList("郑三平台", "老陈"), Seller.rows((ListView) row.getParent(), FriendRequestModel.class, FriendRequestModel::getShopName));
        // Accepting is done from the request row's own agree button.
        row.findViewById(R.id.cv_agree).performClick();
        Seller.waitFor(() -> ShadowToast.showedToast("已同意"));
        // The first friend_request record is the accepted one: its state must be 1 and its reply
        // "1".
        JSONObject request = shop.server.records("friend_request").getJSONObject(0);
        assertEquals(1, request.getIntValue("state"));
        assertEquals("1", request.getString("reply"));
        // The same row updates in place: the agree button is hidden and the state text reads 已同意.
        assertEquals(View.GONE, row.findViewById(R.id.cv_agree).getVisibility());
        assertEquals("已同意", ((android.widget.TextView) row.findViewById(R.id.tv_state)).getText().toString());
        // The second request stays at state 0.
        assertEquals(0, shop.server.records("friend_request").getJSONObject(1).getIntValue("state"));
        // both are friends now
        tab(page, "contact_list_4");
        // The friends list is waited for until it grows to two names.
        Seller.waitFor(() -> names(contacts, 4).size() == 2);
        assertEquals(Arrays.asList("吴二", "郑三平台"), names(contacts, 4));
        // Signing in as the requester shows that the friendship also appears on that user's side.
        ContactsFragment his = openContacts("13900000003", "333333");
        tab(his.getView(), "contact_list_4");
        Seller.waitFor(() -> !names(his, 4).isEmpty());
        assertEquals(Arrays.asList("周一工厂店"), names(his, 4));
    }

    @Test
    public void deletedRequestLeavesTheList() throws Exception {
        View page = openContacts().getView();
        tab(page, "new_friend");
        View row = Seller.rowOf(Seller.waitShown(page, "我是郑三，加个好友"));
        ListView list = (ListView) row.getParent();
        // The request is cleared from the row's delete button.
        row.findViewById(R.id.tv_delete).performClick();
        Seller.waitFor(() -> ShadowToast.showedToast("已清除"));
        assertEquals(Arrays.asList("老陈"), Seller.rows(list, FriendRequestModel.class, FriendRequestModel::getShopName));
        // Two records remain on the server, and the first is now the one coded fr-2, so the
        // deleted request was the first record.
        assertEquals(2, shop.server.records("friend_request").size());
        assertEquals("fr-2", shop.server.records("friend_request").getJSONObject(0).getString("requestCode"));
    }
}
