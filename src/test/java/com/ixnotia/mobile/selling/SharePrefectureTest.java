/*
 * Robolectric tests of SharePrefectureActivity opened either for shop 20001, the logged-in
 * seller's own zone, or for 20002, another shop's. The open helper logs in, builds the activity
 * with the share_one extra and waits for a known page title on the first SharePageListFragment,
 * which the tests read as the 我的 page. The assertions then check that page's rows, its adapter,
 * the tabs and the server's share_pages records.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.ui.shareprefecture.fragment.SharePageListFragment;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A shop's share zone (SharePrefectureActivity with share_one, as the store pages start it). */
@RunWith(RobolectricTestRunner.class)
public class SharePrefectureTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    /**
     * It returns once shown is visible on the 我的 page, so each test starts with the list loaded.
     */
    private SharePrefectureActivity open(int shareOne, String shown) throws Exception {
        Seller.login("13900000001", "111111");
        Intent intent = new Intent().putExtra("share_one", shareOne);
        SharePrefectureActivity activity = Robolectric.buildActivity(SharePrefectureActivity.class, intent).setup().get();
        Seller.waitShown(mine(activity), shown);
        return activity;
    }

    /** The "mine" page (the pager also holds the hot pages of all shops). */
    private static View mine(SharePrefectureActivity activity) {
        // Index 0 picks the first SharePageListFragment the activity holds.
        return Seller.fragment(activity, SharePageListFragment.class, 0).getView();
    }

    @Test
    public void ownerDeletesOneOfMyPages() throws Exception {
        SharePrefectureActivity activity = open(20001, "夏日毛巾专场");
        View root = mine(activity);
        BaseAdapter pages = Seller.adapterOf(Seller.fragment(activity, SharePageListFragment.class, 0));
        // Shop 20001 starts with two pages, and 浴室好物 is the second.
        assertEquals(2, pages.getCount());
        assertEquals("浴室好物", ((SharePageDetailModel) pages.getItem(1)).getPageTitle());

        View row = Seller.rowOf(Seller.findText(root, "夏日毛巾专场"));
        // Delete asks for confirmation first, and the page is removed only after 确定 is clicked.
        row.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Seller.findText(confirm.getWindow().getDecorView(), "确定").performClick();
        // The delete removes one server record, which leaves two.
        Seller.waitFor(() -> shop.server.records("share_pages").size() == 2);
        Seller.waitFor(() -> Seller.findText(root, "夏日毛巾专场") == null);
        // The same adapter object now counts one, so the list was updated in place.
        assertEquals(1, pages.getCount());
        assertNotNull(Seller.findText(root, "浴室好物"));
    }

    @Test
    public void anotherShopsZoneIsReadOnly() throws Exception {
        SharePrefectureActivity activity = open(20002, "围巾上新");
        View root = mine(activity);
        assertEquals("店主分享", ((TextView) activity.findViewById(R.id.rb_mine)).getText().toString());
        View row = Seller.rowOf(Seller.findText(root, "围巾上新"));
        // For another shop's zone, both the row's delete icon and the add button are hidden.
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cv_go_add).getVisibility());
    }

    /** A page never edited (no last edit date) is listed with its share date. */
    @Test
    public void aPageNeverEditedShowsItsShareDate() throws Exception {
        // Inserting at index 0 lists the new page first. The record has shareDate but no edit
        // date, so the row must fall back to the share date.
        shop.server.records("share_pages").add(0, JSON.parseObject("{\"pageId\":604,\"shareOne\":20002,\"pageTitle\":\"围巾预告\",\"pageTemplate\":1,\"shareOneShopName\":\"吴二城主店\",\"shareDate\":\"2026-12-04\"}"));
        SharePrefectureActivity activity = open(20002, "围巾预告");
        View row = Seller.rowOf(Seller.findText(mine(activity), "围巾预告"));
        assertEquals("2026-12-04", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }

    /** 分享页 opens on its 我的 page with the 我的 tab marked. */
    @Test
    public void zoneOpensWithTheMineTabMarked() throws Exception {
        SharePrefectureActivity activity = open(20001, "夏日毛巾专场");
        // Page 0 of the pager and the checked rb_mine button must agree.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.id.rb_mine, ((RadioGroup) activity.findViewById(R.id.rg_group)).getCheckedRadioButtonId());
    }
}
