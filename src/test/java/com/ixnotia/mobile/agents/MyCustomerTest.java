package com.ixnotia.mobile.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnotia.mobile.R;

import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SupplyAttentionInfoActivity;
import com.ixnotia.mobile.ui.UpSupplyDownDistributionContactActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.ui.rebate.MyCustomerActivity;
import com.ixnotia.mobile.ui.rebate.SearchMyCustomerActivity;
import com.ixnotia.mobile.utils.UrlConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My suppliers among my clients (MineFragment opens MyCustomerActivity with extra_type 2). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MyCustomerTest {
    @Rule
    public ShopServer shop = new ShopServer(Agents.DATA);

    @Test
    public void settledSupplierOpensItsShopPendingOneItsCheckPage() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCustomerActivity.class).putExtra(MyCustomerActivity.EXTRA_TYPE, 2);
        Activity a = Robolectric.buildActivity(MyCustomerActivity.class, intent).setup().get();
        Agents.waitShown(a, "微店名：鑫源供货", "已入驻", "微店名：待审供货", "审核中");
        assertFalse(Chan.text(a).contains("我的分销商"));

        ListView list = Chan.find(a.getWindow().getDecorView(), ListView.class);
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent shopIntent = Chan.next();
        assertEquals(StoreActivity.class.getName(), shopIntent.getComponent().getClassName());
        assertTrue(shopIntent.getStringExtra("weishop").contains("30601"));

        // the web addresses come from the app's url config, as saved after its config download
        UrlConfig.saveUrl(a, UrlConfig.SUPPLIER_ENTER_CHECK_URL_KEY, "http://m.ixnotia.com/supplier/check?weino={weino}");
        list.performItemClick(list.getChildAt(first + 1), first + 1, 0);
        Intent check = Chan.next();
        assertEquals(WebExActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getStringExtra("url"), check.getStringExtra("url").endsWith("check?weino=30602"));
    }

    /** At 360x640 each row of 我的供应商 is one line, a small avatar beside its names: both rows show whole on the first screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void supplierRowsShowWholeOnTheFirstScreen() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCustomerActivity.class).putExtra(MyCustomerActivity.EXTRA_TYPE, 2);
        View root = Robolectric.buildActivity(MyCustomerActivity.class, intent).setup().visible().get().getWindow().getDecorView();
        for (String name : new String[] {"微店名：鑫源供货", "微店名：待审供货"}) {
            Seller.onScreen(Seller.rowOf(Seller.waitShown(root, name)));
        }
    }

    /** 我的供应商 → 搜索: back on the list in a device's order (restart, start, the result, resume) the keyword narrows it at once; coming back again keeps it. */
    @Test
    public void keywordNarrowsTheListOnTheFirstReturn() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCustomerActivity.class).putExtra(MyCustomerActivity.EXTRA_TYPE, 2);
        ActivityController<MyCustomerActivity> list = Robolectric.buildActivity(MyCustomerActivity.class, intent).setup();
        Activity a = list.get();
        Agents.waitShown(a, "微店名：鑫源供货", "微店名：待审供货");
        shadowOf(a).clickMenuItem(R.id.action_my_customer_search);
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        list.pause().stop().saveInstanceState(new Bundle());
        Activity search = Robolectric.buildActivity(SearchMyCustomerActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.et_text)).setText("鑫源");
        search.findViewById(R.id.tv_search).performClick();
        list.restart();
        shadowOf(a).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        list.resume();
        ShopServer.waitFor(() -> Chan.text(a).contains("鑫源供货") && !Chan.text(a).contains("待审供货"));
        assertEquals(a.getString(R.string.rebate_my_supplier) + "——鑫源", a.getTitle().toString());
        list.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        ShopServer.waitFor(() -> Chan.text(a).contains("鑫源供货") && !Chan.text(a).contains("待审供货"));
    }

    /** NewProductFragment opens my upstream suppliers' contacts with from=higherup; the search box filters them locally; the header opens the 供应商 list. */
    @Test
    public void upstreamContactsAndLocalSearch() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpSupplyDownDistributionContactActivity.class).putExtra("from", "higherup");
        Activity a = Robolectric.buildActivity(UpSupplyDownDistributionContactActivity.class, intent).setup().get();
        Agents.waitShown(a, "鑫源供货", "华南批发");
        assertFalse(Chan.text(a).contains("我的分销商"));

        ((EditText) a.findViewById(R.id.edit_search)).setText("华南");
        ListView found = (ListView) a.findViewById(R.id.lv_search_result);
        assertEquals(1, found.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.edit_search)).setText("无此店");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_result).getVisibility());

        // the list's header opens the 供应商 list, which shows the stored supply rows
        a.findViewById(R.id.ll_head).performClick();
        Intent suppliers = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SupplyAttentionInfoActivity.class.getName(), suppliers.getComponent().getClassName());
        Agents.waitShown(Robolectric.buildActivity(SupplyAttentionInfoActivity.class, suppliers).setup().get(), "鑫源供货", "干货批发");
    }

    /** The 供应商 list as the 上游供货 contacts' header opens it. */
    private static SupplyAttentionInfoActivity supplierList() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpSupplyDownDistributionContactActivity.class).putExtra("from", "higherup");
        Activity a = Robolectric.buildActivity(UpSupplyDownDistributionContactActivity.class, intent).setup().get();
        Agents.waitShown(a, "鑫源供货");
        a.findViewById(R.id.ll_head).performClick();
        return Robolectric.buildActivity(SupplyAttentionInfoActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().visible().get();
    }

    /** Taps the button of the supplier's row, waits for its toast, pulls the list, and answers the supplier's row as reloaded. */
    private static View tapThenPull(SupplyAttentionInfoActivity list, String name, int button, final String toast) throws Exception {
        View root = list.getWindow().getDecorView();
        Seller.rowOf(Seller.waitShown(root, name)).findViewById(button).performClick();
        ShopServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        list.onRefresh();
        final SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_container);
        ShopServer.waitFor(() -> !swipe.isRefreshing());
        return Seller.rowOf(Seller.waitShown(root, name));
    }

    /** 关注, 取消 and 通过 on the 供应商 list last: after a pull the row still shows what the tap made it. */
    @Test
    public void supplierListKeepsFollowCancelAndPass() throws Exception {
        SupplyAttentionInfoActivity list = supplierList();
        View followed = tapThenPull(list, "茶叶供货", R.id.btn_focus, "已经关注");
        assertEquals(View.VISIBLE, followed.findViewById(R.id.btn_cancel).getVisibility());
        View cancelled = tapThenPull(list, "茶叶供货", R.id.btn_cancel, "取消关注成功");
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.btn_focus).getVisibility());
        View passed = tapThenPull(list, "粮油供货", R.id.btn_pass, "已经通过");
        assertEquals(View.GONE, passed.findViewById(R.id.btn_pass).getVisibility());
        assertEquals(View.VISIBLE, passed.findViewById(R.id.btn_cancel).getVisibility());
    }

    /** A supplier already followed (type 3) reads 已关注 on the 供应商 list and offers no second 关注. */
    @Test
    public void aFollowedSupplierOffersNoSecondFollow() throws Exception {
        View row = Seller.rowOf(Seller.waitShown(supplierList().getWindow().getDecorView(), "鑫源供货"));
        assertTrue(Seller.findText(row, "已关注") != null);
        assertEquals(View.GONE, row.findViewById(R.id.btn_focus).getVisibility());
    }

    private static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /**
     * At 360x640 a 供应商 row is the avatar, the name over its description, and its buttons at its end: all three rows show
     * whole on the first screen and a finger on 关注 follows; with no supplier the list says so.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void supplierRowsAreOneLineWithTheirButtonsAtTheEnd() throws Exception {
        View root = supplierList().getWindow().getDecorView();
        for (String name : new String[] {"鑫源供货", "粮油供货", "茶叶供货"}) {
            Seller.onScreen(Seller.rowOf(Seller.waitShown(root, name)));
        }
        View name = Seller.findText(root, "茶叶供货");
        View row = Seller.rowOf(name);
        View avatar = row.findViewById(R.id.iv_supply_photo);
        View focus = Seller.onScreen(row.findViewById(R.id.btn_focus));
        assertTrue(at(avatar)[0] + avatar.getWidth() <= at(name)[0] && at(name)[0] + name.getWidth() <= at(focus)[0]);
        assertTrue(at(name)[1] + name.getHeight() <= at(row.findViewById(R.id.tv_description))[1]);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at(focus)[0] + focus.getWidth() / 2f, at(focus)[1] + focus.getHeight() / 2f, 0));
        }
        ShopServer.waitFor(() -> "已经关注".equals(ShadowToast.getTextOfLatestToast()));

        shop.server.records("supply").clear();
        View none = Robolectric.buildActivity(SupplyAttentionInfoActivity.class).setup().visible().get().getWindow().getDecorView();
        Seller.onScreen(Seller.waitShown(none, "暂无供应商"));
    }
}
