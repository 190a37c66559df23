/*
 * Robolectric tests of the mine page and the screens opened from it. Each test logs in as a seeded
 * user or stays a guest, builds the activity, and waits on ShopServer until the server's answers
 * reach the views. It then moves on to the next screen by building it from the intent the last one
 * started. The QR test renders real bitmaps, decodes them with ZXing through decode and hands the
 * text to the scanner activity, while toast counts check that no error was shown.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.qrcode.core.Capture;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationChangeActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My page hub shows my order and product counts and my QR card; a guest is sent to login. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    @Test
    public void mineShowsCountsAndQrCard() throws Exception {
        HomeLogin.login("13800000001", "123456");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        // findViewById is checked for null before the casts, so a poll made before the views exist
        // returns false instead of throwing.
        ShopServer.waitFor(() -> activity.findViewById(R.id.mine_order_msg_num) != null
                && "(2)".equals(((TextView) activity.findViewById(R.id.mine_order_msg_num)).getText().toString())
                && "(2)".equals(((TextView) activity.findViewById(R.id.mine_product_msg_num)).getText().toString()));
        activity.findViewById(R.id.mine_qrcode).performClick();
        // The card is a popup window, so its views are looked up in the popup's content view, not
        // in the activity.
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        assertEquals("张三", ((TextView) card.getContentView().findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("微店号：10001", ((TextView) card.getContentView().findViewById(R.id.tv_user_id)).getText().toString());
    }

    /** A user without a stored card gets one: the code its picture shows is his shop's link, which the scanner opens as his shop. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyUsersQrCardScansToHisShop() throws Exception {
        // This test runs in NATIVE graphics mode so bitmaps hold real pixels, which QR decoding
        // needs; Robolectric's legacy graphics mode does not draw them.
        HomeLogin.login("13800000005", "123456");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        // performClick returns true only once a click listener is set, so the wait retries until
        // the QR button is wired and its click has gone through.
        ShopServer.waitFor(() -> activity.findViewById(R.id.mine_qrcode).performClick());
        ImageView code = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_mine_qrcode);
        String[] link = new String[1];
        // The lambda stores the decoded text in the array as it tests it; decode returns null
        // while the image is not yet a readable code, so the poll repeats.
        ShopServer.waitFor(() -> (link[0] = decode(code.getDrawable())) != null);
        Capture scanner = Robolectric.buildActivity(Capture.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The scanner gets the text as if its camera had read it.
        scanner.handleDecode(link[0]);
        Intent next = Chan.awaitNext();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        // The shop extra is JSON, parsed as a WeiShop to read its user id.
        assertEquals(10005, JSON.parseObject(next.getStringExtra(StoreActivity.EXTRA_WEISHOP), WeiShop.class).getUserId());
        // a card its owner never showed in this run scans to his shop as well
        Robolectric.buildActivity(Capture.class).setup().get().handleDecode("http://10002.m.shop.example");
        next = Chan.awaitNext();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10002, JSON.parseObject(next.getStringExtra(StoreActivity.EXTRA_WEISHOP), WeiShop.class).getUserId());
    }

    /** 我的店铺 of a user with no store record of its own: his store and its 店主资料 answer from his user record, with his name and products. */
    @Test
    public void myStoreShowsHisNameAndProducts() throws Exception {
        HomeLogin.login("13800000001", "123456");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.my_shop).performClick();
        // Chan.awaitNext supplies the intent that the 我的店铺 click started, and the store screen is
        // built from it.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, Chan.awaitNext()).setup().get();
        ShopServer.waitFor(() -> Chan.text(store).contains("张三的小店\n") && Chan.text(store).contains("全部商品"));
        store.findViewById(R.id.shopImage).performClick();
        UserInfoPreviewActivity profile = Robolectric.buildActivity(UserInfoPreviewActivity.class, ShopServer.awaitStart(UserInfoPreviewActivity.class)).setup().get();
        ShopServer.waitFor(() -> "张三的小店".equals(((TextView) profile.findViewById(R.id.tv_shop_name)).getText().toString()));
        // The latest toast's text is the assertion message, so a failure names the toast that
        // appeared.
        assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }

    /** The 主营 小店设置 saved reads under one 主营： on 我的店铺 and on its 店主资料. */
    @Test
    public void savedShopMajorReadsOneLabel() throws Exception {
        HomeLogin.login("13800000002", "654321");
        // The 主营 row opens the editor; awaitStart returns its intent so that the editor can be
        // built.
        Robolectric.buildActivity(MyInformationActivity.class).setup().get().findViewById(R.id.rl_major).performClick();
        MyInformationChangeActivity change = Robolectric.buildActivity(MyInformationChangeActivity.class, ShopServer.awaitStart(MyInformationChangeActivity.class)).setup().get();
        ShopServer.type(change, R.id.et_username, "日用百货");
        change.findViewById(R.id.btn_change_save).performClick();
        // Waits until the save finishes the editor, before the store screen is opened.
        ShopServer.waitFor(change::isFinishing);
        Robolectric.buildActivity(MineActivity.class).setup().get().findViewById(R.id.my_shop).performClick();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, ShopServer.awaitStart(StoreActivity.class)).setup().get();
        // Exact equality, so a doubled label such as 主营：主营：日用百货 would fail; contentEquals compares
        // against the TextView's CharSequence.
        ShopServer.waitFor(() -> "主营：日用百货".contentEquals(((TextView) store.findViewById(R.id.shopSignature)).getText()));
        store.findViewById(R.id.shopImage).performClick();
        UserInfoPreviewActivity profile = Robolectric.buildActivity(UserInfoPreviewActivity.class, ShopServer.awaitStart(UserInfoPreviewActivity.class)).setup().get();
        ShopServer.waitFor(() -> "主营：日用百货".contentEquals(((TextView) profile.findViewById(R.id.tv_shop_major)).getText()));
    }

    /** The text of the QR code the picture shows, or null. */
    public static String decode(Drawable picture) {
        // a picture fetched anew fades in over the placeholder: its last layer
        Bitmap b = ((BitmapDrawable) (picture instanceof LayerDrawable ? ((LayerDrawable) picture).getDrawable(1) : picture)).getBitmap();
        // One int per pixel, width times height: a 300 by 300 picture takes 90000.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // The stride equals the width, so the rows are packed one after another in the ARGB array
        // that the luminance source reads.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // RGBLuminanceSource turns the ARGB pixels into grey levels, HybridBinarizer turns
            // those into black and white, and QRCodeReader decodes the code, throwing when it
            // finds none.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any failure reads as null, which a caller's wait treats as not yet ready.
            return null;
        }
    }

    @Test
    public void guestMineSendsTheUserToLogin() throws Exception {
        // No login: the page is built for a guest.
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Clears the activities started during setup, so the next one read is the one the click
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.user_info).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A distributor's mine page shows, on its first open, the recommend bonus and the incentive sums the server keeps for that user. */
    @Test
    public void distributorSeesOwnRecommendBonus() throws Exception {
        HomeLogin.login("13800000005", "123456");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Polls until the bonus sum arrives; the distribution sum is read only after that.
        ShopServer.waitFor(() -> "36.50".equals(((TextView) activity.findViewById(R.id.tv_money_sums)).getText().toString()));
        assertEquals("30.00", ((TextView) activity.findViewById(R.id.tv_distribution_sums)).getText().toString());
        // their heading, then 微积分 / 微心 / 微支点 (the supplier block's order): the sums of his own records of that kind
        ShopServer.waitFor(() -> Chan.text(activity).contains("消费激励\n微积分\n12.50\n微心\n7\n微支点\n3.25\n"));
    }

    /** A distributor without a bonus record reads zero amounts, with no error toast. */
    @Test
    public void distributorWithoutBonusReadsZero() throws Exception {
        // Empties the server's recommend_bonus records before the login, so this user has none.
        shop.server.records("recommend_bonus").clear();
        HomeLogin.login("13800000005", "123456");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        ShopServer.waitFor(() -> "0.00".equals(((TextView) activity.findViewById(R.id.tv_money_sums)).getText().toString()));
        assertEquals("0.00", ((TextView) activity.findViewById(R.id.tv_supplier_sums)).getText().toString());
        // No toast at all; if one appeared, its text is the failure message.
        assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }
}
