/*
 * Drives pushes from the moment of delivery to the screen: a PushHelper pusher is registered,
 * StandInMiPushServer or StandInHuaweiPushServer delivers a message, and the main looper is idled
 * so the handling runs. MessageCenterActivity, MessageShowActivity, SystemMessageActivity and
 * PushMessageActivity then read what was stored, and rows are tapped to check which activity
 * starts. extra builds the key-value map a Mi push carries, and stored reads the "user"
 * DatabaseHelper by message type. Register, push and idle must come in that order before any
 * screen is built, or nothing has been stored yet.
 */
package com.ixnotia.mobile.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.huawei.android.pushagent.api.StandInHuaweiPushServer;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.GoodsItem;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import com.ixnotia.mobile.ui.MessageShowActivity;
import com.ixnotia.mobile.ui.MySmallStoreGoodsDetailActivity;
import com.ixnotia.mobile.ui.PushMessageActivity;
import com.ixnotia.mobile.ui.SystemMessageActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.utils.PushHelper;
import com.ixnotia.mobile.utils.UrlConfig;
import com.xiaomi.mipush.sdk.StandInMiPushServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes through the Xiaomi and Huawei stand-ins reach PushHelper, are stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelsTest {
    /**
     * Serves the links data file; some tests change its records through shop.server before opening
     * a screen.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/links/data.json");

    /**
     * Builds the Mi push map with type, title, content and a fixed senderTime. HashMap accepts a
     * null type, and the untyped case below uses that.
     */
    private static Map<String, String> extra(String type, String title, String content) {
        Map<String, String> extra = new HashMap<>();
        extra.put("type", type);
        extra.put("title", title);
        extra.put("content", content);
        extra.put("senderTime", "2026-12-15 20:00:00");
        return extra;
    }

    /** What the message box of one type reads from the store PushHelper wrote. */
    private static List<?> stored(int type) {
        // Opens the "user" database afresh on each call and returns its rows of the given type.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "user").listMessagesByType(type);
    }

    /**
     * The fixed screen size keeps the rows' on-screen boxes inside the window, so taps at their
     * centres hit them.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void xiaomiPushShowsInMessageCentreAndItsBox() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // Registering comes before the push; idling runs the work the registration posted.
        new PushHelper.XiaomiPusher().register(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // The push returns true once it is delivered; type "30" is the one that lands in the
        // WALLET box.
        assertTrue(StandInMiPushServer.push(RuntimeEnvironment.getApplication(), "mi1",
                extra("30", "钱包消息", "货款59.00元已到账")));
        shadowOf(Looper.getMainLooper()).idle();

        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the TextView showing the pushed content in the centre's last-message row, or null
        // if none shows it.
        TextView last = Screens.text(centre.getWindow().getDecorView(), "货款59.00元已到账");
        assertNotNull(last);
        // clickRow climbs from the text to its ListView row and taps that row.
        Links.clickRow(last);
        Intent box = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageShowActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("WALLET", box.getStringExtra("extra_type"));

        // visible() attaches the window, which the finger taps below need in order to be
        // dispatched.
        MessageShowActivity show = Robolectric.buildActivity(MessageShowActivity.class, box).setup().visible().get();
        final TextView[] row = new TextView[1];
        // The one-element array lets the lambda pass out the TextView it found.
        ShopServer.waitFor(() -> (row[0] = Screens.text(show.getWindow().getDecorView(), "货款59.00元已到账")) != null);
        // a finger on the message's words, then on the row's 供货 button, opens the wallet each time
        for (View on : new View[] {row[0], ((View) row[0].getParent()).findViewById(R.id.btn_supply)}) {
            // Each tap lands at the centre of the view's on-screen box: first the message text,
            // then its row's btn_supply.
            Rect at = ShopViews.box(on);
            ShopViews.fingerAt(show.getWindow().getDecorView(), at.centerX(), at.centerY());
            // Idling for a second lets the tap's click handling run before the start is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each of the two taps must start WalletActivity again.
            ShopServer.awaitStart(WalletActivity.class);
        }
    }

    /** A 采购消息 pushed with no extra shows in its box, and a tap on it opens nothing. */
    @Test
    public void purchaseNoticeWithoutExtraShowsInItsBox() throws Exception {
        HomeLogin.login("13800000001", "123456");
        new PushHelper.XiaomiPusher().register(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandInMiPushServer.push(RuntimeEnvironment.getApplication(), "mi5", extra("53", "采购消息", "求购五金配件")));
        shadowOf(Looper.getMainLooper()).idle();

        // The box is opened directly with PURCHASE and 53, the same type the push used.
        Intent box = new Intent(RuntimeEnvironment.getApplication(), MessageShowActivity.class)
                .putExtra("extra_type", "PURCHASE").putExtra("extra_types", 53);
        MessageShowActivity show = Robolectric.buildActivity(MessageShowActivity.class, box).setup().get();
        final TextView[] row = new TextView[1];
        ShopServer.waitFor(() -> (row[0] = Screens.text(show.getWindow().getDecorView(), "求购五金配件")) != null);
        Links.clickRow(row[0]);
        // Null means the tap on the row started no activity.
        assertNull(shadowOf(show).getNextStartedActivity());
    }

    /** A 物流通知 row opens the logistics page of its own order. */
    @Test
    public void logisticsNoticeOpensItsOrdersLogistics() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // The default URLs give the logistics link its base before the box builds it.
        UrlConfig.initDefaultUrls(RuntimeEnvironment.getApplication()); // as the app's login does
        new PushHelper.XiaomiPusher().register(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> notice = extra("33", "物流通知", "订单5301已发货");
        // objectId carries the order number that must end up as orderno=5301 in the URL.
        notice.put("objectId", "5301");
        assertTrue(StandInMiPushServer.push(RuntimeEnvironment.getApplication(), "mi4", notice));
        shadowOf(Looper.getMainLooper()).idle();

        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Links.clickRow(Screens.text(centre.getWindow().getDecorView(), "订单5301已发货"));
        Intent box = shadowOf(centre).getNextStartedActivity();
        assertEquals("LOGISTICS", box.getStringExtra("extra_type"));

        MessageShowActivity show = Robolectric.buildActivity(MessageShowActivity.class, box).setup().get();
        final TextView[] row = new TextView[1];
        ShopServer.waitFor(() -> (row[0] = Screens.text(show.getWindow().getDecorView(), "订单5301已发货")) != null);
        Links.clickRow(row[0]);
        // The started WebExActivity carries the logistics link under "url".
        String url = ShopServer.awaitStart(WebExActivity.class).getStringExtra("url");
        assertTrue(url, url.endsWith("lookwl?orderno=5301"));
    }

    @Test
    public void huaweiSystemMessageLeadsToTheSystemMessageList() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // The Huawei path takes the message as JSON bytes, encoded in UTF-8 below, not as a map.
        new PushHelper.HuaweiPusher().register(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        String message = "{\"type\":20,\"title\":\"系统消息\",\"content\":\"有新的系统通知\"}";
        assertTrue(StandInHuaweiPushServer.push(RuntimeEnvironment.getApplication(), message.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();

        // the extras MessageCenterActivity passes for the system row
        Intent box = new Intent(RuntimeEnvironment.getApplication(), MessageShowActivity.class);
        // These SYSTEM and 20 extras select the box the pushed type 20 message is stored in.
        box.putExtra("extra_type", "SYSTEM");
        box.putExtra("extra_types", 20);
        MessageShowActivity show = Robolectric.buildActivity(MessageShowActivity.class, box).setup().get();
        final TextView[] row = new TextView[1];
        ShopServer.waitFor(() -> (row[0] = Screens.text(show.getWindow().getDecorView(), "有新的系统通知")) != null);
        // Tapping the system row must start SystemMessageActivity rather than show the message
        // itself.
        Links.clickRow(row[0]);
        Intent next = shadowOf(show).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), next.getComponent().getClassName());

        SystemMessageActivity list = Robolectric.buildActivity(SystemMessageActivity.class, next).setup().get();
        // The list loads its messages from the server's system_message records, not from the
        // stored push.
        ShopServer.waitFor(() -> Screens.text(list.getWindow().getDecorView(), "今晚22点起系统维护两小时") != null);
        assertNotNull(Screens.text(list.getWindow().getDecorView(), "系统维护通知"));
    }

    /** A system message of type 3 that names a product opens that product's detail. */
    @Test
    public void productSystemMessageOpensTheProduct() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // The first system_message record becomes type 3 naming product 9101, and a product with
        // proNum 9101 is added so that product can be found.
        shop.server.records("system_message").set(0, JSON.parseObject("{\"id\":2,\"type\":3,\"title\":\"新品\",\"minTitle\":\"保温杯上新\",\"widOrPid\":\"9101\"}"));
        shop.server.records("product").add(JSON.parseObject("{\"proNum\":9101,\"name\":\"不锈钢保温杯\",\"price\":45.0}"));
        SystemMessageActivity list = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        final TextView[] row = new TextView[1];
        ShopServer.waitFor(() -> (row[0] = Screens.text(list.getWindow().getDecorView(), "保温杯上新")) != null);
        Links.clickRow(row[0]);
        Intent product = ShopServer.awaitStart(MySmallStoreGoodsDetailActivity.class);
        // The detail intent's KEY_GOODS_ITEM JSON must decode to proNum 9101.
        assertEquals(9101, JSON.parseObject(product.getStringExtra(MySmallStoreGoodsDetailActivity.KEY_GOODS_ITEM), GoodsItem.class).getProNum());
    }

    @Test
    public void newProductAndUntypedPushesAreNotStored() throws Exception {
        HomeLogin.login("13800000001", "123456");
        new PushHelper.XiaomiPusher().register(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // a new-product notice is broadcast but kept out of the message store
        assertTrue(StandInMiPushServer.push(RuntimeEnvironment.getApplication(), "mi2", extra("52", "新品", "李四百货上新了")));
        // a message without a type is dropped
        assertTrue(StandInMiPushServer.push(RuntimeEnvironment.getApplication(), "mi3", extra(null, "?", "无类型")));
        // One idle lets both pushes be handled before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The type 52 notice must not be in the message store.
        assertEquals(0, stored(52).size());
        List<Intent> pushed = new ArrayList<>();
        // Only broadcasts with ACTION_PUSH_MESSAGE are counted; others the app sent are ignored.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PushHelper.ACTION_PUSH_MESSAGE.equals(sent.getAction())) {
                pushed.add(sent);
            }
        }
        // Exactly one push broadcast, and it is the type 52 notice, so the untyped message
        // produced none.
        assertEquals(1, pushed.size());
        assertEquals(52, pushed.get(0).getIntExtra("type", 0));
    }

    /** The push message list (PushMessageActivity) shows what a push through the Huawei stand-in stored. */
    @Test
    public void pushMessageListShowsAStoredPush() throws Exception {
        HomeLogin.login("13800000001", "123456");
        new PushHelper.HuaweiPusher().register(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // This message has a senderTime, and that time must be shown in the list.
        String message = "{\"type\":20,\"title\":\"系统消息\",\"content\":\"仓库盘点通知\",\"senderTime\":\"2026-12-15 20:00:00\"}";
        assertTrue(StandInHuaweiPushServer.push(RuntimeEnvironment.getApplication(), message.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();

        PushMessageActivity list = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
        // The list's row views are built so Screens.text can find the content and the time.
        shadowOf((ListView) list.findViewById(R.id.lv_pushlistView)).populateItems();
        assertNotNull(Screens.text(list.getWindow().getDecorView(), "仓库盘点通知"));
        assertNotNull(Screens.text(list.getWindow().getDecorView(), "2026-12-15 20:00:00"));
    }
}
