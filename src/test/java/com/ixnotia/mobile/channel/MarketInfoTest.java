/*
 * Robolectric tests for the market information screens of operator 20006, against a ShopServer
 * rule seeded from Chan.DATA. Each test opens MarketInfoManagementActivity, directly or from
 * MarketManagementActivity, and waits for the market name to load. It then taps a row, builds the
 * activity Chan.next reports, and checks both that screen and what the server stored under
 * market_info or upload_image. Results from a child screen are handed back with receiveResult, and
 * reopening a fresh activity shows a change was saved rather than only displayed. addPictures
 * drives the album picker for the picture tests, writing the JPEG files it hands back.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.ChangeMarketIndustryActivity;
import com.ixnotia.mobile.ui.ChangeMarketInfoActivity;
import com.ixnotia.mobile.ui.MarketInfoManagementActivity;
import com.ixnotia.mobile.ui.MarketManagementActivity;
import com.ixnotia.mobile.ui.ModifyMarketDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.wasabeef.richeditor.RichEditor;

import java.io.File;
import java.io.FileOutputStream;

/** A market operator edits the market's information (MarketManagementActivity -> 市场信息). */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoTest {
    /**
     * JUnit creates a new instance for each test, so records a test adds or changes live in that
     * test's own ShopServer.
     */
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    @Test
    public void operatorChangesShopCount() throws Exception {
        Chan.login("20006", "123456");
        final Activity manage = Robolectric.buildActivity(MarketManagementActivity.class).setup().get();
        // The deposit text appearing marks the management screen's data as loaded before any row
        // is tapped.
        ShopServer.waitFor(() -> "￥500.00".equals(((TextView) manage.findViewById(R.id.tv_deposit)).getText().toString()));
        manage.findViewById(R.id.rl_market_info).performClick();
        Intent next = Chan.next();
        assertEquals(MarketInfoManagementActivity.class.getName(), next.getComponent().getClassName());

        final Activity info = Robolectric.buildActivity(MarketInfoManagementActivity.class, next).setup().get();
        ShopServer.waitFor(() -> "义乌小商品市场".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        // This is the seeded shop count, and it is also passed on as EXTRA_LAST_DATA so the edit
        // screen starts from the current value.
        assertEquals("120", ((TextView) info.findViewById(R.id.tv_shop_nums)).getText().toString());
        info.findViewById(R.id.rl_shop_nums).performClick();
        Intent edit = Chan.next();
        // ChangeMarketInfoActivity serves several fields, and EXTRA_CHANGE_TYPE says which one,
        // here the shop count.
        assertEquals(ChangeMarketInfoActivity.MARKET_NUMBER_KEY, edit.getStringExtra(ChangeMarketInfoActivity.EXTRA_CHANGE_TYPE));
        assertEquals("120", edit.getStringExtra(ChangeMarketInfoActivity.EXTRA_LAST_DATA));

        final Activity change = Robolectric.buildActivity(ChangeMarketInfoActivity.class, edit).setup().get();
        ((EditText) change.findViewById(R.id.et_content)).setText("");
        // An empty count is refused with the input_market_number toast, and the screen stays open.
        change.findViewById(R.id.btn_save).performClick();
        assertEquals(change.getString(R.string.input_market_number), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_content)).setText("150");
        change.findViewById(R.id.btn_save).performClick();
        // The screen finishes only after the save, so finishing marks the record as written.
        ShopServer.waitFor(change::isFinishing);
        JSONObject saved = shop.server.records("market_info").getJSONObject(0);
        // The count is stored as text under "count" and tied to the operator by weiId 20006.
        assertEquals("150", saved.getString("count"));
        assertEquals(20006, saved.getIntValue("weiId"));

        // Hands the edit screen's own result intent to the info screen's onActivityResult. The row
        // then shows 150 from that result without a reload.
        Shadows.shadowOf(info).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(change).getResultIntent());
        assertEquals("150", ((TextView) info.findViewById(R.id.tv_shop_nums)).getText().toString());
    }

    /** Each phone row reads the name of what it edits, the title of the edit screen its tap opens. */
    @Test
    public void eachPhoneRowReadsTheTitleOfItsEditScreen() throws Exception {
        Chan.login("20006", "123456");
        final Activity info = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        ShopServer.waitFor(() -> "义乌小商品市场".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        // Both rows are checked the same way, and each tap starts its own edit screen, read back
        // through Chan.next.
        for (int id : new int[] {R.id.rl_phone, R.id.rl_phone_number}) {
            ViewGroup row = info.findViewById(id);
            row.performClick();
            Activity change = Robolectric.buildActivity(ChangeMarketInfoActivity.class, Chan.next()).setup().get();
            // The row's first child is its label, and it must match the title of the edit screen
            // the row opens.
            assertEquals(change.getTitle().toString(), ((TextView) row.getChildAt(0)).getText().toString());
        }
    }

    /** Picked industries are saved: the picker closes with 修改成功, and reopening the screen shows their names. */
    @Test
    public void operatorChangesIndustries() throws Exception {
        Chan.login("20006", "123456");
        final Activity info = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        ShopServer.waitFor(() -> "义乌小商品市场".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        info.findViewById(R.id.rl_industry).performClick();
        final Activity change = Robolectric.buildActivity(ChangeMarketIndustryActivity.class, Chan.next()).setup().get();
        final LinearLayout rows = (LinearLayout) change.findViewById(R.id.ll_content);
        // The picker fills ll_content from the server, so three rows mean the industry list has
        // loaded.
        ShopServer.waitFor(() -> rows.getChildCount() == 3);
        // Ticks the third row and then the first; the saved names are checked after reopening.
        rows.getChildAt(2).findViewById(R.id.tv_check).performClick();
        rows.getChildAt(0).findViewById(R.id.tv_check).performClick();
        change.findViewById(R.id.btn_save).performClick();
        ShopServer.waitFor(change::isFinishing);
        // The change_success toast comes together with the picker finishing.
        assertEquals(change.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        final Activity again = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        // A new activity reads the saved industries back and shows their names joined by commas.
        ShopServer.waitFor(() -> "五金,箱包".equals(((TextView) again.findViewById(R.id.tv_industry)).getText().toString()));
    }

    /** A picture added is the market's: stored as its imgs, and reopening the screen shows it, with the next empty slot. */
    @Test
    public void operatorAddsAPictureShownOnReopening() throws Exception {
        final Activity info = addPictures(1);
        ShopServer.waitFor(() -> info.getString(R.string.upload_img_success).equals(ShadowToast.getTextOfLatestToast()));
        // The upload record's productImg is the URL the server gave the picture. The market must
        // store that same URL in both imgs and imglarge.
        String url = shop.server.records("upload_image").getJSONObject(0).getString("productImg");
        JSONObject market = shop.server.records("market_info").getJSONObject(0);
        assertEquals("[\"" + url + "\"]", market.getJSONArray("imgs").toJSONString());
        assertEquals("[\"" + url + "\"]", market.getJSONArray("imglarge").toJSONString());

        final Activity again = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        final ViewGroup slots = again.findViewById(R.id.ll_image_add);
        // Two slots are expected: the stored picture and the empty add slot after it.
        ShopServer.waitFor(() -> slots.getChildCount() == 2);
        // Only a filled slot shows the delete icon, and the empty slot hides it.
        assertEquals(View.VISIBLE, slots.getChildAt(0).findViewById(R.id.iv_delete_pic).getVisibility());
        assertEquals(View.GONE, slots.getChildAt(1).findViewById(R.id.iv_delete_pic).getVisibility());
    }

    /** On a 360x640dp phone, with five pictures added and the empty slot after them, the page scrolls to its last row, 市场地址. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLastRowScrollsIntoTheWindowUnderSixSlots() throws Exception {
        // Five pictures fill five slots and the empty slot makes six, which pushes the address row
        // down the page on this screen size.
        final Activity info = addPictures(5);
        final ViewGroup slots = info.findViewById(R.id.ll_image_add);
        ShopServer.waitFor(() -> slots.getChildCount() == 6);
        // The last row, 市场地址, is passed to Screens.scrollOnScreen, and the test has no assertion
        // beyond that call.
        Screens.scrollOnScreen(info.findViewById(R.id.rl_market_address));
    }

    /** A market picture the server no longer has is skipped: the next one still shows, followed by the empty slot. */
    @Test
    public void aPictureThatFailsToLoadIsSkipped() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 60x60 JPEG is stored base64-encoded as upload_image id 1, the only picture the server
        // holds.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shop.server.records("upload_image").add(new JSONObject().fluentPut("id", 1)
                .fluentPut("file", java.util.Base64.getEncoder().encodeToString(jpeg.toByteArray())));
        // Two URLs are used: the first asks for id 404, which no upload_image record has, and the
        // second asks for id 1. imgs and imglarge get the same list.
        com.alibaba.fastjson.JSONArray urls = com.alibaba.fastjson.JSONArray.parseArray(
                "[\"http://app.mall.example/api/uploaded_image?id=404\",\"http://app.mall.example/api/uploaded_image?id=1\"]");
        shop.server.records("market_info").getJSONObject(0).fluentPut("imgs", urls).fluentPut("imglarge", urls);
        Chan.login("20006", "123456");
        final Activity info = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        final ViewGroup slots = info.findViewById(R.id.ll_image_add);
        // Two slots appear rather than three: the missing picture adds none, leaving the stored
        // one and the empty slot.
        ShopServer.waitFor(() -> slots.getChildCount() == 2);
        // The first slot holds the loaded picture, as its visible delete icon shows.
        assertEquals(View.VISIBLE, slots.getChildAt(0).findViewById(R.id.iv_delete_pic).getVisibility());
    }

    /** 市场详情 saved in its editor is the market's: reopening 市场信息 shows it filled, and its editor opens with it. */
    @Test
    public void operatorSavesMarketDetailsShownOnReopening() throws Exception {
        Chan.login("20006", "123456");
        final Activity info = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        ShopServer.waitFor(() -> "义乌小商品市场".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        info.findViewById(R.id.rl_market_info).performClick();
        final Activity edit = Robolectric.buildActivity(ModifyMarketDetailsActivity.class, Chan.next()).setup().get();
        ((RichEditor) edit.findViewById(R.id.editor)).setHtml("<p>三楼新开灯具区</p>");
        edit.findViewById(R.id.btn_save).performClick();
        // Finishing marks the save as done.
        ShopServer.waitFor(edit::isFinishing);

        final Activity again = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        // Once details are stored, the row shows the click_look text rather than the HTML itself.
        ShopServer.waitFor(() -> again.getString(R.string.click_look).equals(((TextView) again.findViewById(R.id.tv_market_info)).getText().toString()));
        again.findViewById(R.id.rl_market_info).performClick();
        // The editor is reopened with the stored HTML under EXTRA_DATA.
        assertEquals("<p>三楼新开灯具区</p>", Chan.next().getStringExtra(ModifyMarketDetailsActivity.EXTRA_DATA));
    }

    /** The operator 20006 opens 市场信息 and gives its first slot that many photos from the album, as the picker hands them back. */
    private static Activity addPictures(int count) throws Exception {
        Chan.login("20006", "123456");
        final Activity info = Robolectric.buildActivity(MarketInfoManagementActivity.class).setup().get();
        ShopServer.waitFor(() -> "义乌小商品市场".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        // The add-image tap opens a dialog of sources, and item 1 is the album. Chan.next then
        // returns the album's pick intent.
        info.findViewById(R.id.iv_add_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = Chan.next();
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each photo is a real temporary JPEG file, so the screen has something to read.
            File photo = File.createTempFile("market", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Builds a JSON array of paths: for two photos it reads ["p0","p1"] once the closing
            // bracket is added below.
            paths.append(i == 0 ? "[\"" : ",\"").append(photo.getAbsolutePath()).append("\"");
        }
        // The picker's result is that JSON string under "data", and receiveResult delivers it to
        // the screen's onActivityResult. Callers wait for the upload's effects themselves.
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", paths + "]"));
        return info;
    }
}
