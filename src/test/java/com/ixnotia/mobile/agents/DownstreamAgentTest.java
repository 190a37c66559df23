/*
 * Robolectric tests of the downstream agent and store screens, run against a ShopServer seeded
 * from Agents.DATA. Each test logs in, starts an activity from an explicit intent, and drives it
 * through clicks, confirm dialogs and simulated finger touches. It then polls with
 * ShopServer.waitFor until the asynchronous work shows up in the UI or in the server's record
 * tables. Those tables are "downstream_agent", "downstream_store", "follow_record" and
 * "reward_order", and the tests read their rows by index. Some tests chain screens by feeding one
 * activity's result code and intent back into the activity that opened it through receiveResult.
 */
package com.ixnotia.mobile.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentAuditResultActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentListActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamStoreListActivity;
import com.ixnotia.mobile.ui.channelManagement.fragment.DownstreamAgentListFragment;
import com.ixnotia.mobile.ui.channelManagement.fragment.DownstreamStoreListFragment;
import com.ixnotia.mobile.ui.flow.SupplierGoVerifierActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Downstream agents (NewGuestFragment ll_my_agent and the /agentmanager link open the list with type 0). */
@RunWith(RobolectricTestRunner.class)
public class DownstreamAgentTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own ShopServer
     * built from the same seed data. Changes that one test makes to the record tables are read
     * back within that test only.
     */
    @Rule
    public ShopServer shop = new ShopServer(Agents.DATA);

    /**
     * Finds the list fragment whose "status" argument matches and returns its root view. Returns
     * null when no fragment has that status, so callers that dereference the result fail with a
     * NullPointerException if that tab was never created.
     */
    private static View tab(FragmentActivity a, int status) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownstreamAgentListFragment && f.getArguments().getInt("status") == status) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void cancelAnApprovedAgentWithAReason() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentListActivity.class).putExtra(MyDownstreamAgentListActivity.EXTRA_TYPE, 0);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentListActivity.class, intent).setup().get();
        Agents.waitShown(a, "您有1笔悬赏费未支付，请及时支付，以免影响您的正常业务", "宁波代理商", "杭州代理商", "支付悬赏");
        assertFalse(Chan.text(a).contains("别家代理商"));

        // Status 1 is the tab the test treats as passed agents; its rows sit after any header
        // views in the ListView.
        final ListView passed = (ListView) tab(a, 1).findViewById(android.R.id.list);
        // getChildAt(getHeaderViewsCount()) is the first data row; its ll_button2 opens the reason
        // dialog that getLatestAlertDialog picks up next.
        passed.getChildAt(passed.getHeaderViewsCount()).findViewById(R.id.ll_button2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input_new_comments)).setText("区域调整");
        dialog.findViewById(R.id.tv_sure).performClick();
        // The cancel request is asynchronous, so the test polls until agent record 0's status
        // reads "2" before checking the reason.
        ShopServer.waitFor(() -> "2".equals(shop.server.records("downstream_agent").getJSONObject(0).getString("status")));
        JSONObject agent = shop.server.records("downstream_agent").getJSONObject(0);
        assertEquals("区域调整", agent.getString("remarks"));
        // the passed tab reloads without it (the refresh broadcast after a successful update)
        ShopServer.waitFor(() -> passed.getAdapter().getCount() == passed.getHeaderViewsCount());
        // After the reload leaves only the header rows, the passed tab shows its empty-state text.
        assertEquals("暂无数据", ((TextView) tab(a, 1).findViewById(R.id.emptyTextView1)).getText().toString());
    }

    /**
     * Like tab, but matches store fragments by their "type" argument and returns the fragment's
     * ListView. Returns null when no fragment has that type.
     */
    private static ListView storeTab(FragmentActivity a, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownstreamStoreListFragment && f.getArguments().getInt("type") == type) {
                return (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        return null;
    }

    /** NewGuestFragment ll_my_store: cancelling a reviewed landing store with a reason moves it to the cancelled tab. */
    @Test
    public void cancelALandingStoreWithAReason() throws Exception {
        HomeLogin.login("20001", "123456");
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamStoreListActivity.class).setup().get();
        Agents.waitShown(a, "城北落地店", "姓名：孙店长", "上级：杭州代理商", "支付悬赏", "取消落地店", "城南落地店", "恢复");
        final ListView reviewed = storeTab(a, 1);
        final ListView cancelled = storeTab(a, 2);
        // Cancels the first data row of the type 1 list, which the test calls reviewed.
        reviewed.getChildAt(reviewed.getHeaderViewsCount()).findViewById(R.id.ll_button2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input_new_comments)).setText("店主转让");
        dialog.findViewById(R.id.tv_sure).performClick();
        // Done once the type 2 list holds exactly two data rows beyond its headers: the row it
        // already showed plus the one just cancelled.
        ShopServer.waitFor(() -> cancelled.getAdapter().getCount() == cancelled.getHeaderViewsCount() + 2);
        // Store record 0 is the one cancelled; its status becomes "2" and the typed reason is
        // stored as cancelReason.
        JSONObject store = shop.server.records("downstream_store").getJSONObject(0);
        assertEquals("2", store.getString("status"));
        assertEquals("店主转让", store.getString("cancelReason"));
    }

    /** The pending tab's "审核" opens the agent's audit screen (agentId, status 0); not passing it needs a reason. */
    @Test
    public void rejectAPendingAgentWithAReason() throws Exception {
        HomeLogin.login("20001", "123456");
        // Builds the same extras the pending tab's 审核 would pass: agent 702 with status 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentDetailActivity.class).putExtra("agentId", 702).putExtra("status", 0);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentDetailActivity.class, intent).setup().get();
        // its areas are stored as the verifier's nested objects; the merchant's detail reads them as province and cities
        Agents.waitShown(a, "姓名：赵代理", "联系电话：13811110002", "代理地区：浙江省  宁波市");
        a.findViewById(R.id.btn_not_pass).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input_new_comments)).setText("资料不全");
        dialog.findViewById(R.id.tv_sure).performClick();
        // The screen finishing marks the end of the reject round trip, so the record checks after
        // this point see the update.
        ShopServer.waitFor(a::isFinishing);
        // The tests read agent 702's record at index 1 of "downstream_agent".
        JSONObject agent = shop.server.records("downstream_agent").getJSONObject(1);
        assertEquals("2", agent.getString("status"));
        assertEquals("资料不全", agent.getString("remarks"));
        // A rejection closes the screen with RESULT_CANCELED, unlike a pass, which returns
        // RESULT_OK.
        assertEquals(android.app.Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
    }

    /** At 720x1280 an agent with 10 跟进记录, opened by 待审核's 审核: the records scroll above 通过, which a finger reaches, and the pass shows 审核通过 naming him. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anAgentWithTenFollowUpRecordsIsPassedByFinger() throws Exception {
        // Adds nine records (i = 2..10) for agent 702. Together with its one seeded record that
        // makes the 10 the waitFor below expects. The keys are spelled as the server data uses
        // them.
        for (int i = 2; i <= 10; i++) {
            shop.server.records("follow_record").add(JSONObject.parseObject("{\"agentId\":702,\"remaks\":\"第" + i + "次跟进\",\"createTime\":\"2026-11-04 09:00\"}"));
        }
        ShopServer.logIn("13900000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentListActivity.class).putExtra(MyDownstreamAgentListActivity.EXTRA_TYPE, 0);
        // visible() attaches the window so views get real sizes and positions, which the finger
        // touch below needs.
        final FragmentActivity list = Robolectric.buildActivity(MyDownstreamAgentListActivity.class, intent).setup().visible().get();
        Agents.waitShown(list, "宁波代理商");
        // Tab status 0 is the pending list; ll_button1 on the matching row opens the audit screen,
        // and awaitStart captures that intent.
        Agents.row(tab(list, 0), "宁波代理商", false).findViewById(R.id.ll_button1).performClick();
        Intent open = ShopServer.awaitStart(MyDownstreamAgentDetailActivity.class);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentDetailActivity.class, open).setup().visible().get();
        final ListView logs = (ListView) a.findViewById(R.id.listView_fllow_log);
        ShopServer.waitFor(() -> logs.getAdapter().getCount() == 10);
        View pass = a.findViewById(R.id.btn_pass);
        // Scrolls 通过 into view below the ten records. Then a touch at its centre goes through the
        // root view, so the tap only lands if nothing covers the button there.
        Screens.scrollOnScreen(pass);
        Rect at = ShopViews.box(pass);
        ShopViews.fingerAt(pass.getRootView(), at.centerX(), at.centerY());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
        ShopServer.waitFor(a::isFinishing);
        // Hands the detail screen's result back to the list, which answers by starting the audit
        // result screen that awaitStart waits for.
        Shadows.shadowOf(list).receiveResult(open, Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
        Intent result = ShopServer.awaitStart(MyDownstreamAgentAuditResultActivity.class);
        Agents.waitShown(Robolectric.buildActivity(MyDownstreamAgentAuditResultActivity.class, result).setup().get(), "审核通过", "宁波代理商");
    }

    /** 通过 (confirmed): the agent is approved with its reward unpaid, the screen closes with its id, and the unpaid hint counts it. */
    @Test
    public void passAPendingAgentCountsItsUnpaidReward() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentDetailActivity.class).putExtra("agentId", 702).putExtra("status", 0);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentDetailActivity.class, intent).setup().get();
        Agents.waitShown(a, "姓名：赵代理");
        a.findViewById(R.id.btn_pass).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
        ShopServer.waitFor(a::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        // The result intent carries the approved agent's id back to the list screen.
        assertEquals(702, Shadows.shadowOf(a).getResultIntent().getIntExtra("agentId", 0));
        JSONObject agent = shop.server.records("downstream_agent").getJSONObject(1);
        assertEquals("1", agent.getString("status"));
        // isPayReward "0" means approval leaves the reward unpaid. That raises the unpaid-reward
        // hint from the seeded 1 (asserted in the cancel test) to 2 on a freshly built list.
        assertEquals("0", agent.getString("isPayReward"));
        Intent list = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentListActivity.class).putExtra(MyDownstreamAgentListActivity.EXTRA_TYPE, 0);
        Agents.waitShown(Robolectric.buildActivity(MyDownstreamAgentListActivity.class, list).setup().get(), "您有2笔悬赏费未支付，请及时支付，以免影响您的正常业务");
    }

    /** The passed tab's "支付悬赏" (extra_type pay_reward): the return from the pay screen marks it paid and closes with result 2. */
    @Test
    public void payAnAgentsReward() throws Exception {
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentAuditResultActivity.class)
                .putExtra("extra_type", "pay_reward").putExtra("agentId", 701);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentAuditResultActivity.class, intent).setup().get();
        // The pay button becomes visible only after the screen's data loads, so clicking earlier
        // could hit a hidden view.
        ShopServer.waitFor(() -> a.findViewById(R.id.btn_pay_reward).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_pay_reward).performClick();
        // A one-element array lets the lambda store the first non-null intent Chan.next() returns,
        // since a lambda cannot assign to a local variable.
        final Intent[] pay = new Intent[1];
        ShopServer.waitFor(() -> (pay[0] = Chan.next()) != null);
        JSONObject order = shop.server.records("reward_order").getJSONObject(0);
        // The order's ids field is a JSON array of agent ids as strings, here only 701.
        assertEquals("[\"701\"]", order.getString("ids"));
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        // The pay screen is tied to the server order through order_code, which must equal the
        // stored orderId.
        assertEquals(order.getString("orderId"), pay[0].getStringExtra("order_code"));

        // Simulates the pay screen returning RESULT_OK; the audit screen then finishes at once
        // with result code 2.
        Shadows.shadowOf(a).receiveResult(pay[0], android.app.Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(2, Shadows.shadowOf(a).getResultCode());
    }

    /** A new agent's reward is its demand's (801: 60): once passed, the result screen shows it and 付款 makes an order of that amount. */
    @Test
    public void aNewAgentsRewardIsItsDemands() throws Exception {
        HomeLogin.login("20003", "123456");
        // A different user applies as an agent for demand 801, which creates the new agent record.
        Agents.applyAgent("801", 330200, "宁波市");
        // The new application's record is read at index 4 of "downstream_agent", after the records
        // before it.
        int id = shop.server.records("downstream_agent").getJSONObject(4).getIntValue("agentId");
        HomeLogin.login("20001", "123456");
        Intent audit = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentDetailActivity.class).putExtra("agentId", id).putExtra("status", 0);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentDetailActivity.class, audit).setup().get();
        Agents.waitShown(a, "姓名：郑普通");
        a.findViewById(R.id.btn_pass).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
        ShopServer.waitFor(a::isFinishing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentAuditResultActivity.class)
                .putExtra("extra_type", "audit_success").putExtra("agentId", id);
        final FragmentActivity result = Robolectric.buildActivity(MyDownstreamAgentAuditResultActivity.class, intent).setup().get();
        // The reward shows as "￥60.0，", the demand's 60 printed as a decimal, while the order
        // below stores the amount as "60".
        Agents.waitShown(result, "郑记小店", "￥60.0，");
        result.findViewById(R.id.btn_pay_reward).performClick();
        assertEquals(PayActivity.class.getName(), Chan.awaitNext().getComponent().getClassName());
        assertEquals("60", shop.server.records("reward_order").getJSONObject(0).getString("amount"));
    }

    /** A follow-up record its verifier (20002) saves on the agent (我的品牌商代理 → 保存) shows in the merchant's 跟进日志 of that agent. */
    @Test
    public void theVerifiersFollowUpRecordShowsInTheAuditDetail() throws Exception {
        // openMyAgent logs in as the verifier and returns the detail intent for agent 702, so the
        // saved record belongs to that agent.
        final android.app.Activity dev = Robolectric.buildActivity(MyDevelopMessageActivity.class, DevelopedShopTest.openMyAgent()).setup().get();
        ((EditText) dev.findViewById(R.id.develop_message_edittextrecord)).setText("已上门拜访");
        dev.findViewById(R.id.btn_save).performClick();
        ShopServer.waitFor(dev::isFinishing);
        // Switches to the merchant account before opening agent 702's audit screen, whose
        // follow-up log must now include the verifier's record.
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentDetailActivity.class).putExtra("agentId", 702).putExtra("status", 0);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentDetailActivity.class, intent).setup().get();
        final ListView logs = (ListView) a.findViewById(R.id.listView_fllow_log);
        ShopServer.waitFor(() -> Agents.row(logs, "已上门拜访", false) != null);
    }

    /** The agent's 认证员 (its developer 20002) is the one who applied as such (服务点申请): the result screen names him by his shop. */
    @Test
    public void theAgentsVerifierIsNamedFromHisApplication() throws Exception {
        HomeLogin.login("20002", "123456");
        // The verifier submits the application from SupplierGoVerifierActivity; awaiting the next
        // started activity waits for that request to finish.
        Robolectric.buildActivity(SupplierGoVerifierActivity.class).setup().get().findViewById(R.id.btn_go_verifier).performClick();
        Chan.awaitNext();
        HomeLogin.login("20001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDownstreamAgentAuditResultActivity.class)
                .putExtra("extra_type", "audit_success").putExtra("agentId", 701);
        final FragmentActivity a = Robolectric.buildActivity(MyDownstreamAgentAuditResultActivity.class, intent).setup().get();
        // Polls until the verifier name field shows the shop name from that application.
        ShopServer.waitFor(() -> "吴记".equals(((TextView) a.findViewById(R.id.tv_verifier_name)).getText().toString()));
    }
}
