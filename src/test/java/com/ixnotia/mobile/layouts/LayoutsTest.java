/*
 * Checks, screen by screen under Robolectric, that layouts carry the views and words the code
 * reads, and that taps, drags and scrolls reach their targets. It runs against a ShopServer rule
 * loaded from the layouts data file, whose records tests add to or edit before logging in through
 * Seller.login. Many tests pin a 360dp by 640dp xhdpi device, a 720 by 1280 pixel window, so pixel
 * sums such as 720 / 3 can be asserted. Private helpers read text (textOf, shownTexts, blanks),
 * measure window tops (top), render views to bitmaps (picture, drawnWithWord), wait for words
 * (shown) and fake finger drags (drag).
 */
package com.ixnotia.mobile.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.mobile.callback.SchemeDispatcherActivity;
import com.ixnotia.mobile.model.InterfaceModel;
import com.ixnotia.mobile.testing.DeviceTabHost;
import com.ixnotia.mobile.ui.GuideActivity;
import com.ixnotia.mobile.ui.PlatformServiceChargeActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyRecommandMerchantNewActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentListActivity;
import com.ixnotia.mobile.ui.cloudproduct.CloudProductItemActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.ui.AreaOptActivity;
import com.ixnotia.mobile.ui.PaymentDetailsActivity;
import com.ixnotia.mobile.ui.channelManagement.SupplyAgentActivity;
import com.ixnotia.mobile.ui.flow.WholeSalePayActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryEnterActivity;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.TopUpActivity;
import com.ixnotia.mobile.ui.UpSupplyDownDistributionContactActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.V2FoundActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.WeiShopCompanyListActivity;
import com.ixnotia.mobile.ui.circle.SelectSharePageActivity;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.myinformation.FindPayPasswordActivity;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.rebate.SearchMyCustomerActivity;
import com.ixnotia.mobile.ui.circle.contacts.SharePageListFragment;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.RetailPurchaseActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.ui.VerifiedActivity;
import com.ixnotia.mobile.ui.VerifiedGuideActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryApplySuccessActivity;
import com.ixnotia.mobile.ui.productmanage.ProductCastellanListFragment;
import com.ixnotia.mobile.ui.productmanage.ProductCategorySortActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Screens whose layouts must hold what their code reads, with words on what can be tapped. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * JUnit builds this rule anew for each test instance. Tests edit shop.server.records before
     * logging in and building screens, so the screens fetch the edited data.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/layouts/data.json");

    @Test
    public void verifiedGuideExplainsAndGoesOnToTheForm() throws Exception {
        // STATE_GUIDE puts the guide in the state tested here. Its item text must mention 身份证
        // before 开始认证 leads on to the form.
        Intent intent = new Intent().putExtra(VerifiedGuideActivity.EXTRA_VERIFIED, VerifiedGuideActivity.STATE_GUIDE);
        Activity guide = Robolectric.buildActivity(VerifiedGuideActivity.class, intent).setup().get();
        assertTrue(((TextView) guide.findViewById(R.id.verified_item)).getText().toString().contains("身份证"));
        // shown first waits for the button to have a height, so the click below lands on a
        // laid-out view.
        View goOn = shown(guide, R.id.enter_verified, "开始认证");
        goOn.performClick();
        // The started intent is read from the application's shadow, because the click starts
        // VerifiedActivity through the guide.
        assertEquals(VerifiedActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** 我关注的店铺 (上游供货) at 720x1280: a search that matches a followed shop shows its row on screen, and a finger on the row's photo opens that shop's 店铺详情. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void followedShopsSearchShowsTheMatchingRow() throws Exception {
        // The contact record makes 20002 a higherup of 20001. The own-profile test pairs 20001
        // with the 13900000001 login, so the list below has a row to search for.
        shop.server.records("contact").add(JSON.parseObject("{\"ownerWeiId\":20001,\"cate\":\"higherup\",\"weiNo\":20002,\"namePrefix\":\"吴二城主店\",\"nameSort\":\"W\"}"));
        Seller.login("13900000001", "111111");
        Activity contacts = Robolectric.buildActivity(UpSupplyDownDistributionContactActivity.class,
                new Intent().putExtra("from", "higherup")).setup().visible().get();
        // Waiting for the full list first means the search text is typed only once the contacts it
        // filters have loaded.
        Seller.waitShown(contacts.findViewById(R.id.listView), "吴二城主店");
        ((EditText) contacts.findViewById(R.id.edit_search)).setText("吴二");
        // The match is sought in lv_search_result, a list apart from listView, and the row holding
        // the found text is taken through Seller.rowOf.
        View row = Seller.rowOf(Seller.waitShown(contacts.findViewById(R.id.lv_search_result), "吴二城主店"));
        Rect photo = ShopViews.box(Seller.onScreen(row.findViewById(R.id.iv_contact_photo)));
        // The tap is given in window coordinates from the photo's box, so it goes through the view
        // tree at the photo's drawn place rather than calling a listener directly.
        ShopViews.fingerAt(contacts.getWindow().getDecorView(), photo.centerX(), photo.centerY());
        assertEquals("20002", ShopServer.awaitStart(UserInfoPreviewActivity.class).getStringExtra("wei_id"));
    }

    /** At 720x1280 编辑 of a category with ten sub-categories keeps 确定 and 取消 on screen; its last sub-category, scrolled to, is renamed and saved by a finger on 确定. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void categoryEditWithTenSubCategoriesSaves() throws Exception {
        // Each child takes 200 plus the array's size before it is added, so the ids run 200 to
        // 209: 青瓷 is 200 and 颜色釉, the tenth, is 209.
        JSONArray children = new JSONArray();
        for (String name : "青瓷 白瓷 彩瓷 粗陶 紫砂 骨瓷 釉下彩 粉彩 斗彩 颜色釉".split(" ")) {
            children.add(new JSONObject().fluentPut("classId", 200 + children.size()).fluentPut("className", name));
        }
        // The parent 瓷器 has classId 100 and parentId 0 and nests the ten children under
        // childClass, all for shop 20003.
        shop.server.records("shop_categories").add(new JSONObject().fluentPut("classId", 100).fluentPut("parentId", 0)
                .fluentPut("shopWeiId", 20003).fluentPut("className", "瓷器").fluentPut("childClass", children));
        Seller.login("13900000003", "333333");
        ProductCategorySortActivity sort = Robolectric.buildActivity(ProductCategorySortActivity.class).setup().visible().get();
        // The 编辑 control is looked up inside the row that holds 瓷器, so the tap opens that
        // category's dialog and no other.
        Rect edit = ShopViews.box(Seller.rowOf(Seller.waitShown(sort.getWindow().getDecorView(), "瓷器")).findViewById(R.id.class_edit));
        ShopViews.fingerAt(sort.getWindow().getDecorView(), edit.centerX(), edit.centerY());
        // The dialog appears only after the tap is processed, so the wait is for a latest dialog
        // that exists and is showing before its views are read.
        Seller.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The returned view is not used; the call is there for the check Seller.onScreen makes on
        // 取消.
        Seller.onScreen(form.findViewById(R.id.cancle));
        RecyclerView rows = form.findViewById(R.id.recycler_view);
        // The loop stops as soon as 颜色釉 exists or the list can scroll no further, so a row that
        // never appears cannot keep it looping.
        while (Seller.findText(rows, "颜色釉") == null && rows.canScrollVertically(1)) {
            // Coordinates are in the list's own space: from its height minus 10 to 10 moves the
            // content up by almost a full list height per pass.
            drag(rows, rows.getHeight() - 10, 10);
        }
        ((EditText) Seller.waitShown(rows, "颜色釉")).setText("颜色釉瓷");
        Rect ok = ShopViews.box(Seller.onScreen(form.findViewById(R.id.ok)));
        ShopViews.fingerAt(form, ok.centerX(), ok.centerY());
        // Success is read from the server's stored records. The category list is serialised whole
        // and searched for the new name, so the save must have reached the server.
        Seller.waitFor(() -> JSON.toJSONString(shop.server.records("shop_categories")).contains("颜色釉瓷"));
    }

    /** 店铺详情 at 720x1280 (store → 店主资料) shows the shop's pictures between 主营 and the shop's own block, which stays on screen, and a finger on a picture opens the shop. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void shopDetailShowsItsPicturesThatOpenTheShop() throws Exception {
        // imgList holds two URLs, so the profile's grid below is expected to count two pictures.
        shop.server.records("user_infos").add(JSON.parseObject("{\"weiNo\":20001,\"shopName\":\"周一工厂店\",\"identityType\":3,\"shopMajor\":\"毛巾\","
                + "\"imgList\":[\"http://img.example.com/a.png\",\"http://img.example.com/b.png\"]}"));
        Seller.login("13900000002", "222222");
        Activity owner = profileOf(20001);
        GridView pictures = owner.findViewById(R.id.gridview);
        // The adapter count comes first; it says nothing yet about layout.
        Seller.waitFor(() -> pictures.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the cells out
        // getChildCount counts laid-out cells, so 2 here means the grid gave both pictures room.
        // The message prints the grid's height in pixels if not.
        assertEquals("pictures laid out in a grid " + pictures.getHeight() + " px tall", 2, pictures.getChildCount());
        // top compares window y values, so 主营 must sit above the grid on screen, not merely come
        // before it in the view tree.
        assertTrue(top(owner.findViewById(R.id.tv_shop_major)) < top(pictures));
        // The profile's own block is checked on screen before the grid's cell is tapped.
        Seller.onScreen(owner.findViewById(R.id.ll_user_info_pre));
        // The second cell is the one checked and tapped, so a cell past the first must also be on
        // screen and reachable.
        Rect second = ShopViews.box(Seller.onScreen(pictures.getChildAt(1)));
        ShopViews.fingerAt(owner.getWindow().getDecorView(), second.centerX(), second.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a grid's tap comes after its pressed state
        // The wait is for a StoreActivity start specifically, after the grid's delayed click has
        // run.
        Intent store = ShopServer.awaitStart(StoreActivity.class);
        // The shop is carried as a JSON string under weishop, whose userId must be the profile's
        // 20001.
        assertEquals(20001, JSON.parseObject(store.getStringExtra("weishop")).getIntValue("userId"));
    }

    @Test
    public void castellanListDrawsARowWithItsPrices() throws Exception {
        Seller.login("13900000002", "222222");
        ProductManageActivity activity = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        // The view of the manage screen's ProductCastellanListFragment at index 0 is the one
        // searched for the product row.
        View list = Seller.fragment(activity, ProductCastellanListFragment.class, 0).getView();
        View row = Seller.rowOf(Seller.waitShown(list, "羊绒披肩"));
        // Both prices must show the ￥ sign and two decimals, as ￥150.00 and ￥220.00, read from one
        // row so they cannot come from different products.
        assertEquals("￥150.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("￥220.00", ((TextView) row.findViewById(R.id.tv_detail_agent_price)).getText().toString());
        assertEquals("编辑", ((TextView) row.findViewById(R.id.tv_edit)).getText().toString());
    }

    @Test
    public void settingsRowsAndLogoutShowTheirWords() throws Exception {
        Seller.login("13900000001", "111111");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // Ids tableRow4 to tableRow8 skip tableRow7. Each id is paired with the word it must
        // carry, so a renamed, reordered or collapsed row fails here.
        shown(settings, R.id.tableRow4, "清除缓存");
        shown(settings, R.id.tableRow5, "检查更新");
        shown(settings, R.id.tableRow6, "意见反馈");
        shown(settings, R.id.tableRow8, "关于我们");
        shown(settings, R.id.btn1, "退出登录");
        shown(settings, R.id.cb_push_flag, "接收推送消息");
    }

    @Test
    public void factoryPlansShowTheirPrices() throws Exception {
        // No login precedes this screen, so the plans and their prices must show without a user.
        Activity plans = Robolectric.buildActivity(FactoryApplySuccessActivity.class).setup().visible().get();
        shown(plans, R.id.ll_one, "2000（1年）");
        shown(plans, R.id.ll_three, "3600（3年）");
    }

    /** The circle's share-page picker fills each product slot of a page; slots past its products stay blank. */
    @Test
    public void sharePagePickerFillsEachProductSlot() throws Exception {
        Seller.login("13900000001", "111111");
        // scope is passed as the int 5; the picker's fragment at index 0 is the one searched.
        SelectSharePageActivity picker = Robolectric.buildActivity(SelectSharePageActivity.class,
                new Intent().putExtra("scope", 5)).setup().visible().get();
        View mine = Seller.fragment(picker, SharePageListFragment.class, 0).getView();
        View row = Seller.rowOf(Seller.waitShown(mine, "春季毛巾"));
        // Each share row holds slots one, two and three, each with its own tv_price_now, so the
        // same id is searched within each slot.
        assertEquals("￥25.0", ((TextView) row.findViewById(R.id.one).findViewById(R.id.tv_price_now)).getText().toString());
        assertEquals("￥58.0", ((TextView) row.findViewById(R.id.two).findViewById(R.id.tv_price_now)).getText().toString());
        // The third slot must be INVISIBLE, keeping its space, rather than GONE, which would let
        // the other slots widen.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.three).getVisibility());
    }

    /** Another shop's page shows the visitor's bar; the owner's publish, manage and settings bar stays hidden. */
    @Test
    public void anotherShopsPageShowsTheVisitorsBarOnly() throws Exception {
        Seller.login("13900000001", "111111");
        // Only userId 20002 is passed, a shop other than the logged-in user's, so the visitor's
        // bar is the one expected.
        Activity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra(StoreActivity.EXTRA_WEISHOP, "{\"userId\":20002}")).setup().visible().get();
        // The bottom bar may not exist until the shop loads, so both the lookup and isShown are
        // inside the wait.
        Seller.waitFor(() -> store.findViewById(R.id.ll_others_bottom) != null && store.findViewById(R.id.ll_others_bottom).isShown());
        shown(store, R.id.tv_store_contact_seller_bottom, "联系卖家");
        // isShown is false when the view or any ancestor is not visible, so hiding the owner's
        // parent bar also satisfies these two checks.
        assertFalse(store.findViewById(R.id.tv_store_setting_bottom).isShown());
        assertFalse(store.findViewById(R.id.tv_pro_manage_bottom).isShown());
    }

    /** A refused IM sign-in takes the progress text away and shows the form with its sign-in button again. */
    @Test
    public void refusedImSignInShowsTheFormAgain() throws Exception {
        // The rig's server supplies the port the form is pointed at. The finally block stops it
        // even when an assertion fails.
        ImRig rig = ImRig.okwp();
        try {
            // The imkit LoginActivity is named in full because the app's own LoginActivity is
            // imported under the same simple name.
            com.ixnotia.imkit.ui.LoginActivity login = Robolectric.buildActivity(com.ixnotia.imkit.ui.LoginActivity.class).setup().visible().get();
            ((EditText) login.findViewById(R.id.host)).setText("127.0.0.1");
            ((EditText) login.findViewById(R.id.port)).setText(String.valueOf(rig.server.getPort()));
            ((EditText) login.findViewById(R.id.userId)).setText("1001");
            ((EditText) login.findViewById(R.id.password)).setText("wrong-password");
            View button = login.findViewById(R.id.sign_in_button);
            // The click sends the wrong password to the rig's server, whose refusal the form must
            // handle.
            button.performClick();
            // Each poll advances the main looper by a second so the reply can update the form. The
            // wait ends once the button is shown again and the progress message is not.
            ImRig.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return button.isShown() && !login.findViewById(R.id.login_status_message).isShown();
            });
            // The button must read 登录 again after the refusal.
            assertEquals("登录", ((TextView) button).getText().toString());
        } finally {
            rig.stop();
        }
    }

    /** The wallet's top-up button says so and opens the top-up, whose other-card form names each field. */
    @Test
    public void walletTopUpAndItsCardFormSayWhatTheyAre() throws Exception {
        Seller.login("13900000001", "111111");
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        // shown returns the view, so the top-up button is checked for its word and clicked in one
        // chain.
        shown(wallet, R.id.btn_abundant, "充值").performClick();
        Intent open = ShopServer.awaitStart(TopUpActivity.class);
        // The intent the wallet started is used to build TopUpActivity, so the top-up receives
        // exactly the extras the wallet gave it.
        Activity topUp = Robolectric.buildActivity(TopUpActivity.class, open).setup().visible().get();
        // with no bound card the other-card form is open
        Seller.waitFor(() -> topUp.findViewById(R.id.et_bank_card_num).isShown());
        // getHint returns a CharSequence, hence toString before comparing with a String.
        assertEquals("银行卡号", ((EditText) topUp.findViewById(R.id.et_bank_card_num)).getHint().toString());
        assertEquals("身份证号", ((EditText) topUp.findViewById(R.id.et_id_card)).getHint().toString());
        assertEquals("充值金额", ((EditText) topUp.findViewById(R.id.et_top_up_value)).getHint().toString());
    }

    /** Zones: create and rename say which is which, in their buttons and their dialogs' headers. */
    @Test
    public void zonesCreateAndRenameAndTheirDialog() throws Exception {
        Seller.login("13900000001", "111111");
        // The zones are opened for wei id 20001 through EXTRA_WEI_ID.
        Activity zones = Robolectric.buildActivity(AreaOptActivity.class,
                new Intent().putExtra(AreaOptActivity.EXTRA_WEI_ID, 20001)).setup().visible().get();
        shown(zones, R.id.area_change, "修改区域名称");
        shown(zones, R.id.area_new, "新建区域").performClick();
        // The latest dialog is read right after the click with no wait, so 新建区域 must open its
        // dialog synchronously.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("新建区域", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.ok)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.cancle)).getText().toString());
        assertTrue(dialog.findViewById(R.id.et_content).isShown());
        // The create dialog is dismissed so the screen underneath can take the next taps.
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView list = (RecyclerView) zones.findViewById(R.id.area_rv);
        // Renaming needs a picked zone: the single zone row is clicked before 修改区域名称, so the
        // rename dialog refers to that row.
        Seller.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        zones.findViewById(R.id.area_change).performClick();
        // Here the title is found through the dialog itself; Dialog.findViewById searches the same
        // window as the decor view did above.
        assertEquals("修改区域名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    /** The wallet writes the balance's whole and cent parts apart: they read as one amount, and each coupon amount has its word. */
    @Test
    public void walletBalanceAndCouponsReadAsAmounts() throws Exception {
        Seller.login("13900000003", "333333");
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        // The balance text is empty until the server answers, so the wait is on its length.
        Seller.waitFor(() -> ((TextView) wallet.findViewById(R.id.tv_overage)).getText().length() > 0);
        // textOf joins child texts with spaces, so spaces are stripped first. A whole part 4101
        // and a cent part .23 in separate views then read as 4101.23.
        assertEquals("可用余额4101.23", textOf(wallet.findViewById(R.id.ll_my_wallet_overage)).replace(" ", ""));
        // Both coupons come from one container read in child order, so each amount must follow its
        // own word: 消费券 5.60, then 抵用券 1.10.
        assertEquals("消费券5.60抵用券1.10", textOf(wallet.findViewById(R.id.ll_cash_coupon_overage)).replace(" ", ""));
    }

    /** The mine page's order and product counts sit in the rows they count. */
    @Test
    public void mineCountsSitInTheirRows() throws Exception {
        Seller.login("13900000002", "222222");
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().visible().get();
        TextView orders = (TextView) mine.findViewById(R.id.mine_order_msg_num);
        TextView products = (TextView) mine.findViewById(R.id.mine_product_msg_num);
        // Both counts are awaited together, each written in parentheses, as (2) orders and (1)
        // product.
        Seller.waitFor(() -> "(2)".contentEquals(orders.getText()) && "(1)".contentEquals(products.getText()));
        // The parent's id ties each count to the row it counts: orders under my_order, products
        // under pm.
        assertEquals(R.id.my_order, ((View) orders.getParent()).getId());
        assertEquals(R.id.pm, ((View) products.getParent()).getId());
    }

    /** The real-name form and the pay-password reset name the values their code reads. */
    @Test
    public void verifiedAndPayPasswordResetHintsNameWhatIsRead() throws Exception {
        Seller.login("13900000001", "111111");
        Activity verified = Robolectric.buildActivity(VerifiedActivity.class).setup().visible().get();
        assertEquals("真实姓名", ((EditText) verified.findViewById(R.id.real_name)).getHint().toString());
        assertEquals("身份证号", ((EditText) verified.findViewById(R.id.card_id)).getHint().toString());
        Activity reset = Robolectric.buildActivity(FindPayPasswordActivity.class).setup().visible().get();
        assertEquals("验证码", ((EditText) reset.findViewById(R.id.edt_number)).getHint().toString());
    }

    /** 添加市场 has its toolbar on top; the fields its check, the factory form's and the supply agent's name show their words, and so does the wholesale deposit's amount. */
    @Test
    public void formsNameTheirFieldsAndTheDeposit() throws Exception {
        Seller.login("13900000001", "111111");
        Activity market = Robolectric.buildActivity(AddNewMarketActivity.class).setup().visible().get();
        // Window tops put the toolbar above the current-address control, which catches a toolbar
        // drawn over or below the form.
        assertTrue(top(market.findViewById(R.id.toolbar)) < top(market.findViewById(R.id.tv_use_current_address)));
        assertEquals("主营", hint(market, R.id.edit_major));
        Activity factory = Robolectric.buildActivity(FactoryEnterActivity.class).setup().visible().get();
        Seller.waitFor(() -> factory.findViewById(R.id.edit_shop_major) != null);
        // The three hints are joined with spaces into one string, so a failure shows all three at
        // once.
        assertEquals("主营 联系人 核实员微号", hint(factory, R.id.edit_shop_major) + " " + hint(factory, R.id.edit_et_linkman) + " " + hint(factory, R.id.edit_authenticate));
        Activity agent = Robolectric.buildActivity(SupplyAgentActivity.class,
                new Intent().putExtra(SupplyAgentActivity.EXTRA_AGENT_ID, "801")).setup().visible().get();
        assertEquals("我的优势", hint(agent, R.id.edit_my_superiority));
        // The deposit view is fetched from the wholesale pay screen without keeping the activity;
        // only its parent's children are checked.
        View bail = Robolectric.buildActivity(WholeSalePayActivity.class).setup().visible().get().findViewById(R.id.tv_bail);
        ViewGroup parent = (ViewGroup) bail.getParent();
        // The label is the sibling just before the amount in the same parent. If the amount were
        // first, getChildAt(-1) returns null, textOf gives an empty string, and the check fails.
        assertEquals("保证金", textOf(parent.getChildAt(parent.indexOfChild(bail) - 1)));
        // The pay button's child index must exceed the amount's, so it comes later in the same
        // parent.
        assertTrue("付款 follows the amount it pays", parent.indexOfChild(parent.findViewById(R.id.btn_pay)) > parent.indexOfChild(bail));
    }

    /**
     * String.valueOf turns a null hint into the text null instead of throwing, so a missing hint
     * fails the comparison rather than crashing.
     */
    private static String hint(Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getHint());
    }

    /** A seller's order list shows its rows, and a row's status hint reads the word for its state (none reads blank). */
    @Test
    public void orderRowStatusHintReadsItsWord() throws Exception {
        Seller.login("13900000001", "111111");
        Activity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().visible().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // The wait needs exactly one laid-out row; any other count of rows keeps it waiting.
        Seller.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // the tabs above the list leave it room for its row
        assertTrue(list.getHeight() > 0);
        assertTrue(row.findViewById(R.id.tv_order_out_of_date).isShown());
        assertEquals("订单已过期", textOf(row.findViewById(R.id.tv_order_out_of_date)));
        // The row must have no shown TextView whose trimmed text is empty. Seller.texts lists the
        // row's words in the failure message.
        assertEquals("blank lines among " + Seller.texts(row), 0, blanks(row));
    }

    /** A seller's order of two products shows under 查看更多商品 one picture per product, side by side. */
    @Test
    public void severalProductOrderRowShowsItsPicturesSideBySide() throws Exception {
        // Order record 1 gets a picture on its existing line and a second line with its own
        // picture, making two products.
        JSONArray lines = ((JSONObject) shop.server.records("orders").get(1)).getJSONArray("productOrderChildList");
        lines.getJSONObject(0).put("productImg", "http://img.example.com/scarf.png");
        lines.add(JSON.parseObject("{\"prodcutTitle\":\"羊绒披肩\",\"count\":1,\"styleDes\":\"米色\",\"productImg\":\"http://img.example.com/shawl.png\"}"));
        Seller.login("13900000001", "111111");
        Activity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().visible().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        Seller.waitFor(() -> list.getChildCount() == 1);
        ViewGroup strip = list.getChildAt(0).findViewById(R.id.ll_more_goods_container);
        assertEquals(2, strip.getChildCount());
        // Both views are cast to ImageView, so the strip must hold nothing but pictures at these
        // two positions.
        ImageView first = (ImageView) strip.getChildAt(0), second = (ImageView) strip.getChildAt(1);
        // Each picture needs a size and a drawable, so an image that is collapsed or never set
        // fails.
        for (ImageView picture : new ImageView[] {first, second}) {
            assertTrue(picture.isShown() && picture.getWidth() > 0 && picture.getHeight() > 0 && picture.getDrawable() != null);
        }
        // Side by side means the same window top and the second starting at or after the first's
        // right edge. getLeft and getRight are relative to the strip both share.
        assertEquals(top(first), top(second));
        assertTrue(second.getLeft() >= first.getRight());
    }

    /** A seller's order of eight products at 720x1280: a finger's swipe on its strip brings the eighth picture on screen, and a tap on it still opens the order. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eightProductOrderRowSwipesToItsLastPicture() throws Exception {
        JSONArray lines = ((JSONObject) shop.server.records("orders").get(1)).getJSONArray("productOrderChildList");
        // The order's lines are replaced by eight, 披肩0 to 披肩7, each with its own picture.
        lines.clear();
        for (int i = 0; i < 8; i++) {
            lines.add(JSON.parseObject("{\"prodcutTitle\":\"披肩" + i + "\",\"count\":1,\"styleDes\":\"米色\",\"productImg\":\"http://img.example.com/" + i + ".png\"}"));
        }
        Seller.login("13900000001", "111111");
        Activity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().visible().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        Seller.waitFor(() -> list.getChildCount() == 1);
        ViewGroup strip = list.getChildAt(0).findViewById(R.id.ll_more_goods_container);
        View root = orders.getWindow().getDecorView(), last = strip.getChildAt(7);
        // The swipe runs along the eighth picture's row height, taken from its box before the
        // strip moves.
        int y = ShopViews.box(last).centerY();
        long t = SystemClock.uptimeMillis();
        // Each step is {action, x, ms after t}: down at 600, 500 at 100 ms, 100 at 200 ms, still
        // 100 at 700 ms, up at 800 ms. That is a 500 px leftward drag at height y.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 600, 0}, {MotionEvent.ACTION_MOVE, 500, 100}, {MotionEvent.ACTION_MOVE, 100, 200}, {MotionEvent.ACTION_MOVE, 100, 700}, {MotionEvent.ACTION_UP, 100, 800}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + step[2], step[0], step[1], y, 0)); // held before it lifts: no fling
        }
        // Idling the main looper finishes scroll work posted by the gesture before the picture's
        // box is measured.
        shadowOf(Looper.getMainLooper()).idle();
        Rect at = ShopViews.box(last);
        // 720 is the window's pixel width at w360dp xhdpi, so the eighth picture must lie wholly
        // within it.
        assertTrue("8th picture at " + at, at.left >= 0 && at.right <= 720);
        ShopViews.fingerAt(root, at.centerX(), at.centerY());
        // A tap on the scrolled picture must still open the order the strip belongs to, 9101.
        assertEquals("9101", ShopServer.awaitStart(OrderDetailActivity.class).getStringExtra("supplierOrderId"));
    }

    /** At 720x1280 a seller's eight-product order row swiped to its end, scrolled off and back: each row bound to an order, the swiped one too, shows its strip from its first picture. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void reusedOrderRowShowsItsStripFromItsFirstPicture() throws Exception {
        // Order record 1 gets eight lines with no pictures. Its strip can then be swiped, and it
        // is cloned below.
        JSONObject order = (JSONObject) shop.server.records("orders").get(1);
        order.getJSONArray("productOrderChildList").clear();
        for (int i = 0; i < 8; i++) {
            order.getJSONArray("productOrderChildList").add(JSON.parseObject("{\"prodcutTitle\":\"披肩" + i + "\",\"count\":1,\"styleDes\":\"米色\"}"));
        }
        // i from 2 to 5 gives four clones with supplierOrderIds 9102 to 9105.
        for (int i = 2; i < 6; i++) {
            shop.server.records("orders").add(((JSONObject) order.clone()).fluentPut("supplierOrderId", "910" + i));
        }
        Seller.login("13900000001", "111111");
        Activity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().visible().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // The wait needs the five rows counted and more than one laid out, so scrolling has rows
        // to recycle.
        Seller.waitFor(() -> list.getCount() == 5 && list.getChildCount() > 1);
        int y = ShopViews.box(list.getChildAt(0).findViewById(R.id.ll_more_goods_container)).centerY();
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 600, 0}, {MotionEvent.ACTION_MOVE, 500, 100}, {MotionEvent.ACTION_MOVE, 100, 200}, {MotionEvent.ACTION_MOVE, 100, 700}, {MotionEvent.ACTION_UP, 100, 800}}) {
            // The same five-step swipe as the eight-product test, dispatched at the first row's
            // strip height.
            orders.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + step[2], step[0], step[1], y, 0));
        }
        // A positive scrollX on the strip's parent shows the swipe moved it. That is the state the
        // reuse checks must not see carried to another row.
        assertTrue(((View) list.getChildAt(0).findViewById(R.id.ll_more_goods_container).getParent()).getScrollX() > 0);
        // Two drags from 1100 to 100 scroll the list down and three from 100 to 1100 scroll it
        // back. After each drag, every laid-out row's strip parent must sit at scrollX 0.
        for (int[] move : new int[][] {{1100, 100}, {1100, 100}, {100, 1100}, {100, 1100}, {100, 1100}}) {
            drag(list, move[0], move[1]);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The message names the adapter position, the first visible position plus i, so a
                // failure tells which order's row kept its offset.
                assertEquals("row " + (list.getFirstVisiblePosition() + i), 0, ((View) list.getChildAt(i).findViewById(R.id.ll_more_goods_container).getParent()).getScrollX());
            }
        }
        // Scrolling back must reach position 0, so the swiped first row has been rebound and
        // checked too.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** The login's close button shows a shape and its word; on the category sort screen up and down look apart, and so do an arrow that can move and one that cannot. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginCloseAndSortArrowsShowWhatTheyDo() throws Exception {
        // Native graphics mode makes view.draw paint real pixels, which every bitmap comparison in
        // this test relies on.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ImageView close = login.findViewById(R.id.img_close);
        ViewGroup bar = (ViewGroup) close.getParent();
        // The word 关闭 is read from the sibling right after the close icon in the same bar.
        assertEquals("关闭", textOf(bar.getChildAt(bar.indexOfChild(close) + 1)));
        // A bitmap of the same size from createBitmap is fully transparent, so any painted pixel
        // makes the two differ.
        assertFalse(picture(close).sameAs(Bitmap.createBitmap(close.getWidth(), close.getHeight(), Bitmap.Config.ARGB_8888)));

        Seller.login("13900000001", "111111");
        Activity sort = Robolectric.buildActivity(ProductCategorySortActivity.class).setup().visible().get();
        // 毛巾浴巾 and 床品 are the first and second rows; the first row's up arrow is the one that
        // cannot move.
        View first = Seller.rowOf(Seller.waitShown(sort.getWindow().getDecorView(), "毛巾浴巾"));
        View second = Seller.rowOf(Seller.waitShown(sort.getWindow().getDecorView(), "床品"));
        Bitmap up = picture(second.findViewById(R.id.class_up));
        // Up and down on the second row must differ, so the two directions look apart.
        assertFalse(up.sameAs(picture(second.findViewById(R.id.class_down))));
        // The second row's up must differ from the first row's up, so a movable arrow looks apart
        // from one that cannot move.
        assertFalse(up.sameAs(picture(first.findViewById(R.id.class_up))));
    }

    /** My share pages at 720x1280: a page's products sit side by side, so its 编辑/删除/分享 show on the first screen; 编辑 and 删除 carry their words on their squares (the code hides them on others' pages, so no word stands apart). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mySharePageRowShowsItsButtonsOnTheFirstScreen() throws Exception {
        Seller.login("13900000001", "111111");
        SharePrefectureActivity zone = Robolectric.buildActivity(SharePrefectureActivity.class,
                new Intent().putExtra("share_one", 20001)).setup().visible().get();
        View mine = Seller.fragment(zone, com.ixnotia.mobile.ui.shareprefecture.fragment.SharePageListFragment.class, 0).getView();
        View row = Seller.rowOf(Seller.waitShown(mine, "春季毛巾"));
        View share = row.findViewById(R.id.iv_share);
        // 1280 is the window's pixel height here, so 分享 must end within the first screen.
        assertTrue("分享 ends at y=" + (top(share) + share.getHeight()), top(share) + share.getHeight() <= 1280);
        for (int id : new int[] {R.id.iv_edit, R.id.iv_delete}) {
            // Each square is rendered in native mode and its pixels scanned for opaque white,
            // 0xFFFFFFFF; one such pixel passes.
            Bitmap square = picture(row.findViewById(id));
            int[] pixels = new int[square.getWidth() * square.getHeight()];
            square.getPixels(pixels, 0, square.getWidth(), 0, 0, square.getWidth(), square.getHeight());
            assertTrue("no white strokes of a word", Arrays.stream(pixels).anyMatch(p -> p == 0xFFFFFFFF));
        }
    }

    /** The cloud class page sits in its scroll view right under the toolbar; its web view takes its page's height, so a page taller
     *  than the screen scrolls: go-top shows only past one screen, and the bottom asks the page for more. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cloudClassPageStartsUnderTheToolbarAndScrolls() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudProductItemActivity.class)
                .putExtra("class", "女装").putExtra("bigtype", "1").putExtra("smalltype", "12");
        Activity cloud = Robolectric.buildActivity(CloudProductItemActivity.class, intent).setup().visible().get();
        View page = cloud.findViewById(R.id.ll_fragment_container);
        ScrollView scroll = cloud.findViewById(R.id.sv_scrollview);
        WebView web = cloud.findViewById(R.id.webView1);
        // Equal window tops for the swipe-refresh and the page container mean nothing sits between
        // the toolbar's content and the page.
        assertEquals(top(cloud.findViewById(R.id.swiperefresh)), top(page));
        // Go-top starts GONE, before any scroll.
        assertEquals(View.GONE, cloud.findViewById(R.id.top).getVisibility());
        web.setMinimumHeight(3000); // Robolectric draws no page: a 3000px one, as a device's web view measures it
        // requestLayout plus idling the looper re-measures with the new minimum height before any
        // drag.
        web.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // 900 to 100 scrolls about 800 px, less than the 1280 px screen, so go-top stays GONE and
        // no more is asked of the page.
        drag(scroll, 900, 100);
        assertEquals(View.GONE, cloud.findViewById(R.id.top).getVisibility());
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // 900 to -1500 adds about 2400 px, passing one screen and reaching the bottom of the 3000
        // px page, so go-top shows and loadMorePage is called.
        drag(scroll, 900, -1500);
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.top).getVisibility());
        assertEquals("javascript:loadMorePage()", shadowOf(web).getLastLoadedUrl());
    }

    /** A finger drags the view from y to toY and lifts. */
    private static void drag(View view, int y, int toY) {
        // All three events share down time t at x 300. The up comes 2000 ms after the move at the
        // same y, so nothing is left to fling when it lifts.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 300, toY, 0));
    }

    /** 我的代理 (and 落地店), 我的供应商 (and 我的申请) and 收支明细: the list starts right under the tabs, and the open tab's word is marked apart from the others'. */
    @Test
    @Config(shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
    public void tabScreensStartTheirListUnderTheTabs() throws Exception {
        // One login serves all three screens, each built in turn under the DeviceTabHost shadows.
        Seller.login("13900000001", "111111");
        for (Class<? extends Activity> screen : Arrays.asList(MyDownstreamAgentListActivity.class, MyChildMerchantActivity.class, PaymentDetailsActivity.class)) {
            Activity tabbed = Robolectric.buildActivity(screen).setup().visible().get();
            TabHost host = tabbed.findViewById(android.R.id.tabhost);
            TabWidget tabs = host.getTabWidget();
            // The pager's window top must equal the tab widget's bottom; the screen's simple name
            // leads any failure message.
            assertEquals(screen.getSimpleName(), top(tabs) + tabs.getHeight(), top(tabbed.findViewById(R.id.pager1)));
            int open = host.getCurrentTab();
            // The open tab's word colour is compared with the next tab's, wrapping round: with
            // three tabs and tab 2 open, tab 0 is compared.
            assertNotEquals(screen.getSimpleName(), tabWord(tabs, open).getCurrentTextColor(), tabWord(tabs, (open + 1) % tabs.getTabCount()).getCurrentTextColor());
        }
    }

    private static TextView tabWord(TabWidget tabs, int index) {
        // tv_tab is looked up inside the tab's indicator view, so each tab must be built from a
        // layout holding that id.
        return tabs.getChildTabViewAt(index).findViewById(R.id.tv_tab);
    }

    /** The mine tab's three bonus amounts, the fee list's two totals, the wallet's unpaid-fee banner and the ID-number error read with their words. */
    @Test
    public void amountsAndBannersReadWithTheirWords() throws Exception {
        Seller.login("13900000003", "333333");
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().visible().get();
        TextView total = mine.findViewById(R.id.tv_money_sums);
        // The total arrives from the server, so its exact text is awaited before the other amounts
        // are read.
        Seller.waitFor(() -> "73.45".contentEquals(total.getText()));
        // Each amount is read with its parent's text, spaces removed, so the word and amount
        // together read as one phrase.
        assertEquals("累计奖励73.45", textOf((View) total.getParent()).replace(" ", ""));
        assertEquals("经销商奖励61.20", textOf((View) mine.findViewById(R.id.tv_distribution_sums).getParent()).replace(" ", ""));
        assertEquals("供应商奖励12.25", textOf((View) mine.findViewById(R.id.tv_supplier_sums).getParent()).replace(" ", ""));
        Activity fees = Robolectric.buildActivity(PlatformServiceChargeActivity.class).setup().visible().get();
        String header = textOf(fees.findViewById(R.id.money_layout));
        // The header text is the assertion message, so a failure shows what it did hold.
        assertTrue(header, header.contains("订单总额") && header.contains("服务费总额"));
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        // shown finds the unpaid-fee words anywhere in money_layout or its children.
        shown(wallet, R.id.money_layout, "您有未支付的平台服务费");
        Activity verified = Robolectric.buildActivity(VerifiedActivity.class).setup().visible().get();
        ((EditText) verified.findViewById(R.id.real_name)).setText("郑三");
        ((EditText) verified.findViewById(R.id.card_id)).setText("1234567890123456");
        verified.findViewById(R.id.verified_info_submit).performClick();
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
    }

    /** The guide shows each downloaded welcome picture as a page of its own. */
    @Test
    public void guideShowsItsDownloadedPicturesAsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The pictures are written under the storage root's LOGIN_IMAGE_DIR. mkdirs makes the
        // folder if it is missing.
        File dir = new File(FileCacheUtil.getStorageRoot(app) + FileCacheUtil.LOGIN_IMAGE_DIR);
        dir.mkdirs();
        List<InterfaceModel> pages = new ArrayList<>();
        for (String name : new String[] {"a.png", "b.png"}) {
            // Each file is named by EncryptUtil.md5 of a.png or b.png, the last part of the page's
            // image URL set below.
            try (FileOutputStream out = new FileOutputStream(new File(dir, EncryptUtil.md5(name)))) {
                // An 8 by 8 PNG at quality 100 gives each file real image bytes to decode.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            InterfaceModel page = new InterfaceModel();
            page.setImageUrl("http://img.example/" + name);
            pages.add(page);
        }
        // The page list is stored under afterLoginKey before the guide is built, so the stored
        // list exists when the guide sets up.
        JsonPreferences.putObject(app, GuideActivity.afterLoginKey, pages);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pager = guide.findViewById(R.id.vp_login);
        // Two stored pages must give the pager two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // The first page's drawable must be a BitmapDrawable, as a decoded file yields.
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * getLocationInWindow fills x then y. Only y is returned, so tops compare across views with
     * different parents.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** Before any pick, real-name's ID-card slots (wallet → 实名认证 → 开始认证) draw card shapes with their words, and a store with no logo draws its picture, which opens the owner's profile, whose title bar is on top and whose avatar draws its shape. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureSlotsDrawBeforeAPick() throws Exception {
        Seller.login("13900000002", "222222");
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        // Waiting on the balance means the wallet has loaded before its authentication row is
        // clicked.
        Seller.waitFor(() -> ((TextView) wallet.findViewById(R.id.tv_overage)).getText().length() > 0);
        wallet.findViewById(R.id.tr_authentication).performClick();
        // Each step builds the next activity from the intent the previous one started, so it runs
        // with the extras that screen set.
        Activity guide = Robolectric.buildActivity(VerifiedGuideActivity.class, ShopServer.awaitStart(VerifiedGuideActivity.class)).setup().get();
        guide.findViewById(R.id.enter_verified).performClick();
        Activity form = Robolectric.buildActivity(VerifiedActivity.class, ShopServer.awaitStart(VerifiedActivity.class)).setup().visible().get();
        drawnWithWord(form.findViewById(R.id.face_photo), "上传身份证正面");
        View back = drawnWithWord(form.findViewById(R.id.back_photo), "上传身份证反面");
        // The back slot must be wider than tall but less than twice its height: for 600 px wide,
        // the height lies between 300 and 600.
        assertTrue(back.getWidth() > back.getHeight() && back.getHeight() * 2 > back.getWidth());

        // A second login switches user before the store part; the first part used 13900000002.
        Seller.login("13900000001", "111111");
        Activity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra(StoreActivity.EXTRA_WEISHOP, "{\"userId\":20002}")).setup().visible().get();
        Seller.waitFor(() -> store.findViewById(R.id.ll_others_bottom) != null && store.findViewById(R.id.ll_others_bottom).isShown());
        // drawnWithWord returns the shop picture, so it is checked and clicked in one chain.
        drawnWithWord(store.findViewById(R.id.shopImage), "店主资料").performClick();
        Intent profile = ShopServer.awaitStart(UserInfoPreviewActivity.class);
        assertEquals("20002", profile.getStringExtra("wei_id"));
        Activity owner = Robolectric.buildActivity(UserInfoPreviewActivity.class, profile).setup().visible().get();
        View portrait = owner.findViewById(R.id.iv_portrait);
        Seller.waitFor(() -> portrait.getHeight() > 0);
        // A window y of 0 for the toolbar means nothing is laid above it.
        assertEquals("the title bar tops the profile", 0, top(owner.findViewById(R.id.toolbar)));
        // The avatar must paint something before any picture is picked; its height is awaited
        // first so the bitmap can be made.
        assertFalse(picture(portrait).sameAs(Bitmap.createBitmap(portrait.getWidth(), portrait.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The view draws something, and the view after it reads word. */
    private static View drawnWithWord(View view, String word) {
        // The word is read from the sibling right after the view. If the view is its parent's last
        // child, getChildAt returns null and textOf yields an empty string.
        ViewGroup parent = (ViewGroup) view.getParent();
        assertEquals(word, textOf(parent.getChildAt(parent.indexOfChild(view) + 1)));
        assertFalse(picture(view).sameAs(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    /**
     * The bitmap is a transparent ARGB_8888 canvas of the view's size. A zero width or height
     * makes createBitmap throw, so the view must be laid out first.
     */
    private static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view is laid out visible with some height, and it or a child shows text containing word. */
    private static View shown(Activity screen, int id, String word) throws Exception {
        View view = screen.findViewById(id);
        // The height is awaited first because a view not yet laid out reports 0.
        Seller.waitFor(() -> view.getHeight() > 0);
        // Visibility is checked on the view itself, not on its parents.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(word + " not on " + Seller.texts(view), textOf(view).contains(word));
        return view;
    }

    /** Shown text views that read nothing. */
    private static int blanks(View view) {
        // isShown also covers hidden ancestors, so text in a hidden branch is not counted.
        if (!view.isShown()) {
            return 0;
        }
        if (view instanceof TextView) {
            // A TextView counts 1 if its text is empty after trim, else 0, and nothing under it is
            // looked at.
            return ((TextView) view).getText().toString().trim().isEmpty() ? 1 : 0;
        }
        int n = 0;
        // The loop condition tests instanceof on each pass, so a plain View adds nothing and
        // returns 0.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += blanks(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    private static String textOf(View view) {
        // A TextView yields its own text only, with no trailing space.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Each child's text is followed by a space, so children 4101 and .23 give "4101 .23 ";
            // nested groups add further spaces. A view neither TextView nor ViewGroup yields an
            // empty string.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(textOf(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }

    /** 收支明细, 结算明细 and 提现 at the top of their lists: the month bar stands over the first row's month header, so 本月 reads once. */
    @Test
    @Config(shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
    public void statementsShowTheirMonthOnceAtTheTop() throws Exception {
        Seller.login("13900000001", "111111");
        for (String row : new String[] {"货款H1001", "结算J2001", "提现T3001"}) {
            // The row's leading word picks the tab: 结算 to TAB_BILLING, 提现 to TAB_SUITCASE,
            // anything else, here 货款H1001, to TAB_PAYMENT.
            Intent tab = new Intent().putExtra(PaymentDetailsActivity.EXTRA_TYPE, row.startsWith("结算") ? PaymentDetailsActivity.TAB_BILLING
                    : row.startsWith("提现") ? PaymentDetailsActivity.TAB_SUITCASE : PaymentDetailsActivity.TAB_PAYMENT);
            View page = Robolectric.buildActivity(PaymentDetailsActivity.class, tab).setup().visible().get().findViewById(R.id.pager1);
            // The wait is for the row's text on the visible page, so the list has loaded before
            // months are counted.
            Seller.waitFor(() -> !shownTexts(page, row).isEmpty());
            List<Integer> months = new ArrayList<>();
            for (TextView month : shownTexts(page, "本月")) {
                // Distinct window tops are counted, not views: a month bar and a header drawn at
                // the same y count once.
                if (!months.contains(top(month))) {
                    months.add(top(month));
                }
            }
            assertEquals(row + ": 本月 at " + months, 1, months.size());
        }
    }

    /** Shown text views under root reading text, on the page as the user sees it (the pager's other pages are off to the side). */
    private static List<TextView> shownTexts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        int[] at = new int[2];
        root.getLocationInWindow(at);
        // A view whose x lies outside 0 to the window's width, such as a pager page off to the
        // side, is skipped with all its children, as is one not shown.
        if (!root.isShown() || at[0] < 0 || at[0] >= root.getRootView().getWidth()) {
            return found;
        }
        // contentEquals compares the exact whole text, so a TextView that merely contains the word
        // is not a match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(shownTexts(((ViewGroup) root).getChildAt(i), text));
        }
        return found;
    }

    /** My customers' search box (我的经销商 → 搜索) says what to type, and its 搜索 sits whole inside the screen, clear of the edge. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void customerSearchBoxSaysWhatToTypeAndShowsSearchWhole() throws Exception {
        Seller.login("13900000001", "111111");
        Activity search = Robolectric.buildActivity(SearchMyCustomerActivity.class).setup().visible().get();
        // The hint is read through hint, so a missing hint fails as the text null.
        assertEquals("关键字", hint(search, R.id.et_text));
        TextView go = search.findViewById(R.id.tv_search);
        int[] at = new int[2];
        go.getLocationInWindow(at);
        // The word's right edge is taken as the view's right edge less its right padding. It must
        // end at least 8 px short of the window's width.
        assertTrue("搜索 ends at x=" + (at[0] + go.getWidth() - go.getPaddingRight()),
                at[0] + go.getWidth() - go.getPaddingRight() <= go.getRootView().getWidth() - 8);
    }

    /** At 360x640 a follower opening a shop owner's profile (store → 店主资料) sees 发消息, 添加为好友 and 屏蔽 side by side, each whole on screen; 添加为好友 asks its question above its buttons and sends the request. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void profileShowsItsThreeButtonsSideBySide() throws Exception {
        Seller.login("13900000001", "111111");
        Activity owner = profileOf(20002);
        View message = owner.findViewById(R.id.btn_send_message);
        View friend = owner.findViewById(R.id.add_or_delete_friend);
        View shield = owner.findViewById(R.id.shield_circle);
        // The three texts are joined in order with spaces, so the words and their left-to-right
        // order are checked together.
        assertEquals("发消息 添加为好友 屏蔽微店圈", textOf(message) + " " + textOf(friend) + " " + textOf(shield));
        // Equal window tops put the three buttons on one line.
        assertTrue(top(message) == top(friend) && top(friend) == top(shield));
        // Each button's right edge at or before the next one's left means they do not overlap and
        // run in this order.
        assertTrue(message.getRight() <= friend.getLeft() && friend.getRight() <= shield.getLeft());
        Seller.onScreen(message);
        Seller.onScreen(shield);
        // onScreen returns its view, so 添加为好友 is clicked after its own check.
        Seller.onScreen(friend).performClick();
        View ok = Seller.onScreen(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        // The dialog's message must sit above the positive button in window y.
        assertTrue("the question comes before its buttons", top(ShadowDialog.getLatestDialog().findViewById(R.id.message)) < top(ok));
        ok.performClick();
        // The request goes to the server, so the toast is awaited rather than read at once.
        Seller.waitFor(() -> "已发送请求给对方".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A product link at 360x640: the product page scrolls down to its retail panel, whose price range (￥, two decimals), stock and postage read after their words, 进入店铺 shows once, the shop row its shop's name, and a finger on the 立即购买 button opens the retail purchase. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void productLinkScrollsToItsPriceAndBuyNow() throws Exception {
        Seller.login("13900000001", "111111");
        // The product link carries pid 601 and wid 20002 as query parameters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/product?pid=601&wid=20002"));
        // setClass aims the VIEW intent at the dispatcher directly, so no intent resolution is
        // involved.
        Robolectric.buildActivity(SchemeDispatcherActivity.class, link.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class)).setup();
        Activity product = Robolectric.buildActivity(GoodsDetailActivity.class, ShopServer.awaitStart(GoodsDetailActivity.class)).setup().visible().get();
        Seller.waitFor(() -> product.findViewById(R.id.ll_buy) != null);
        // Before the page scrolls, the buy button is not shown.
        assertFalse(product.findViewById(R.id.btn_buy).isShown());
        ScrollView page = product.findViewById(R.id.sc_goods_detail);
        // Smooth scrolling is off so fullScroll jumps to the end at once instead of animating.
        page.setSmoothScrollingEnabled(false);
        page.fullScroll(View.FOCUS_DOWN);
        Seller.onScreen(product.findViewById(R.id.tv_retail_low_price));
        // The retail panel's texts must come in this order. The postage word ends in ￥ and its
        // amount follows, reading 运费：￥0.00.
        assertEquals(Arrays.asList("零售价：", "￥88.00-97.50", "库存：", "12", "运费：￥", "0.00", "立即购买"), Seller.texts(product.findViewById(R.id.fl_retail)));
        // The low price shares its window top with the product name.
        assertEquals(top(product.findViewById(R.id.tv_goods_detail_name)), top(product.findViewById(R.id.tv_retail_low_price)));
        // Collections.frequency counts exact matches, so 进入店铺 must appear as a whole text once in
        // the page.
        assertEquals(1, Collections.frequency(Seller.texts(page), "进入店铺"));
        assertEquals("吴二城主店", ((TextView) product.findViewById(R.id.tv_companyName)).getText().toString());
        // The first child of ll_buy must be the buy button, checked on screen and below to be a
        // Button.
        View buy = Seller.onScreen(((ViewGroup) product.findViewById(R.id.ll_buy)).getChildAt(0));
        assertTrue(buy instanceof Button);
        int[] at = new int[2];
        buy.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Down and up are sent at the button's centre with the same time through the root view, a
        // tap with no movement that must pass every parent.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            buy.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + buy.getWidth() / 2f, at[1] + buy.getHeight() / 2f, 0));
        }
        ShopServer.awaitStart(RetailPurchaseActivity.class);
    }

    /** The main screen at 360x640: on 逛逛 消息 and the search box sit in a title bar one bar high, the tabs at the bottom; the box opens a search whose field takes a third of the bar or more, with one 搜索, the bar's. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainTitleBarHoldsMessageAndSearch() throws Exception {
        Seller.login("13900000001", "111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // setCurrentTab(1) picks the second tab before the bar is found and measured.
        tabs.setCurrentTab(1);
        View bar = Seller.find(main.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
        Seller.onScreen(bar);
        // A bar exactly its minimum height is one bar high.
        assertEquals(bar.getMinimumHeight(), bar.getHeight());
        for (int id : new int[] {R.id.ll_navigation, R.id.ff_search_view}) {
            View item = Seller.onScreen(main.findViewById(id));
            // Each item must lie wholly between the bar's top and bottom in window y.
            assertTrue(top(item) >= top(bar) && top(item) + item.getHeight() <= top(bar) + bar.getHeight());
        }
        // The tab widget's bottom must meet the window's bottom.
        assertEquals(bar.getRootView().getHeight(), top(tabs.getTabWidget()) + tabs.getTabWidget().getHeight());
        main.findViewById(R.id.ff_search_view).performClick();
        Activity search = Robolectric.buildActivity(NewSearchActivity.class, ShopServer.awaitStart(NewSearchActivity.class)).setup().visible().get();
        View field = Seller.onScreen(search.findViewById(R.id.et_search));
        // Three times the field's width must reach the window's width: at 720 px wide, the field
        // needs 240 px or more.
        assertTrue("search field " + field.getWidth() + " wide", field.getWidth() * 3 >= field.getRootView().getWidth());
        // shownTexts counts only views shown on the visible page, so one 搜索 means no second one is
        // shown.
        assertEquals("搜索 once, the bar's button", 1, shownTexts(search.getWindow().getDecorView(), "搜索").size());
    }

    /** One's own profile (my store → 店主资料) shows none of the buttons the code sets up for other users only. */
    @Test
    public void ownProfileShowsNoButtonsMeantForOthers() throws Exception {
        Seller.login("13900000001", "111111");
        Activity own = profileOf(20001);
        // The decor view's texts are collected once, then each word meant for other users must be
        // absent from them.
        List<String> shown = Seller.texts(own.getWindow().getDecorView());
        for (String other : new String[] {"申请服务点", "选择地区", "关注", "成为供应商", "推送", "删除", "屏蔽"}) {
            assertFalse(other + " in " + shown, shown.contains(other));
        }
    }

    /** The shop owner's profile as a visitor reaches it: his store, then 店主资料 (the shop's picture), its buttons row shown. */
    private static Activity profileOf(long userId) throws Exception {
        Activity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra(StoreActivity.EXTRA_WEISHOP, "{\"userId\":" + userId + "}")).setup().visible().get();
        // The shop picture is awaited before the click, as it may not exist or show yet when setup
        // returns.
        Seller.waitFor(() -> store.findViewById(R.id.shopImage) != null && store.findViewById(R.id.shopImage).isShown());
        store.findViewById(R.id.shopImage).performClick();
        Activity profile = Robolectric.buildActivity(UserInfoPreviewActivity.class, ShopServer.awaitStart(UserInfoPreviewActivity.class)).setup().visible().get();
        // This returns only once ll_btn shows, so callers can read the button row at once.
        Seller.waitFor(() -> profile.findViewById(R.id.ll_btn).isShown());
        return profile;
    }

    /** A product of three pictures at 720x1280 (opened from its link): its top pager, whose dots count them, has a real height, filled by its picture. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void productTopPicturesHaveARealHeight() throws Exception {
        // The first goods record gets the same three URLs as both imgList and imgListLarge.
        JSONObject goods = (JSONObject) shop.server.records("goods").get(0);
        JSONArray pictures = JSON.parseArray("[\"http://img.example.com/a.png\",\"http://img.example.com/b.png\",\"http://img.example.com/c.png\"]");
        goods.fluentPut("imgList", pictures).fluentPut("imgListLarge", pictures);
        Seller.login("13900000001", "111111");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/product?pid=601&wid=20002"));
        Robolectric.buildActivity(SchemeDispatcherActivity.class, link.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class)).setup();
        Activity product = Robolectric.buildActivity(GoodsDetailActivity.class, ShopServer.awaitStart(GoodsDetailActivity.class)).setup().visible().get();
        Seller.waitFor(() -> product.findViewById(R.id.vp_image) != null && ((ViewPager) product.findViewById(R.id.vp_image)).getChildCount() == 3);
        ViewPager top = product.findViewById(R.id.vp_image);
        // Three pictures must give three dots.
        assertEquals(3, ((ViewGroup) product.findViewById(R.id.ll_dotLayout)).getChildCount());
        // The pager must be at least half as tall as it is wide: at 720 px wide, 360 px or more.
        assertTrue("top pictures " + top.getWidth() + "x" + top.getHeight(), top.getHeight() >= top.getWidth() / 2);
        // The first picture must fill the pager's whole height.
        assertEquals(top.getHeight(), top.getChildAt(0).getHeight());
    }

    /** A platform shop of three ads at 720x1280: its banner's dots stand in a row, its pictures keep the banner's height, and a finger on the first ad opens the ad's page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void platformShopBannerShowsItsAdsBesideItsDots() throws Exception {
        JSONArray ads = new JSONArray();
        for (String ad : new String[] {"a", "b", "c"}) {
            ads.add(new JSONObject().fluentPut("img", "http://img.example.com/" + ad + ".png").fluentPut("url", "http://127.0.0.1/wap/shop/" + ad + ".html"));
        }
        // shopAdPicture is given as a JSON string here, while the brand shop below passes a
        // JSONArray.
        shop.server.records("shops").add(new JSONObject().fluentPut("weiNo", 20003).fluentPut("shopName", "郑三平台").fluentPut("weiIdentity", 513).fluentPut("shopAdPicture", ads.toJSONString()));
        // This record maps the first ad's URL, with itype 0, to a webUrl of the same URL, which
        // WebExActivity is then expected to receive.
        shop.server.records("qrcodes").add(new JSONObject().fluentPut("url", "http://127.0.0.1/wap/shop/a.html").fluentPut("itype", 0).fluentPut("webUrl", "http://127.0.0.1/wap/shop/a.html"));
        Seller.login("13900000001", "111111");
        Activity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra(StoreActivity.EXTRA_WEISHOP, "{\"userId\":20003}")).setup().visible().get();
        Seller.waitFor(() -> store.findViewById(R.id.ll_pots) != null && ((ViewGroup) store.findViewById(R.id.ll_pots)).getChildCount() == 3);
        Rect ad = ShopViews.box(Seller.onScreen(store.findViewById(R.id.viewPager_banner)));
        // One third of the 720 px width makes a 240 px tall banner.
        assertEquals("ads at " + ad, 720 / 3, ad.height());
        ViewGroup dots = store.findViewById(R.id.ll_pots);
        assertEquals(top(dots.getChildAt(0)), top(dots.getChildAt(2)));
        // A dot may be a tenth of the banner's height at most: 24 px for 240.
        assertTrue("dot of " + dots.getChildAt(0).getHeight() + " px", dots.getChildAt(0).getHeight() * 10 <= ad.height());
        ShopViews.fingerAt(store.getWindow().getDecorView(), ad.centerX(), ad.centerY());
        assertEquals("http://127.0.0.1/wap/shop/a.html", ShopServer.awaitStart(WebExActivity.class).getStringExtra("url"));
    }

    /** A 品牌厂商's store at 720x1280: its banner of two ads stands on screen at its real size, and its product pages fill the screen under it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void brandShopShowsItsBannerAboveItsProducts() throws Exception {
        JSONArray ads = new JSONArray();
        for (String ad : new String[] {"a", "b"}) {
            ads.add(new JSONObject().fluentPut("img", "http://img.example.com/" + ad + ".png").fluentPut("url", "http://127.0.0.1/wap/shop/" + ad + ".html"));
        }
        // weiIdentity differs from the platform shop's, so this store is expected to take a
        // different layout.
        shop.server.records("shops").add(new JSONObject().fluentPut("weiNo", 20004).fluentPut("shopName", "郑四品牌").fluentPut("weiIdentity", 8192).fluentPut("shopAdPicture", ads));
        Seller.login("13900000001", "111111");
        Activity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra(StoreActivity.EXTRA_WEISHOP, "{\"userId\":20004}")).setup().visible().get();
        // The wait needs both dots and the product pager, as they may appear at different times.
        Seller.waitFor(() -> store.findViewById(R.id.ll_pots) != null && ((ViewGroup) store.findViewById(R.id.ll_pots)).getChildCount() == 2 && store.findViewById(R.id.vp_viewpager) != null);
        Rect banner = ShopViews.box(Seller.onScreen(store.findViewById(R.id.viewpager)));
        Rect products = ShopViews.box(Seller.onScreen(store.findViewById(R.id.vp_viewpager)));
        // As with the platform shop, the banner must be 720 / 3 = 240 px tall.
        assertEquals("ads at " + banner, 720 / 3, banner.height());
        // The product pages start at or below the banner and end at 1280, the window's height.
        assertTrue("products at " + products, products.top >= banner.bottom && products.bottom == 1280);
    }

    /** 发现 → 企业列表 at 720x1280: a followed company's row lays out a cell for each of its six products' pictures, all inside its grid. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void companyRowShowsEachProductPicture() throws Exception {
        JSONArray products = new JSONArray();
        for (int i = 1; i <= 6; i++) {
            // Six products get ids 701 to 706, names 围巾1 to 围巾6 and one picture each.
            products.add(new JSONObject().fluentPut("id", 700 + i).fluentPut("name", "围巾" + i).fluentPut("image", "http://img.example.com/p" + i + ".png"));
        }
        shop.server.records("attention_companies").add(new JSONObject().fluentPut("weiId", 20001).fluentPut("userId", 20002)
                .fluentPut("userName", "吴二城主店").fluentPut("productCount", 6).fluentPut("productList", products));
        Seller.login("13900000001", "111111");
        // v2_found_tab4 on the found screen is the control whose click must start the company
        // list.
        Robolectric.buildActivity(V2FoundActivity.class).setup().visible().get().findViewById(R.id.v2_found_tab4).performClick();
        Activity companies = Robolectric.buildActivity(WeiShopCompanyListActivity.class, ShopServer.awaitStart(WeiShopCompanyListActivity.class)).setup().visible().get();
        GridView grid = Seller.rowOf(Seller.waitShown(companies.getWindow().getDecorView(), "吴二城主店")).findViewById(R.id.GridView1);
        // Six laid-out cells are needed, not six adapter items.
        Seller.waitFor(() -> grid.getChildCount() == 6);
        for (int i = 0; i < 6; i++) {
            View cell = grid.getChildAt(i);
            // Each cell needs a height and must end within the grid's height; getBottom is
            // relative to the grid.
            assertTrue("cell " + i + " at " + cell.getTop() + " of " + grid.getHeight(), cell.getHeight() > 0 && cell.getBottom() <= grid.getHeight());
        }
    }

    /** 推荐商户 → 新建 → 平台商城 at 720x1280 with eleven malls: 确定 stays on screen, the eleventh mall scrolls into view, and the form names the one picked. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mallPickerOfElevenMallsKeepsItsConfirm() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // Eleven suppliers, companyWeiid 30001 to 30011, named 平台商城1 to 平台商城11.
            shop.server.records("platform_supplier").add(new JSONObject().fluentPut("companyWeiid", 30000 + i).fluentPut("companyName", "平台商城" + i));
        }
        Seller.login("13900000001", "111111");
        Robolectric.buildActivity(MyRecommandMerchantActivity.class).setup().visible().get().findViewById(R.id.txt_new).performClick();
        Activity form = Robolectric.buildActivity(MyRecommandMerchantNewActivity.class, ShopServer.awaitStart(MyRecommandMerchantNewActivity.class)).setup().visible().get();
        // ll_mall opens the picker as a dialog, which is awaited below.
        form.findViewById(R.id.ll_mall).performClick();
        Seller.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RadioGroup malls = ShadowDialog.getLatestDialog().findViewById(R.id.list_mall);
        // getChildAt(10) is the eleventh mall's radio button.
        View eleventh = malls.getChildAt(10);
        // Two drags on the dialog's root from y 1100 to 100 move the picker's list toward its end.
        drag(eleventh.getRootView(), 1100, 100);
        drag(eleventh.getRootView(), 1100, 100);
        Seller.onScreen(eleventh).performClick();
        // The confirm must still be on screen after the scroll before it is clicked.
        Seller.onScreen(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure)).performClick();
        // The form's tv_mall must then read the picked mall's name.
        assertEquals("平台商城11", textOf(form.findViewById(R.id.tv_mall)));
    }
}
