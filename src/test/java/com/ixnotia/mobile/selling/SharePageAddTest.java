/*
 * Covers creating a share page from the share zone and the screens it passes through. The add cell
 * starts AddSharePrefectureActivity for a result; a first-add hint dialog leads to
 * ShareProductSelectListActivity, also for a result. Each result is handed back with
 * receiveResult, because activities built separately are not linked. After saving, the zone's list
 * shows the new page, which then opens with its product. Further tests check that the picker only
 * offers products on sale now, that saving needs a title before products, and, from pixels, how
 * both templates draw their add cells.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageListFragment;
import com.ixnotia.mobile.ui.shareprefecture.AddSharePrefectureActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.ui.shareprefecture.ShareProductSelectListActivity;
import com.ixnotia.mobile.ui.shareprefecture.fragment.AddShareSingleFragment;
import com.ixnotia.mobile.ui.shareprefecture.fragment.SharePageListFragment;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Add a share page from my share zone (SharePrefectureActivity with my share_one, as the store pages start it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SharePageAddTest {
    /**
     * This class loads its own data file, not the one the other selling tests use.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/shelves-and-contacts.json");

    @After
    public void logOut() {
        // AppContext keeps the login user across tests, so it is cleared after each test to keep
        // one test's login from reaching the next.
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void newPageWithAPickedProductIsSavedAndListed() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        SharePrefectureActivity zone = Robolectric.buildActivity(SharePrefectureActivity.class,
                new Intent().putExtra("share_one", 20001)).setup().get();
        View mine = Seller.fragment(zone, SharePageListFragment.class, 0).getView();
        Seller.waitShown(mine, "夏日毛巾专场");

        mine.findViewById(R.id.cv_go_add).performClick();
        // The request is kept so the add page's result can later be handed back to the zone with
        // the same intent.
        ShadowActivity.IntentForResult addStart = shadowOf(zone).getNextStartedActivityForResult();
        assertEquals(AddSharePrefectureActivity.class.getName(), addStart.intent.getComponent().getClassName());
        AddSharePrefectureActivity add = Robolectric.buildActivity(AddSharePrefectureActivity.class, addStart.intent).setup().get();
        ((EditText) add.findViewById(R.id.et_title)).setText("冬季保暖专场");
        // The add cell is polled until it exists before it is clicked.
        Seller.waitFor(() -> add.findViewById(R.id.iv_add) != null);
        add.findViewById(R.id.iv_add).performClick();
        // first add: the hint about the cloud library, then on to the picker
        Seller.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
        ShadowActivity.IntentForResult pickStart = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ShareProductSelectListActivity.class.getName(), pickStart.intent.getComponent().getClassName());
        // The picker must receive type_id 1 from the add page.
        assertEquals(1, pickStart.intent.getIntExtra("type_id", 0));

        ShareProductSelectListActivity pick = Robolectric.buildActivity(ShareProductSelectListActivity.class, pickStart.intent).setup().get();
        View list = pick.getWindow().getDecorView();
        Seller.waitShown(list, "竹纤维毛巾");
        ListView rows = Seller.find(list, ListView.class);
        // my products on sale; another shop's and my off-shelf ones are not offered
        assertEquals(Arrays.asList("竹纤维毛巾", "真丝眼罩"), Seller.rows(rows, ProductListModel.class, ProductListModel::getProductName));
        Seller.rowOf(Seller.findText(list, "竹纤维毛巾")).findViewById(R.id.iv_select).performClick();
        // The confirm label carries the selection count, so waiting for 确定(1) also proves exactly
        // one row was selected.
        Seller.waitShown(list, "确定(1)").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The picker's result is handed to the add page by hand, since Robolectric does not pass
        // results between activities built separately.
        shadowOf(add).receiveResult(pickStart.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        Seller.waitShown(add.getWindow().getDecorView(), "竹纤维毛巾");

        Seller.waitShown(add.getWindow().getDecorView(), "保存").performClick();
        Seller.waitFor(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Index 2: the data file holds two pages already (pageNeedsATitleAndProducts counts them),
        // so the new page is the third record.
        JSONObject saved = shop.server.records("share_pages").getJSONObject(2);
        assertEquals("冬季保暖专场", saved.getString("pageTitle"));
        // shelveIds holds the id of the single picked product.
        assertEquals("501", saved.getString("shelveIds"));
        assertEquals("20001", saved.getString("shareOne"));
        shadowOf(zone).receiveResult(addStart.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView pages = Seller.find(mine, ListView.class);
        Seller.waitFor(() -> Seller.rows(pages, SharePageDetailModel.class, SharePageDetailModel::getPageTitle).contains("冬季保暖专场"));
        // The new page is listed after the page that was already there.
        assertEquals(Arrays.asList("夏日毛巾专场", "冬季保暖专场"), Seller.rows(pages, SharePageDetailModel.class, SharePageDetailModel::getPageTitle));
        // the page opens with its product
        int position = pages.getCount() - 1;
        // performItemClick needs a row view, so the adapter builds one for the last position.
        pages.performItemClick(pages.getAdapter().getView(position, null, pages), position, pages.getItemIdAtPosition(position));
        Intent open = shadowOf(zone).getNextStartedActivity();
        assertEquals(SharePageDetailsActivity.class.getName(), open.getComponent().getClassName());
        SharePageDetailsActivity page = Robolectric.buildActivity(SharePageDetailsActivity.class, open).setup().get();
        // pulled down once (here the page's answer may come before its menu is made, which the screen does not expect)
        page.onRefresh();
        Seller.waitShown(page.getWindow().getDecorView(), "竹纤维毛巾");
        // titled with my shop's name, as the pages I made before
        Seller.waitFor(() -> "周一工厂店".contentEquals(page.getTitle()));
    }

    @Test
    public void pickerOffersWhatIsOnSaleNow() throws Exception {
        Seller.login("13900000001", "111111");
        ProductManageActivity manage = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        View onSale = Seller.fragment(manage, ProductManageListFragment.class, 0).getView();
        // One product is taken down first, so the picker below has to reflect the current shelf
        // state.
        Seller.rowOf(Seller.waitShown(onSale, "真丝眼罩")).findViewById(R.id.tv_down_shelve).performClick();
        Seller.waitFor(() -> Seller.findText(onSale, "真丝眼罩") == null);
        // the picker as the add page starts it
        ShareProductSelectListActivity pick = Robolectric.buildActivity(ShareProductSelectListActivity.class,
                new Intent().putExtra("type_id", 1).putExtra("shelveIds", "")).setup().get();
        ListView rows = Seller.find(pick.getWindow().getDecorView(), ListView.class);
        Seller.waitShown(rows, "竹纤维毛巾");
        // One element only: the product taken down is gone, and the remaining one shows with its
        // retail price.
        assertEquals(Arrays.asList("竹纤维毛巾 29.0"), Seller.rows(rows, ProductListModel.class, p -> p.getProductName() + " " + p.getRetailPrice()));
    }

    @Test
    public void pageNeedsATitleAndProducts() throws Exception {
        ShopServer.logIn("13900000001", "111111");
        // Built without extras, straight to the validation.
        AddSharePrefectureActivity add = Robolectric.buildActivity(AddSharePrefectureActivity.class).setup().get();
        View save = Seller.waitShown(add.getWindow().getDecorView(), "保存");
        save.performClick();
        // The title is checked before the products: with both missing, only the title message
        // appears.
        assertEquals("请输入分享页标题", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_title)).setText("冬季保暖专场");
        save.performClick();
        assertEquals("请添加分享商品", ShadowToast.getTextOfLatestToast());
        // Still two records: neither refused attempt saved a page.
        assertEquals(2, shop.server.records("share_pages").size());
    }

    /** The add cells of both templates pick products: each shows a word on its ground, and not the add-picture art's 添加图片. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAddCellsDoNotReadAddPicture() throws Exception {
        // A 4x4 ARGB_8888 bitmap is 4*4*4 = 64 bytes, so the buffer fits it exactly.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(64));
        ShopServer.logIn("13900000001", "111111");
        SharePrefectureActivity zone = Robolectric.buildActivity(SharePrefectureActivity.class,
                new Intent().putExtra("share_one", 20001)).setup().get();
        View mine = Seller.fragment(zone, SharePageListFragment.class, 0).getView();
        Seller.waitShown(mine, "夏日毛巾专场");
        mine.findViewById(R.id.cv_go_add).performClick();
        AddSharePrefectureActivity add = Robolectric.buildActivity(AddSharePrefectureActivity.class,
                shadowOf(zone).getNextStartedActivityForResult().intent).setup().get();
        Seller.waitFor(() -> add.findViewById(R.id.iv_add) != null);
        assertShowsItsOwnWord(add, add.findViewById(R.id.iv_add));
        // Switches to the single template; idling the looper lets AddShareSingleFragment and its
        // add cell appear.
        add.findViewById(R.id.rb_template_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsItsOwnWord(add, Seller.fragment(add, AddShareSingleFragment.class, 0).getView().findViewById(R.id.iv_icon));
    }

    /**
     * Draws the whole window into a 720x1280 bitmap (360dp by 640dp at the xhdpi 2x scale) and
     * draws the add-picture art scaled to the cell's box. It counts pixels whose ShopViews.light
     * differs from the art by more than 240, and the pixels ShopViews.standingOut reports. The
     * cell passes when more than 5% of its box stands out (mark*20 > area) and more than 2%
     * differs from the art (unlike*50 > area).
     */
    private static void assertShowsItsOwnWord(Activity activity, View cell) {
        ShopViews.layout(activity);
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        Rect box = ShopViews.box(cell);
        Bitmap art = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
        Drawable addPicture = activity.getResources().getDrawable(R.drawable.ic_add_img_defalut, null);
        addPicture.setBounds(0, 0, box.width(), box.height());
        addPicture.draw(new Canvas(art));
        // left and top are saved before clipping, because the art's coordinates are relative to
        // the unclipped box; x - left maps a screen pixel to its art pixel.
        int left = box.left, top = box.top, unlike = 0;
        // Clipping to the screen keeps getPixel inside the 720x1280 bitmap when the cell reaches
        // past the edge.
        box.intersect(0, 0, 720, 1280);
        for (int x = box.left; x < box.right; x++) {
            for (int y = box.top; y < box.bottom; y++) {
                unlike += Math.abs(ShopViews.light(screen.getPixel(x, y)) - ShopViews.light(art.getPixel(x - left, y - top))) > 240 ? 1 : 0;
            }
        }
        int mark = ShopViews.standingOut(screen, box), area = box.width() * box.height();
        assertTrue(mark + " px of " + box + " stand out from its ground", mark * 20 > area);
        assertTrue(unlike + " px of " + box + " differ from the add-picture art", unlike * 50 > area);
    }
}
