/*
 * Robolectric tests publish a purchase request through PublishPurchaseOrderActivity against a
 * ShopServer fixture: its length and industry checks, choosing an industry, attaching a camera
 * picture through PickOrTakeImageActivity, and how the album marks a picked picture. Child screens
 * are not run as a user would; the test takes the intent each click starts and hands back a result
 * with shadowOf(...).receiveResult. What was published is read from the server's purchase_orders
 * records.
 */
package com.ixnotia.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.callback.SchemeDispatcherActivity;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.ProductClassifyActivity;
import com.ixnotia.mobile.ui.PublishPurchaseOrderActivity;
import com.ixnotia.mobile.ui.PublishPurchaseOrderSuccessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/** Publish a purchase request (text, industry), with the screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRequestTest {
    /**
     * A new ShopServer is built for each test, since JUnit creates a new test instance per method.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/shop/data.json");

    @Test
    public void publishAPurchaseRequest() throws Exception {
        // The logged-in user is the one saved as weiId 10001 below.
        ShopLogin.login("13800000001", "123456");
        PublishPurchaseOrderActivity publish = Robolectric.buildActivity(PublishPurchaseOrderActivity.class).setup().get();
        EditText text = publish.findViewById(R.id.order_desc);
        text.setText("求购保温杯");
        // "求购保温杯" is 5 characters, under the minimum of 10, so publishing is refused with the
        // length toast.
        publish.findViewById(R.id.publish).performClick();
        assertEquals("采购需求10~140字", ShadowToast.getTextOfLatestToast());
        // This text has 18 characters, within 10 to 140, so the next check, the industry, is the
        // one that fails.
        text.setText("求购不锈钢保温杯五百个，要求带包装盒");
        publish.findViewById(R.id.publish).performClick();
        assertEquals("请选择发布行业", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.order_classify).performClick();
        // Clicking the industry row starts ProductClassifyActivity; the test takes that intent and
        // replies to it instead of running the page.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductClassifyActivity.class.getName(), pick.getComponent().getClassName());
        // The reply's data 12 is what the server stores as productsClass "12".
        Intent chosen = new Intent().putExtra("name", "日用百货").putExtra("data", 12);
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, chosen);
        publish.findViewById(R.id.publish).performClick();
        // Publishing is asynchronous, so the test waits for the record to appear.
        ShopServer.waitFor(() -> shop.server.records("purchase_orders").size() == 1);
        JSONObject saved = shop.server.records("purchase_orders").getJSONObject(0);
        assertEquals("求购不锈钢保温杯五百个，要求带包装盒", saved.getString("content"));
        assertEquals("12", saved.getString("productsClass"));
        assertEquals("10001", saved.getString("weiId"));
        // peek leaves the intent queued until the wait sees it; get then consumes it.
        ShopServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent done = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishPurchaseOrderSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The success page gets the cid the server assigned to the new request.
        assertEquals(saved.getIntValue("cid"), done.getIntExtra("id", -1));
    }

    /** 发布求购 as its link opens it: a picture taken in the picker is uploaded, shown in its slot with a new slot after it, and published with the request. */
    @Test
    public void aPictureGoesWithThePurchaseRequest() throws Exception {
        ShopLogin.login("13800000001", "123456");
        // The okwp link goes through SchemeDispatcherActivity, which starts the publish page; the
        // test builds that page from the started intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/procurement"));
        link.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        Robolectric.buildActivity(SchemeDispatcherActivity.class, link).setup();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishPurchaseOrderActivity.class.getName(), open.getComponent().getClassName());
        PublishPurchaseOrderActivity publish = Robolectric.buildActivity(PublishPurchaseOrderActivity.class, open).setup().get();
        ViewGroup slots = publish.findViewById(R.id.ll_image_add);
        // The first slot's add button opens a choice dialog; position 1 leads to the picker.
        slots.getChildAt(0).findViewById(R.id.iv_add_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PickOrTakeImageActivity picker = Robolectric.buildActivity(PickOrTakeImageActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
        // Clicking grid position 0 starts the camera, whose intent names its output file in
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 400x300 JPEG is written to that path, as the camera would, before the result comes
        // back.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no data intent, so the picker has to read the photo from the path it
        // handed out.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        // The picker's result is passed on to the publish page, which uploads the photo.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // An error toast also ends the wait, and the assert message then shows it.
        ShopServer.waitFor(() -> slots.getChildCount() == 2 || ShadowToast.getLatestToast() != null);
        assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), 2, slots.getChildCount());
        View first = slots.getChildAt(0);
        // The uploaded photo is set as the slot's background bitmap, with its delete mark shown.
        assertEquals(BitmapDrawable.class, first.findViewById(R.id.iv_add_img).getBackground().getClass());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_delete_pic).getVisibility());

        ((EditText) publish.findViewById(R.id.order_desc)).setText("求购不锈钢保温杯五百个，要求带包装盒");
        publish.findViewById(R.id.order_classify).performClick();
        Intent classes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Publishing again needs an industry, chosen the same way as in publishPAPurchaseRequest.
        shadowOf(publish).receiveResult(classes, Activity.RESULT_OK, new Intent().putExtra("name", "日用百货").putExtra("data", 12));
        publish.findViewById(R.id.publish).performClick();
        ShopServer.waitFor(() -> shop.server.records("purchase_orders").size() == 1);
        String picture = shop.server.records("purchase_orders").getJSONObject(0).getString("productImgs");
        // productImgs is a URL served for the upload; decoding it proves the published picture is
        // a readable image.
        assertNotNull(BitmapFactory.decodeStream(new URL(picture).openStream()));
    }

    /** 发布求购's album shows several pictures to a row; a picked one wears a mark unlike an unpicked one's. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlbumMarksAPickedPicture() throws Exception {
        // Three JPEGs are inserted into MediaStore so the album has pictures to show.
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < 3; i++) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
            try (OutputStream out = media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture))) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ShopLogin.login("13800000001", "123456");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("okwp://com.ixnotia.mobile/procurement"));
        link.setClass(RuntimeEnvironment.getApplication(), SchemeDispatcherActivity.class);
        Robolectric.buildActivity(SchemeDispatcherActivity.class, link).setup();
        PublishPurchaseOrderActivity publish = Robolectric.buildActivity(PublishPurchaseOrderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((ViewGroup) publish.findViewById(R.id.ll_image_add)).getChildAt(0).findViewById(R.id.iv_add_img).performClick();
        // Position 1 of the choice dialog opens the picker.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        PickOrTakeImageActivity picker = Robolectric.buildActivity(PickOrTakeImageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.gv_images);
        // Position 1 is picked and position 2 left unpicked, and their check marks are compared.
        grid.performItemClick(null, 1, 1);
        ShopViews.layout(picker);
        // The qualifiers give 360dp x 640dp at xhdpi, twice the base density, so 720 x 1280 pixels
        // covers the whole window.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        picker.getWindow().getDecorView().draw(new Canvas(screen));
        Rect picked = ShopViews.box(grid.getChildAt(1).findViewById(R.id.iv_check));
        Rect other = ShopViews.box(grid.getChildAt(2).findViewById(R.id.iv_check));
        // The two marks share a top edge, so both pictures sit in one row.
        assertEquals(picked.top, other.top);
        assertTrue(ShopViews.standingOut(screen, picked) > 0);
        // The two marks' centre pixels must differ once drawn.
        assertNotEquals(screen.getPixel(picked.centerX(), picked.centerY()), screen.getPixel(other.centerX(), other.centerY()));
    }
}
