package com.ixnotia.mobile.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import android.widget.ListView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.channelManagement.MyApplyForAgentDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.MyApplyForAgentListActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentDetailActivity;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.channelManagement.MyApplyForStoreListActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.ui.channelManagement.SupplyAgentActivity;
import com.ixnotia.mobile.ui.MyDevelopMessageActivity;
import com.ixnotia.mobile.ui.verifier.DevelopMyAgentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Apply to be a supply agent for a demand (GoodsDetailActivity's btn_supply passes extra_agent_id = demandId). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SupplyAgentTest {
    @Rule
    public ShopServer shop = new ShopServer(Agents.DATA);

    @Test
    public void applyForADemandOpensTheApplication() throws Exception {
        HomeLogin.login("20003", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyAgentActivity.class).putExtra(SupplyAgentActivity.EXTRA_AGENT_ID, "801");
        final Activity a = Robolectric.buildActivity(SupplyAgentActivity.class, intent).setup().get();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写姓名", ((EditText) a.findViewById(R.id.edit_et_name)).getError().toString());

        ((EditText) a.findViewById(R.id.edit_et_name)).setText("郑普通");
        ((EditText) a.findViewById(R.id.edit_phone)).setText("13900000003");
        ((EditText) a.findViewById(R.id.edit_detail_address)).setText("解放路8号");
        ((EditText) a.findViewById(R.id.edit_verifier_weino)).setText("20002");
        a.findViewById(R.id.ll_area).performClick();
        Intent pick = Chan.next();
        ArrayList<AllAddressModel> areas = new ArrayList<>();
        areas.add(Chan.area(330000, "浙江省"));
        areas.add(Chan.area(330100, "杭州市"));
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", areas));
        a.findViewById(R.id.btn_submit).performClick();
        ShopServer.waitFor(a::isFinishing);

        JSONArray agents = shop.server.records("downstream_agent");
        JSONObject saved = agents.getJSONObject(agents.size() - 1);
        assertEquals("郑普通", saved.getString("linkname"));
        assertEquals("[330100]", saved.getString("agentAreas"));
        assertEquals("[801]", saved.getString("demandIds"));
        assertEquals("20003", saved.getString("weiId"));
        assertEquals("20001", saved.getString("merchantWeiId"));
        assertEquals("好味道招商", saved.getJSONObject("demands").getString("investmentDemandName"));
        Intent detail = Chan.next();
        assertEquals(MyApplyForAgentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("apply_success", detail.getStringExtra("key_extra"));
        assertEquals(saved.getIntValue("agentId"), detail.getIntExtra("agentId", 0));

        // the result screen reads the application back (pending), and it is in my agent applications
        Activity result = Robolectric.buildActivity(MyApplyForAgentDetailActivity.class, detail).setup().get();
        // 杭州 is in the demand's 浙江省 and has its approved agent (杭州代理商)
        Agents.waitShown(result, "代理申请提交成功，由于您申请代理的产品在该区域已有独家代理，需要平台商城确认是否给予代理权，请耐心等待！");
        final Activity mine = Robolectric.buildActivity(MyApplyForAgentListActivity.class).setup().get();
        ShopServer.waitFor(() -> Screens.text(Chan.find(mine.getWindow().getDecorView(), ListView.class), "待审核") != null);
        // its row shows the merchant's name, the area picked (province and city, as stored rows read) and the day it was sent
        ListView rows = Chan.find(mine.getWindow().getDecorView(), ListView.class);
        assertNotNull(Screens.text(rows, "周记批发"));
        assertNotNull(Screens.text(rows, "浙江省杭州市"));
        assertNotNull(Screens.text(rows, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

        // the merchant's audit screen for it (its pending row's 审核) shows the area picked, with its province
        Agents.waitShown(auditScreen(saved.getIntValue("agentId")), "姓名：郑普通", "代理地区：浙江省  杭州市", "好味道招商");

        // the verifier it names lists it among the agents developed; its detail shows the city picked
        Agents.waitShown(verifiersScreen("郑记小店"), "郑普通", "好味道招商", "杭州市");
    }

    /** Submitting with no area picked asks for one. */
    @Test
    public void submitWithNoAreaAsksForOne() throws Exception {
        HomeLogin.login("20003", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyAgentActivity.class).putExtra(SupplyAgentActivity.EXTRA_AGENT_ID, "801");
        Activity a = Robolectric.buildActivity(SupplyAgentActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.edit_et_name)).setText("郑普通");
        ((EditText) a.findViewById(R.id.edit_phone)).setText("13900000003");
        ((EditText) a.findViewById(R.id.edit_detail_address)).setText("解放路8号");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** The merchant's (20001) audit screen of a pending agent, as its 待审核 row's 审核 opens it. */
    private static Activity auditScreen(int agentId) throws Exception {
        HomeLogin.login("20001", "123456");
        Intent audit = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentDetailActivity.class).putExtra("agentId", agentId).putExtra("status", 0);
        return Robolectric.buildActivity(MyDownstreamAgentDetailActivity.class, audit).setup().get();
    }

    /** 认证员 20002's screen of the agent of this shop, as his 我的品牌商代理 row opens it. */
    private static Activity verifiersScreen(String shopName) throws Exception {
        HomeLogin.login("20002", "123456");
        Activity dev = Robolectric.buildActivity(DevelopMyAgentActivity.class).setup().get();
        Agents.waitShown(dev, shopName);
        Agents.row(dev.getWindow().getDecorView(), shopName, true);
        return Robolectric.buildActivity(MyDevelopMessageActivity.class, Chan.next()).setup().get();
    }

    /** A pending applicant is told whether the demand recruits there: 宁波 is in 801's 浙江省 with no agent yet; 803 recruits in 上海市 only. */
    @Test
    public void pendingApplicantIsToldWhetherItsAreaRecruits() throws Exception {
        HomeLogin.login("20003", "123456");
        Agents.waitShown(Agents.applyAgent("801", 330200, "宁波市"), "您的代理申请提交成功，请等待平台商城审核！");
        Agents.waitShown(Agents.applyAgent("803", 330100, "杭州市"), "您所在的区域暂不属于商城的招商范围，请耐心等待商城审核，是否给予代理权！");
    }

    /** The 认证员 an application names follows the agent: both detail screens name him, and his screen of it opens 跟进记录. */
    @Test
    public void namedVerifierFollowsTheAgent() throws Exception {
        HomeLogin.login("20003", "123456");
        Agents.waitShown(Agents.applyAgent("801", 330200, "宁波市", "20002"), "认证员：吴记", "联系电话：13900000002");
        JSONArray agents = shop.server.records("downstream_agent");
        Agents.waitShown(auditScreen(agents.getJSONObject(agents.size() - 1).getIntValue("agentId")), "认证员：吴记（20002）");
        assertEquals(View.VISIBLE, verifiersScreen("郑记小店").findViewById(R.id.btn_save).getVisibility());
    }

    /** Each agent applied through the app keeps its own 跟进记录: the one its 认证员 saves on 郑记小店 shows in the merchant's 跟进日志 of it, not on 钱记批发. */
    @Test
    public void followUpRecordsStayWithTheirAgent() throws Exception {
        HomeLogin.login("20003", "123456");
        int agentId = Agents.applyAgent("801", 330200, "宁波市", "20002").getIntent().getIntExtra("agentId", 0);
        HomeLogin.login("20004", "123456");
        Agents.applyAgent("801", 330100, "杭州市", "20002");
        Activity first = verifiersScreen("郑记小店");
        ((EditText) first.findViewById(R.id.develop_message_edittextrecord)).setText("已上门拜访");
        first.findViewById(R.id.btn_save).performClick();
        ShopServer.waitFor(first::isFinishing);
        final ListView other = (ListView) verifiersScreen("钱记批发").findViewById(R.id.follow_up_record);
        ShopServer.waitFor(() -> other.getAdapter() != null);
        assertNull(Agents.row(other, "已上门拜访", false));
        final ListView logs = (ListView) auditScreen(agentId).findViewById(R.id.listView_fllow_log);
        ShopServer.waitFor(() -> Agents.row(logs, "已上门拜访", false) != null);
    }

    /** My landing-store join applications: each shows its merchant and demand; the merchant's name opens its shop. */
    @Test
    public void storeApplicationsOpenTheMerchantsShop() throws Exception {
        HomeLogin.login("20003", "123456");
        Activity a = Robolectric.buildActivity(MyApplyForStoreListActivity.class).setup().get();
        Agents.waitShown(a, "周记批发", "好味道招商", "500.0");
        assertFalse(Chan.text(a).contains("别人的申请"));
        Screens.text(a.getWindow().getDecorView(), "周记批发").performClick();
        Intent store = Chan.next();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("20001", store.getStringExtra("extra_weino"));
    }

    /** My agent applications: none yet shows the code's hint and a link to the cloud goods; with one, the status tabs show. */
    @Test
    public void agentApplicationsEmptyHintOrTabs() throws Exception {
        HomeLogin.login("20005", "123456");
        final Activity none = Robolectric.buildActivity(MyApplyForAgentListActivity.class).setup().get();
        Agents.waitShown(none, "您还没有提交过代理申请，", "去申请成为代理；");
        assertEquals(View.GONE, none.findViewById(android.R.id.tabhost).getVisibility());
        none.findViewById(R.id.tv_empty_link).performClick();
        Intent goods = Chan.next();
        assertEquals(HomePageCloudGoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(2, goods.getIntExtra("type_select", 0));

        HomeLogin.login("20004", "123456");
        final Activity some = Robolectric.buildActivity(MyApplyForAgentListActivity.class).setup().get();
        ShopServer.waitFor(() -> some.findViewById(android.R.id.tabhost).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, some.findViewById(R.id.ll_empty).getVisibility());
    }
}
