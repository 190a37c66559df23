/*
 * Tests the brand agent screens against the channel data file. The apply tests log in with
 * Chan.login, open ApplyAgentActivity for brand 501, fill the form, press commit and read what the
 * server stored under "agent_apply". The form refuses an empty name before it checks the phone,
 * and it asks for the agent level once name and phone are filled. The last test checks that the
 * two brand screens list only the logged-in user's brand shops.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.brandagent.ApplyAgentActivity;
import com.ixnotia.mobile.ui.brandagent.MyBrandActivity;
import com.ixnotia.mobile.ui.brandagent.MyBrandAgentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Apply to be a brand agent (scheme /applyagent?agentbrandid= gives ApplyAgentActivity.EXTRA_ID). */
@RunWith(RobolectricTestRunner.class)
public class BrandAgentApplyTest {
    /**
     * JUnit builds a new test instance, and with it this rule, for every test method, so each test
     * starts from the data file's records.
     */
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    @Test
    public void pickLevelAndSubmitApplication() throws Exception {
        Chan.login("20003", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyAgentActivity.class).putExtra(ApplyAgentActivity.EXTRA_ID, 501);
        // visible() attaches the window so views are laid out; the later getLeft/getRight
        // comparison needs real positions.
        final Activity a = Robolectric.buildActivity(ApplyAgentActivity.class, intent).setup().visible().get();
        // Waits until the brand's name for id 501 has come back from the server into tv_agent
        // before the form is touched.
        ShopServer.waitFor(() -> "好味道".equals(((TextView) a.findViewById(R.id.tv_agent)).getText().toString()));

        ((EditText) a.findViewById(R.id.et_name)).setText("郑先生");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13512345678");
        ((EditText) a.findViewById(R.id.et_qq)).setText("12345");
        a.findViewById(R.id.btn_commit).performClick();
        // Name, phone and QQ are filled but no level is chosen, so commit stops at a toast and
        // sends nothing.
        assertEquals("请选择代理级别", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ll_agent_lv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView levels = (ListView) dialog.findViewById(R.id.lv_list);
        assertEquals(2, levels.getAdapter().getCount());
        // The stored level is not the row index: picking row 1 fills 市级代理 with its description
        // 负责一市, and the saved record later holds level "3".
        levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
        assertEquals("市级代理", ((TextView) a.findViewById(R.id.et_agent_lv)).getText().toString());
        // the picked level reads beside its label, not over it
        View label = ((ViewGroup) a.findViewById(R.id.ll_agent_lv)).getChildAt(0);
        assertEquals("选择代理级别", ((TextView) label).getText().toString());
        // The value field's text starts (left edge plus left padding) to the right of the label's
        // right edge, so the two do not overlap.
        assertTrue(a.findViewById(R.id.et_agent_lv).getLeft() + a.findViewById(R.id.et_agent_lv).getPaddingLeft() > label.getRight());
        assertEquals("负责一市", ((EditText) a.findViewById(R.id.et_agent_message)).getText().toString());

        a.findViewById(R.id.btn_commit).performClick();
        // Exactly one record appears. The int extra 501 is stored as brandId "501", and weiId
        // comes from the logged-in user 20003, not from the form.
        ShopServer.waitFor(() -> shop.server.records("agent_apply").size() == 1);
        JSONObject saved = shop.server.records("agent_apply").getJSONObject(0);
        assertEquals("501", saved.getString("brandId"));
        assertEquals("3", saved.getString("level"));
        assertEquals("郑先生", saved.getString("name"));
        assertEquals(20003, saved.getIntValue("weiId"));
        final Intent[] web = new Intent[1];
        // The WebExActivity is started only after the server answers, so the started-activity
        // queue is polled until an intent appears.
        ShopServer.waitFor(() -> (web[0] = Chan.next()) != null);
        assertEquals(WebExActivity.class.getName(), web[0].getComponent().getClassName());
    }

    @Test
    public void formChecksNameAndPhone() throws Exception {
        Chan.login("20003", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyAgentActivity.class).putExtra(ApplyAgentActivity.EXTRA_ID, 501);
        Activity a = Robolectric.buildActivity(ApplyAgentActivity.class, intent).setup().get();
        // On an empty form the name is checked first.
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_name)).setText("郑先生");
        ((EditText) a.findViewById(R.id.et_phone)).setText("123");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals(a.getString(R.string.txt_please_input_correct_phone_number), ShadowToast.getTextOfLatestToast());
        // Neither refused commit reached the server.
        assertEquals(0, shop.server.records("agent_apply").size());
    }

    /** Mine's agent entry and my brands list the brand shops of this user only. */
    @Test
    public void myBrandsListTheirBrandShops() throws Exception {
        Chan.login("20001", "123456");
        // Scope 1 with user 20001: the shown text must include this user's brand 蜀香 and not 别家品牌,
        // on both the tab screen and MyBrandActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBrandAgentActivity.class).putExtra(MyBrandAgentActivity.EXTRA_SCOPE, 1);
        final Activity tabs = Robolectric.buildActivity(MyBrandAgentActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> Chan.text(tabs).contains("蜀香"));
        assertFalse(Chan.text(tabs).contains("别家品牌"));
        final Activity mine = Robolectric.buildActivity(MyBrandActivity.class).setup().get();
        ShopServer.waitFor(() -> Chan.text(mine).contains("蜀香") && Chan.text(mine).contains("代理商"));
        assertFalse(Chan.text(mine).contains("别家品牌"));
    }
}
