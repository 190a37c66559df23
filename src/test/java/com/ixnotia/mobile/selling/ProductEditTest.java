/*
 * Drives the product editor under Robolectric for new products, edits, drafts, pictures and
 * platform audits, opening it with a product_id extra as the list's buttons do. It runs against
 * the selling fixture served by a ShopServer rule. Each test logs in, builds the editor and, for
 * an existing product, waits until the title box is filled, which shows the server load is done.
 * Changes are confirmed from the server's products records through saved, from the result the
 * editor sets, or by opening the manager, the batch screen or the editor again. Two tests run on a
 * 360x640 configuration with the activity visible, so views have real screen positions.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.productmanage.ProductAuditRejectSuccessActivity;
import com.ixnotia.mobile.ui.productmanage.ProductBatchOptActivity;
import com.ixnotia.mobile.ui.productmanage.ProductEditActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Post or edit a product (ProductEditActivity, with the extras the product list's edit / new buttons pass). */
@RunWith(RobolectricTestRunner.class)
public class ProductEditTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    /**
     * Looks a product up by id in the server's products records, comparing both sides as strings
     * so a numeric or string productId both match. It returns the record itself, so puts on it
     * change what the server serves; it returns null when no id matches.
     */
    private static JSONObject saved(ShopServer shop, int id) {
        for (Object o : shop.server.records("products")) {
            if (String.valueOf(id).equals(String.valueOf(((JSONObject) o).get("productId")))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void editLoadsMyProductAndSavesADraft() throws Exception {
        Seller.login("13900000001", "111111");
        Intent intent = new Intent().putExtra("product_id", 502);
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, intent).setup().get();
        // An existing product's id gives the title 编辑产品, whereas -1 gives 发布产品.
        assertEquals("编辑产品", activity.getTitle().toString());
        EditText title = activity.findViewById(R.id.et_product_name);
        // The title box fills only after the product loads, so its length signals that the form is
        // ready.
        Seller.waitFor(() -> title.getText().length() > 0);
        assertEquals("加厚浴巾", title.getText().toString());
        // each number under its word
        List<String> shown = Seller.texts(activity.getWindow().getDecorView());
        // Reads the five texts starting at 供货价, so each price must come right after its label:
        // 45.5 after 供货价 and 79.0 after 零售价.
        assertEquals(Arrays.asList("供货价", "45.5", "零售价", "79.0", "佣金"), shown.subList(shown.indexOf("供货价"), shown.indexOf("供货价") + 5));
        assertEquals("库存", shown.get(shown.indexOf("60") - 1));

        title.setText("加厚纯棉浴巾");
        // Saving a draft finishes the editor with RESULT_OK and product_id 502 in the result, and
        // the server record holds the new title.
        activity.findViewById(R.id.btn_save_draf).performClick();
        Seller.waitFor(activity::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("加厚纯棉浴巾", saved(shop, 502).getString("productTitle"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(502, shadowOf(activity).getResultIntent().getIntExtra("product_id", 0));
        // the drafts tab and the reopened editor read what was saved
        ProductManageActivity manage = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        // Tab 2 of the manager is expected to show the saved title, and a second editor built from
        // the same intent must load the saved title, not the old one.
        Seller.waitShown(Seller.tab(manage, 2), "加厚纯棉浴巾");
        ProductEditActivity again = Robolectric.buildActivity(ProductEditActivity.class, intent).setup().get();
        EditText reopened = again.findViewById(R.id.et_product_name);
        Seller.waitFor(() -> "加厚纯棉浴巾".contentEquals(reopened.getText()));
    }

    /** A title and 零售价 edit, posted, shows in the on-sale list, whose 批量操作 row reads the 零售价. */
    @Test
    public void titleEditOfADecimalDistributionPriceKeepsTheOnSaleList() throws Exception {
        Seller.login("13900000001", "111111");
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, new Intent().putExtra("product_id", 502)).setup().get();
        EditText title = activity.findViewById(R.id.et_product_name);
        Seller.waitFor(() -> title.getText().length() > 0);
        title.setText("加厚珊瑚绒浴巾");
        ((EditText) activity.findViewById(R.id.et_price)).setText("88.5");
        activity.findViewById(R.id.btn_post_product).performClick();
        Seller.waitFor(activity::isFinishing);
        // its 分销价 45.5 is kept as the number sent, which the list's whole-number field takes
        ProductManageActivity manage = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        View onSale = Seller.tab(manage, 0);
        Seller.waitShown(onSale, "加厚珊瑚绒浴巾");
        onSale.findViewById(R.id.batch_operation).performClick();
        // ShopServer.awaitStart returns the intent the batch button starts, which is used to build
        // the batch screen; its row must print the retail price with two decimals, as ￥88.50.
        ProductBatchOptActivity batch = Robolectric.buildActivity(ProductBatchOptActivity.class, ShopServer.awaitStart(ProductBatchOptActivity.class)).setup().get();
        View row = Seller.rowOf(Seller.waitShown(batch.findViewById(R.id.batch_lv), "加厚珊瑚绒浴巾"));
        assertEquals("￥88.50", ((TextView) row.findViewById(R.id.tv_gradient_retail_price)).getText().toString());
    }

    /** On a 360x640 screen the new product's form scrolls to 发布, reached beside 存草稿, which checks the product. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void publishingWithoutMainImageIsRefused() throws Exception {
        Seller.login("13900000001", "111111");
        Intent intent = new Intent().putExtra("product_id", -1);
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, intent).setup().visible().get();
        assertEquals("发布产品", activity.getTitle().toString());
        ((EditText) activity.findViewById(R.id.et_product_name)).setText("新毛巾");
        View post = activity.findViewById(R.id.btn_post_product);
        // Scrolls the form so that the post button's parent sits at the top, and the button goes
        // through Seller.onScreen before the click.
        activity.findViewById(R.id.ll_content).scrollTo(0, ((View) post.getParent()).getTop());
        Seller.onScreen(post).performClick();
        assertEquals("请为产品添加主图", ShadowToast.getTextOfLatestToast());
        // A product with no main image gets the toast, the editor stays open, and the products
        // records still number the fixture's six.
        assertTrue(!activity.isFinishing() && shop.server.records("products").size() == 6);
    }

    /** On a 360x640 screen a product with three pictures scrolls to its grid's end, whose add slot a finger opens. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void addSlotAfterThreePicturesScrollsIntoTheWindow() throws Exception {
        // Two extra image URLs beside the main picture make three pictures, so the grid holds four
        // items with the add slot last.
        saved(shop, 502).put("imgs", "http://img.example.com/b.png,http://img.example.com/c.png");
        Seller.login("13900000001", "111111");
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, new Intent().putExtra("product_id", 502)).setup().visible().get();
        EditText title = activity.findViewById(R.id.et_product_name);
        Seller.waitFor(() -> title.getText().length() > 0);
        ScrollView scroll = activity.findViewById(R.id.ll_content);
        // ScrollView clamps a scroll by the content's full height to its furthest reachable
        // position.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight()); // as far as it goes
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(4, grid.getCount());
        // GridView keeps children only for visible items, so adapter position 3 is child index 3
        // minus the first visible position.
        View add = Seller.onScreen(grid.getChildAt(3 - grid.getFirstVisiblePosition()).findViewById(R.id.iv_img));
        // The tap is sent as a touch at the centre of the add slot's box on the decor view, so it
        // reaches the slot only if nothing covers that point.
        Rect at = ShopViews.box(add);
        ShopViews.fingerAt(activity.getWindow().getDecorView(), at.centerX(), at.centerY());
        assertTrue(Seller.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("选择图片来源"));
    }

    /** Each picture's row reads only the 主图 or 设为主图 the code sets, and the add slot reads none. */
    @Test
    public void gridRowsReadOnlyTheMarkTheCodeSets() throws Exception {
        // One extra URL gives two pictures, so the grid has three children: the main picture, the
        // other picture and the add slot.
        saved(shop, 502).put("imgs", "http://img.example.com/b.png");
        Seller.login("13900000001", "111111");
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, new Intent().putExtra("product_id", 502)).setup().get();
        EditText title = activity.findViewById(R.id.et_product_name);
        Seller.waitFor(() -> title.getText().length() > 0); // loaded: the product's own pictures fragment replaced the empty one
        GridView grid = activity.findViewById(R.id.gridview);
        Seller.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("主图"), Seller.texts(grid.getChildAt(0)));
        assertEquals(Arrays.asList("设为主图"), Seller.texts(grid.getChildAt(1)));
        assertEquals(Arrays.asList(), Seller.texts(grid.getChildAt(2)));
    }

    /** The add slot's 从相册, left with back before a picture is chosen, leaves the editor and its pictures as they were. */
    @Test
    public void albumLeftWithoutAPictureKeepsTheEditor() throws Exception {
        Seller.login("13900000001", "111111");
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, new Intent().putExtra("product_id", 502)).setup().get();
        EditText title = activity.findViewById(R.id.et_product_name);
        Seller.waitFor(() -> title.getText().length() > 0);
        GridView grid = activity.findViewById(R.id.gridview);
        // With no extra images, product 502 shows its main picture and the add slot, so child 1 is
        // the slot.
        Seller.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.iv_img).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickOrTakeImageActivity.class.getName(), album.intent.getComponent().getClassName());
        // Cancelling the album with no data must leave two children, the main mark on the first,
        // and the editor still open.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        Seller.waitFor(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList("主图"), Seller.texts(grid.getChildAt(0)));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void platformSupplierRejectsAPendingProduct() throws Exception {
        // The second account opens product 506 for audit, which gives the title 審核产品 and a visible
        // reject button.
        Seller.login("13900000003", "333333");
        Intent intent = new Intent().putExtra("product_id", 506);
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.et_product_name);
        Seller.waitFor(() -> title.getText().length() > 0);
        assertEquals("审核产品", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_audit_reject).getVisibility());

        activity.findViewById(R.id.btn_audit_reject).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason is typed into the EditText that Seller.find locates in the dialog, and then
        // the positive button sends it.
        Seller.find(dialog.getWindow().getDecorView(), EditText.class).setText("图片不清晰");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Seller.waitFor(activity::isFinishing);
        // The rejection is stored on record 506 as state 6 and auditStatus 2, with the reason in
        // notPassIntro; the same reason reaches the rejection page as reject_info.
        assertEquals("6", saved(shop, 506).getString("state"));
        assertEquals("2", saved(shop, 506).getString("auditStatus"));
        assertEquals("图片不清晰", saved(shop, 506).getString("notPassIntro"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductAuditRejectSuccessActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("图片不清晰", page.getStringExtra("reject_info"));
    }

    @Test
    public void passedProductLeavesThePendingTab() throws Exception {
        Seller.login("13900000003", "333333");
        ProductManageActivity manage = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
        View pending = Seller.tab(manage, 3);
        // The edit link on the 提花毛毯 row of tab 3 starts the editor; ShopServer.awaitStart catches
        // that intent, and the test builds a real editor from it.
        Seller.rowOf(Seller.waitShown(pending, "提花毛毯")).findViewById(R.id.tv_edit).performClick();
        Intent edit = ShopServer.awaitStart(ProductEditActivity.class);
        ProductEditActivity activity = Robolectric.buildActivity(ProductEditActivity.class, edit).setup().get();
        // The audit title is set only after loading, so the test waits for it before pressing
        // pass.
        Seller.waitFor(() -> "审核产品".contentEquals(activity.getTitle()));
        activity.findViewById(R.id.btn_audit_pass).performClick();
        Seller.waitFor(activity::isFinishing);
        // The pending tab view kept from before must refresh in place and drop the row, while tab
        // 0 must now list the product.
        Seller.waitFor(() -> Seller.findText(pending, "提花毛毯") == null);
        Seller.waitShown(Seller.tab(manage, 0), "提花毛毯");
    }
}
