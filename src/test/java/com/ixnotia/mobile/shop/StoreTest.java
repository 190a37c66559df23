/*
 * Robolectric tests of the shop screens against a ShopServer rule loaded from a JSON data file.
 * Most tests log in as a numbered user or clear the login user, open StoreActivity with a wei
 * number in EXTRA_WEI_NO, and wait for texts or view states that show the shop has loaded. Actions
 * are then clicked and checked either in the server's collections, such as attention, or in the
 * intent the click started. Two tests first change data through other screens, the shop settings
 * and the category manager, and then check that StoreActivity shows it.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.DeviceTabHost;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.StoreCategoryActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationChangeActivity;
import com.ixnotia.mobile.ui.productmanage.ProductCategorySortActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.ui.store.StoreSearchActivity;
import com.ixnotia.mobile.ui.store.StoreSearchResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Visit a shop (StoreActivity with the wei number its callers pass), follow it, search inside it. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts from its own ShopServer
     * built from the data file.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void visitShopShowsItsNameAndFollows() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra(StoreActivity.EXTRA_WEI_NO, "10002");
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The title becomes the shop's name once shop 10002 has loaded.
        ShopServer.waitFor(() -> "李四百货".contentEquals(activity.getTitle()));
        ShopServer.waitFor(() -> activity.findViewById(R.id.tv_store_attention_bottom) != null);
        activity.findViewById(R.id.tv_store_attention_bottom).performClick();
        // Exactly one follow record must appear before its fields are read.
        ShopServer.waitFor(() -> shop.server.records("attention").size() == 1);
        assertEquals("10002", shop.server.records("attention").getJSONObject(0).getString("sup_id"));
        // the shop info reloads and tells the shop is followed now
        ShopServer.waitFor(() -> "已关注".contentEquals(((TextView) activity.findViewById(R.id.tv_store_attention_bottom)).getText()));
    }

    /** A follow is the follower's own: another user still sees 关注 on that shop and follows it himself. */
    @Test
    public void anotherUserSeesHisOwnFollowState() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra(StoreActivity.EXTRA_WEI_NO, "10002");
        StoreActivity first = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // the shop info has come (its business line shows) before 关注 is tapped
        ShopServer.waitFor(() -> first.findViewById(R.id.shopSignature) != null
                && "日用百货".contentEquals(((TextView) first.findViewById(R.id.shopSignature)).getText()));
        // The click comes only after the wait above, once the shop info has loaded.
        first.findViewById(R.id.tv_store_attention_bottom).performClick();
        ShopServer.waitFor(() -> "已关注".contentEquals(((TextView) first.findViewById(R.id.tv_store_attention_bottom)).getText()));
        // Logging in as another user and reusing the same intent opens the same shop for that
        // user.
        ShopLogin.login("13800000004", "123456");
        StoreActivity other = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> other.findViewById(R.id.shopSignature) != null
                && "日用百货".contentEquals(((TextView) other.findViewById(R.id.shopSignature)).getText()));
        // The first user's follow must not show here; this user still sees the plain 关注.
        assertEquals("关注", ((TextView) other.findViewById(R.id.tv_store_attention_bottom)).getText().toString());
        other.findViewById(R.id.tv_store_attention_bottom).performClick();
        // The second follow is a separate record, so the collection holds two, the new one at
        // index 1.
        ShopServer.waitFor(() -> shop.server.records("attention").size() == 2);
        assertEquals("10002", shop.server.records("attention").getJSONObject(1).getString("sup_id"));
        assertEquals("10004", shop.server.records("attention").getJSONObject(1).getString("followerId"));
    }

    /** The shop's name and 主营 saved in 小店设置 are what 我的店铺 shows. */
    @Test
    public void myStoreShowsWhatItsSettingsSaved() throws Exception {
        ShopLogin.login("13800000001", "123456");
        MyInformationActivity settings = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        // Each pair holds the settings row to click and the text to save there, so both edits go
        // through the same change screen in turn.
        for (Object[] edit : new Object[][]{{R.id.rl_shop_name, "张三男装"}, {R.id.rl_major, "男装批发"}}) {
            settings.findViewById((Integer) edit[0]).performClick();
            // The change screen is built from the intent the row click started.
            MyInformationChangeActivity change = Robolectric.buildActivity(MyInformationChangeActivity.class, ShopServer.awaitStart(MyInformationChangeActivity.class)).setup().get();
            ShopServer.type(change, R.id.et_username, (String) edit[1]);
            change.findViewById(R.id.btn_change_save).performClick();
            // The next edit starts only after this screen finishes.
            ShopServer.waitFor(change::isFinishing);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra(StoreActivity.EXTRA_WEI_NO, "10001");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The signature view shows the saved 主营 after the prefix 主营：, while the name view shows
        // the saved name alone.
        ShopServer.waitFor(() -> "主营：男装批发".contentEquals(((TextView) store.findViewById(R.id.shopSignature)).getText()));
        assertEquals("张三男装", ((TextView) store.findViewById(R.id.shopName)).getText().toString());
    }

    /**
     * Runs with DeviceTabHost and its Spec as shadows.
     */
    @Test
    @Config(shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
    public void aSuppliersShopLeadsToItsSearch() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra(StoreActivity.EXTRA_WEI_NO, "10003");
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // a platform supplier's shop: its home tab holds the category page with the search bar
        ShopServer.waitFor(() -> activity.findViewById(R.id.ll_search) != null);
        // below the search bar: the sections, and the shop's categories from its records
        ShopServer.waitFor(() -> {
            ShopViews.layout(activity);
            // texts joins visible texts with newlines, so 零售区, 落地区 and 代理区 must be consecutive and
            // in this order.
            return ShopViews.texts(activity.getWindow().getDecorView()).contains("零售区\n落地区\n代理区");
        });
        // The category list must begin with 全部 followed directly by 绿茶.
        assertTrue(ShopViews.texts(activity.getWindow().getDecorView()).contains("全部\n绿茶\n"));
        activity.findViewById(R.id.ll_search).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreSearchActivity.class.getName(), next.getComponent().getClassName());
        // The weishop extra is JSON text whose userId must be the visited shop, 10003.
        assertEquals(10003, com.alibaba.fastjson.JSON.parseObject(next.getStringExtra("weishop")).getIntValue("userId"));
    }

    /** A shop whose 主营 is two characters long (服装) opens and shows it. */
    @Test
    public void aShopWithATwoCharacterLineShowsIt() throws Exception {
        ShopLogin.login("13800000004", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra(StoreActivity.EXTRA_WEI_NO, "10001");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // Unlike the settings test, the signature must read exactly 服装, with no 主营： prefix.
        ShopServer.waitFor(() -> store.findViewById(R.id.shopSignature) != null
                && "服装".contentEquals(((TextView) store.findViewById(R.id.shopSignature)).getText()));
    }

    /** A visitor who is not logged in taps 我要分销 on a shop and reaches that shop's distribution page. */
    @Test
    public void aLoggedOutVisitorTapsDistribute() throws Exception {
        // Clearing the login user makes this visit a logged-out one.
        AppContext.getInstance().setLoginUser(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra(StoreActivity.EXTRA_WEI_NO, "10002");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // Both bottom bars must be visible before the distribute button is clicked.
        ShopServer.waitFor(() -> store.findViewById(R.id.ll_others_bottom) != null
                && store.findViewById(R.id.ll_others_bottom).getVisibility() == View.VISIBLE
                && store.findViewById(R.id.ll_distribution_bottom).getVisibility() == View.VISIBLE);
        store.findViewById(R.id.tv_store_distribution_bottom).performClick();
        // The category screen must get the shop id 10002 as its data extra; 0 would mean the extra
        // is missing.
        assertEquals(10002, ShopServer.awaitStart(StoreCategoryActivity.class).getIntExtra("data", 0));
    }

    /** A 渠道商's shop shows a visitor, as its tabs, the categories its owner made in 管理分类. */
    @Test
    public void aChannelShopShowsItsCategoriesToAVisitor() throws Exception {
        ShopLogin.login("13800000005", "123456");
        ProductCategorySortActivity sort = Robolectric.buildActivity(ProductCategorySortActivity.class).setup().get();
        sort.findViewById(R.id.manager_new_class).performClick();
        // The form is the dialog fragment under the tag new_cateogry; its dialog's decor view
        // holds the name field and ok button.
        ShopServer.waitFor(() -> sort.getSupportFragmentManager().findFragmentByTag("new_cateogry") != null);
        View form = ((DialogFragment) sort.getSupportFragmentManager().findFragmentByTag("new_cateogry")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.et_category_name)).setText("红茶");
        form.findViewById(R.id.ok).performClick();
        ShopServer.waitFor(() -> ShopViews.withText(sort.findViewById(R.id.manager_classes), "红茶") != null);
        // The shop is then opened with no one logged in, as a visitor.
        AppContext.getInstance().setLoginUser(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra(StoreActivity.EXTRA_WEI_NO, "10005");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> ShopViews.withText(store.getWindow().getDecorView(), "红茶") != null);
    }

    @Test
    public void searchInsideTheShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreSearchActivity.class);
        intent.putExtra("weishop", "{\"userId\":10002}");
        StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class, intent).setup().get();
        View root = search.getWindow().getDecorView();
        // Tapping 搜索 with an empty field only shows a toast asking for a keyword.
        ShopViews.withText(root, "搜索").performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("保温");
        // Typing 保温 must list 不锈钢保温杯 and, as checked next, not 纯棉短袖T恤.
        ShopServer.waitFor(() -> {
            ShopViews.layout(search);
            return ShopViews.texts(root).contains("不锈钢保温杯");
        });
        assertFalse(ShopViews.texts(root).contains("纯棉短袖T恤"));
        // With a keyword entered, the same button starts the result screen.
        ShopViews.withText(root, "搜索").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreSearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("保温", next.getStringExtra("data"));
        // The weishop text is passed to the result screen unchanged.
        assertEquals("{\"userId\":10002}", next.getStringExtra("weishop"));
    }
}
