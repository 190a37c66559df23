package com.ixnotia.mobile.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;

import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MyDevelopMessageActivity;
import com.ixnotia.mobile.ui.landingShop.LandingShopMessageActivity;
import com.ixnotia.mobile.ui.landingShop.MyDevelopLandingShopActivity;
import com.ixnotia.mobile.ui.verifier.DevelopMyAgentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Landing shops a verifier developed (MineFragment my_landing_shop), and one shop's detail. */
@RunWith(RobolectricTestRunner.class)
public class DevelopedShopTest {
    @Rule
    public ShopServer shop = new ShopServer(Agents.DATA);

    @Test
    public void listMyLandingShopsAndOpenOne() throws Exception {
        HomeLogin.login("20002", "123456");
        Activity a = Robolectric.buildActivity(MyDevelopLandingShopActivity.class).setup().get();
        Agents.waitShown(a, "城北落地店", "杭州代理商", "￥30", "2026-11-05", "未发放");
        assertFalse(Chan.text(a).contains("别人发展的店"));

        ListView list = Chan.find(a.getWindow().getDecorView(), ListView.class);
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent detail = Chan.next();
        assertEquals(LandingShopMessageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(611, detail.getIntExtra("shopId", 0));
        assertEquals("2026-11-05", detail.getStringExtra("time"));

        Activity d = Robolectric.buildActivity(LandingShopMessageActivity.class, detail).setup().get();
        Agents.waitShown(d, "好味道招商", "周记批发", "孙店长", "13600000001", "浙江省杭州市 中山路1号", "未发放");
    }

    /** MineFragment my_agent: the agents I developed as a verifier (all tab sends status -1), not another verifier's. */
    @Test
    public void listTheAgentsIDeveloped() throws Exception {
        HomeLogin.login("20002", "123456");
        Activity a = Robolectric.buildActivity(DevelopMyAgentActivity.class).setup().get();
        Agents.waitShown(a, "杭州代理商", "宁波代理商", "代理意向：好味道招商", "申请时间：2026-11-01");
        assertFalse(Chan.text(a).contains("别家代理商"));
    }

    /** DevelopAgentListFragment opens an agent I follow (its row as JSON); I read its follow-up records, add one, and it is read back. */
    @Test
    public void addAFollowUpRecordForMyAgent() throws Exception {
        Intent open = openMyAgent();
        final Activity a = Robolectric.buildActivity(MyDevelopMessageActivity.class, open).setup().get();
        Agents.waitShown(a, "宁波代理商", "赵代理", "好味道招商", "已电话沟通");
        assertFalse(Chan.text(a).contains("别的代理"));
        ((EditText) a.findViewById(R.id.develop_message_edittextrecord)).setText("已上门拜访");
        a.findViewById(R.id.btn_save).performClick();
        ShopServer.waitFor(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = shop.server.records("follow_record").getJSONObject(2);
        assertEquals("702", saved.getString("agentId"));
        final Activity again = Robolectric.buildActivity(MyDevelopMessageActivity.class, open).setup().get();
        Agents.waitShown(again, "已电话沟通", "已上门拜访");
    }

    /** On a 360x640dp phone the page scrolls to 保存 below the record, and a finger on it saves the typed one. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFingerOnSaveBelowTheRecordsSavesTheRecord() throws Exception {
        Activity a = Robolectric.buildActivity(MyDevelopMessageActivity.class, openMyAgent()).setup().get();
        Agents.waitShown(a, "已电话沟通");
        ((EditText) a.findViewById(R.id.develop_message_edittextrecord)).setText("已上门拜访");
        View save = a.findViewById(R.id.btn_save);
        Screens.scrollOnScreen(save);
        Rect at = ShopViews.box(save);
        ShopViews.fingerAt(save.getRootView(), at.centerX(), at.centerY());
        ShopServer.waitFor(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shop.server.records("follow_record").size());
    }

    /** An agent whose application was cancelled (status 3, listed 已取消) opens its details and records as the others do. */
    @Test
    public void aCancelledAgentOpensItsDetailsAndRecords() throws Exception {
        shop.server.records("downstream_agent").getJSONObject(1).put("status", 3);
        Activity a = Robolectric.buildActivity(MyDevelopMessageActivity.class, openMyAgent()).setup().get();
        Agents.waitShown(a, "宁波代理商", "赵代理", "好味道招商", "已电话沟通");
    }

    /** 我的品牌商代理 (logged in as verifier 20002): the intent its 全部 list's row 宁波代理商 opens. */
    static Intent openMyAgent() throws Exception {
        HomeLogin.login("20002", "123456");
        Activity list = Robolectric.buildActivity(DevelopMyAgentActivity.class).setup().get();
        // the first list is 全部's; 待审核's, beside it, may show the row first
        ListView rows = Chan.find(list.getWindow().getDecorView(), ListView.class);
        ShopServer.waitFor(() -> Screens.text(rows, "宁波代理商") != null);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.text(rows.getChildAt(i), "宁波代理商") != null) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
        return Chan.next();
    }

    /** A row's 申请时间 reads on the page: its colour against the nearest background behind it. */
    @Test
    public void myAgentRowDateReadsOnThePage() throws Exception {
        HomeLogin.login("20002", "123456");
        Activity a = Robolectric.buildActivity(DevelopMyAgentActivity.class).setup().get();
        ListView rows = Chan.find(a.getWindow().getDecorView(), ListView.class);
        ShopServer.waitFor(() -> rows.getChildCount() > 0);
        TextView date = rows.getChildAt(0).findViewById(R.id.develop_all_time);
        View v = date;
        while (!(v.getBackground() instanceof ColorDrawable)) {
            v = (View) v.getParent(); // none up to the window's own (#FAFAFA)
        }
        int bg = ((ColorDrawable) v.getBackground()).getColor();
        double ratio = ColorUtils.calculateContrast(date.getCurrentTextColor(), bg);
        assertTrue(Integer.toHexString(date.getCurrentTextColor()) + " on " + Integer.toHexString(bg) + ": " + ratio, ratio >= 4.5);
    }
}
