package com.ixnotia.mobile.roles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.flow.ExamineVerifierActivity;
import com.ixnotia.mobile.ui.flow.MySubstituteApplicationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A reviewer's 我的代申请 (MySubstituteApplicationActivity, as MineFragment's CLICK_INSTEAD opens it for a 批发认证员). */
@RunWith(RobolectricTestRunner.class)
public class SubstituteListTest {
    @Rule
    public ShopServer shop = new ShopServer(Roles.DATA);

    /** 全部 lists his own applications, not another reviewer's; 待付款 lists none, as his one awaits no payment, and says so. */
    @Test
    public void reviewerSeesHisOwnApplicationsByState() throws Exception {
        HomeLogin.login("30002", "123456");
        final FragmentActivity a = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
        ShopServer.waitFor(() -> Chan.text(a).contains("钱塘茶庄\n钱老板\n打回"));
        assertFalse(Chan.text(a).contains("别家干货"));

        Screens.text(a.getWindow().getDecorView(), "我的代申请-全部").performClick();
        ListView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        states.performItemClick(null, 4, 4); // 待付款
        ShopServer.waitFor(() -> {
            List<Fragment> lists = a.getSupportFragmentManager().getFragments();
            return lists.size() == 2 && lists.get(1).getView().findViewById(R.id.listView).getVisibility() == View.GONE;
        });
        assertFalse(Chan.text(a).contains("钱塘茶庄"));
        assertTrue(Chan.text(a).contains("暂无申请"));
    }

    /** While 我的代申请 and 服务点审核 load, 暂无申请 is not shown; their rows come after. */
    @Test
    public void listsSayNoWordWhileTheyLoad() throws Exception {
        HomeLogin.login("30002", "123456");
        FragmentActivity substitutes;
        Activity examine;
        synchronized (shop.server) { // the stand-in answers once this lets go
            substitutes = Robolectric.buildActivity(MySubstituteApplicationActivity.class).setup().get();
            examine = Robolectric.buildActivity(ExamineVerifierActivity.class).setup().get();
            assertFalse(Chan.text(substitutes).contains("暂无申请"));
            assertFalse(Chan.text(examine).contains("暂无申请"));
        }
        ShopServer.waitFor(() -> Chan.text(substitutes).contains("钱塘茶庄") && Chan.text(examine).contains("刘记茶行"));
    }
}
