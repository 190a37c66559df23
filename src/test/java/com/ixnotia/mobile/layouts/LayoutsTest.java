package com.ixnotia.mobile.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.ui.VerifiedActivity;
import com.ixnotia.mobile.ui.VerifiedGuideActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryApplySuccessActivity;
import com.ixnotia.mobile.ui.productmanage.ProductCastellanListFragment;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens whose layouts must hold what their code reads, with words on what can be tapped. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/layouts/data.json");

    @Test
    public void verifiedGuideExplainsAndGoesOnToTheForm() throws Exception {
        Intent intent = new Intent().putExtra(VerifiedGuideActivity.EXTRA_VERIFIED, VerifiedGuideActivity.STATE_GUIDE);
        Activity guide = Robolectric.buildActivity(VerifiedGuideActivity.class, intent).setup().get();
        assertTrue(((TextView) guide.findViewById(R.id.verified_item)).getText().toString().contains("身份证"));
        View goOn = shown(guide, R.id.enter_verified, "开始认证");
        goOn.performClick();
        assertEquals(VerifiedActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void castellanListDrawsARowWithItsPrices() throws Exception {
        Seller.login("13900000002", "222222");
        ProductManageActivity activity = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        View list = Seller.fragment(activity, ProductCastellanListFragment.class, 0).getView();
        View row = Seller.rowOf(Seller.waitShown(list, "羊绒披肩"));
        assertEquals("￥150.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("￥220.00", ((TextView) row.findViewById(R.id.tv_detail_agent_price)).getText().toString());
        assertEquals("编辑", ((TextView) row.findViewById(R.id.tv_edit)).getText().toString());
    }

    @Test
    public void settingsRowsAndLogoutShowTheirWords() throws Exception {
        Seller.login("13900000001", "111111");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        shown(settings, R.id.tableRow4, "清除缓存");
        shown(settings, R.id.tableRow5, "检查更新");
        shown(settings, R.id.tableRow6, "意见反馈");
        shown(settings, R.id.tableRow8, "关于我们");
        shown(settings, R.id.btn1, "退出登录");
        shown(settings, R.id.cb_push_flag, "接收推送消息");
    }

    @Test
    public void factoryPlansShowTheirPrices() throws Exception {
        Activity plans = Robolectric.buildActivity(FactoryApplySuccessActivity.class).setup().visible().get();
        shown(plans, R.id.ll_one, "2000（1年）");
        shown(plans, R.id.ll_three, "3600（3年）");
    }

    /** The view is laid out visible with some height, and it or a child shows text containing word. */
    private static View shown(Activity screen, int id, String word) throws Exception {
        View view = screen.findViewById(id);
        Seller.waitFor(() -> view.getHeight() > 0);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(word + " not on " + Seller.texts(view), textOf(view).contains(word));
        return view;
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(textOf(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }
}
