/*
 * Tests AddActionIxnoTiaActivity, which follows tags or the recommended shops of a shop type, and
 * WeiShopCompanyListActivity, which lists the companies a user follows. shows compares the
 * CheckBox children of fl_recommend_layout with expected names, in order. Each test waits for the
 * tags, may switch to shop types with rb_maxtype, pick a type, uncheck a shop, and then presses
 * btn_ok. The server then records the choice, or the activity finishes. Company lists are checked
 * by adapter rows with headers and footers left out, and by the names they show.
 */
package com.ixnotia.mobile.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AddActionIxnoTiaActivity;
import com.ixnotia.mobile.ui.WeiShopCompanyListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Follow recommended shops of a shop type (AddActionIxnoTiaActivity, shop side). */
@RunWith(RobolectricTestRunner.class)
public class FollowShopsTest {
    /**
     * Serves the links data file; tests read and change its records through shop.server.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/links/data.json");

    /**
     * True only when the group has exactly names.length children and child i's text equals
     * names[i]; for ("服装", "鞋帽") the group must hold those two in that order. A child that is not
     * a CheckBox throws ClassCastException.
     */
    private static boolean shows(ViewGroup list, String... names) {
        if (list.getChildCount() != names.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(((CheckBox) list.getChildAt(i)).getText().toString())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void recommendedShopsOfTheChosenTypeAreFollowed() throws Exception {
        HomeLogin.login("13800000001", "123456");
        AddActionIxnoTiaActivity activity = Robolectric.buildActivity(AddActionIxnoTiaActivity.class).setup().get();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.fl_recommend_layout);
        // tags come first; the shop side shows the shop types, the first one chosen
        ShopServer.waitFor(() -> shows(list, "服装", "鞋帽"));
        // rb_maxtype switches from tags to shop types; ll_type_layout must show, and the list
        // reloads with the first type's shops.
        activity.findViewById(R.id.rb_maxtype).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_type_layout).getVisibility());
        ShopServer.waitFor(() -> shows(list, "李四百货", "赵六服饰"));
        // Choosing rb_maxtype_shoes reloads the list with only 王五鞋业.
        activity.findViewById(R.id.rb_maxtype_shoes).performClick();
        ShopServer.waitFor(() -> shows(list, "王五鞋业"));

        // Confirming sends the checked shops; the server must store exactly one attention_choices
        // record.
        activity.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> shop.server.records("attention_choices").size() == 1);
        // weiID holds the followed ids as a JSON array, here the single id 10003.
        assertEquals("[10003]", shop.server.records("attention_choices").getJSONObject(0).getString("weiID"));
        ShopServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The activity reports RESULT_OK to its caller after the follow succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Followed tags are kept apart from the followed companies: the companies list shows only this user's companies. */
    @Test
    public void followedCompaniesListAfterFollowingTags() throws Exception {
        HomeLogin.login("13800000001", "123456");
        AddActionIxnoTiaActivity follow = Robolectric.buildActivity(AddActionIxnoTiaActivity.class).setup().get();
        ViewGroup tags = (ViewGroup) follow.findViewById(R.id.fl_recommend_layout);
        ShopServer.waitFor(() -> shows(tags, "服装", "鞋帽"));
        // Confirming on the tag step follows tags only, not any shop.
        follow.findViewById(R.id.btn_ok).performClick();
        // The activity finishes once the follow is done, so waiting for that orders it before the
        // list is opened.
        ShopServer.waitFor(follow::isFinishing);

        WeiShopCompanyListActivity activity = Robolectric.buildActivity(WeiShopCompanyListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // Only 1 real row may be left once header and footer views are taken from the adapter's
        // count.
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // Row views must exist before Screens.text can find the names in them.
        shadowOf(list).populateItems();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Screens.text(root, "王五鞋业"));
        // Screens.text returns null when no view shows that text, so 赵六服饰 must not be listed.
        assertNull(Screens.text(root, "赵六服饰"));
    }

    /** The recommended shops left checked are followed: the companies list shows them beside the ones followed before. */
    @Test
    public void followedShopsAreListedAmongTheCompanies() throws Exception {
        HomeLogin.login("13800000001", "123456");
        AddActionIxnoTiaActivity follow = Robolectric.buildActivity(AddActionIxnoTiaActivity.class).setup().get();
        ViewGroup shops = (ViewGroup) follow.findViewById(R.id.fl_recommend_layout);
        ShopServer.waitFor(() -> shows(shops, "服装", "鞋帽"));
        follow.findViewById(R.id.rb_maxtype).performClick();
        ShopServer.waitFor(() -> shows(shops, "李四百货", "赵六服饰"));
        // Child 1, 赵六服饰, is tapped; the lists below show it was unchecked, so it is not followed.
        shops.getChildAt(1).performClick();
        follow.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(follow::isFinishing);

        WeiShopCompanyListActivity activity = Robolectric.buildActivity(WeiShopCompanyListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // 2 rows: 王五鞋业, followed before, plus 李四百货, left checked here.
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        shadowOf(list).populateItems();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Screens.text(root, "王五鞋业"));
        assertNotNull(Screens.text(root, "李四百货"));
        assertNull(Screens.text(root, "赵六服饰"));
    }

    /** A followed company the server keeps without products is listed with an empty product grid. */
    @Test
    public void followedCompanyWithoutProductsIsListed() throws Exception {
        // The second user's followed company has no products on the server.
        HomeLogin.login("13800000002", "654321");
        WeiShopCompanyListActivity activity = Robolectric.buildActivity(WeiShopCompanyListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        shadowOf(list).populateItems();
        assertNotNull(Screens.text(activity.getWindow().getDecorView(), "赵六服饰"));
    }

    /** Once the user's last followed company is gone, the list opened again shows none, not the one kept from before. */
    @Test
    public void lastFollowedCompanyGoneLeavesTheListEmpty() throws Exception {
        HomeLogin.login("13800000002", "654321");
        WeiShopCompanyListActivity before = Robolectric.buildActivity(WeiShopCompanyListActivity.class).setup().get();
        ListView shown = (ListView) before.findViewById(R.id.listView1);
        ShopServer.waitFor(() -> shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() == 1);
        // Drops the record at index 1 of attention_companies; the test counts on it being this
        // user's only followed company, as the one-row list above showed.
        shop.server.records("attention_companies").remove(1);
        // A new activity loads again from the server, so 0 rows shows the earlier row is not
        // reused.
        WeiShopCompanyListActivity activity = Robolectric.buildActivity(WeiShopCompanyListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0);
    }
}
