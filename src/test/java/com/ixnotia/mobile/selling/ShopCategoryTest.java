/*
 * Robolectric tests of a shop's categories across several screens:
 * ProductCategoryManagerActivity's drill-down lists, ProductCategorySortActivity's manage screen,
 * the CategoryEditDialog shown under the tag new_cateogry, and the class picker and store page
 * that read the same categories. Each drill-down level is a ShopCategoryListFragment found by
 * index, 0 for the top level and 1 for a parent's children. Robolectric does not deliver activity
 * results by itself, so the tests take the started intent, run the manage screen when they need
 * it, and hand its result back with receiveResult using that same intent. The delete and add
 * counts build on six seeded shop_categories records.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.MyStoreCateModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.ChageProductClassActivity;
import com.ixnotia.mobile.ui.StoreCategoryActivity;
import com.ixnotia.mobile.ui.productmanage.CategoryEditDialog;
import com.ixnotia.mobile.ui.productmanage.ProductCategoryManagerActivity;
import com.ixnotia.mobile.ui.productmanage.ProductCategorySortActivity;
import com.ixnotia.mobile.ui.productmanage.ProductListInCategoryActivity;
import com.ixnotia.mobile.ui.productmanage.ShopCategoryListFragment;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Shop categories (ProductCategoryManagerActivity, declared in the manifest, no caller in the tree). */
@RunWith(RobolectricTestRunner.class)
public class ShopCategoryTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    /**
     * Logs in as shop 20001 and returns once the top-level row 毛巾浴巾 is shown.
     */
    private ProductCategoryManagerActivity open() throws Exception {
        Seller.login("13900000001", "111111");
        ProductCategoryManagerActivity activity = Robolectric.buildActivity(ProductCategoryManagerActivity.class).setup().get();
        Seller.waitFor(() -> Seller.findText(activity.getWindow().getDecorView(), "毛巾浴巾") != null);
        return activity;
    }

    /**
     * Passes the row's position and id as a real tap would, so the list's item-click listener gets
     * matching arguments.
     */
    private static void clickRow(ListView list, String text) {
        View row = Seller.rowOf(Seller.findText(list, text));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void drillDownToLeafOpensItsProducts() throws Exception {
        for (int i = 1; i <= 10; i++) { // 毛巾浴巾 holds 12 sub-categories, 浴巾 the 12th (past the list's first page)
            // Each added record has parentId 70 and shop 20001, with class ids 101 to 110 and
            // names 方巾1 to 方巾10.
            shop.server.records("shop_categories").add(2, new JSONObject().fluentPut("classId", 100 + i).fluentPut("parentId", 70).fluentPut("shopWeiId", 20001).fluentPut("className", "方巾" + i));
        }
        ProductCategoryManagerActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Seller.findText(root, "床品"));
        // 围巾 must not be among this shop's top-level rows.
        assertEquals(null, Seller.findText(root, "围巾"));
        clickRow(Seller.listOf(Seller.fragment(activity, ShopCategoryListFragment.class, 0)), "毛巾浴巾");
        Seller.waitFor(() -> Seller.findText(root, "毛巾") != null);
        ListView children = Seller.listOf(Seller.fragment(activity, ShopCategoryListFragment.class, 1));
        // A ListView builds views only for the rows in view, so each try moves the selection to
        // the last row before searching for 浴巾.
        Seller.waitFor(() -> { children.setSelection(children.getCount() - 1); return Seller.findText(children, "浴巾") != null; });
        assertEquals(12, children.getCount());
        clickRow(children, "浴巾");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductListInCategoryActivity.class.getName(), started.getComponent().getClassName());
        // The title joins parent and child with '>', and the category extra is JSON whose classId,
        // 72, is 浴巾's.
        assertEquals("毛巾浴巾>浴巾", started.getStringExtra("title"));
        assertEquals(72, JSON.parseObject(started.getStringExtra("category")).getIntValue("classId"));
    }

    /** 管理分类's 编辑 renames a sub-category, empties one and fills the spare row: 店铺分类's drill-down then shows the new names alone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void subCategoriesEditedInTheDialogShowInTheDrillDown() throws Exception {
        // 3 | 1 << 9 is 3 | 512, which gives 515.
        shop.server.records("users").getJSONObject(0).put("identityType", 3 | 1 << 9); // 20001 also a 平台供应商: the dialog shows sub-categories
        ProductCategoryManagerActivity activity = open();
        activity.findViewById(R.id.btn_manage_cate).performClick();
        // This intent both builds the manage screen and, at receiveResult, matches the request it
        // answers.
        Intent manage = shadowOf(activity).getNextStartedActivityForResult().intent;
        ProductCategorySortActivity sort = Robolectric.buildActivity(ProductCategorySortActivity.class, manage).setup().get();
        Seller.rowOf(Seller.waitShown(sort.getWindow().getDecorView(), "毛巾浴巾")).findViewById(R.id.class_edit).performClick();
        // The dialog may show later than the click, so the test waits until it is showing.
        Seller.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View rows = form.findViewById(R.id.recycler_view);
        ((EditText) Seller.waitShown(rows, "")).setText("浴袍");
        ((EditText) Seller.findText(rows, "毛巾")).setText("方巾");
        ((EditText) Seller.findText(rows, "浴巾")).setText("");
        form.findViewById(R.id.ok).performClick();
        // The manage screen's result code turning to RESULT_OK marks the edit as done.
        Seller.waitFor(() -> shadowOf(sort).getResultCode() == Activity.RESULT_OK);
        // Hands the manage screen's result to the manager as onActivityResult would receive it.
        shadowOf(activity).receiveResult(manage, Activity.RESULT_OK, null);
        clickRow(Seller.listOf(Seller.fragment(activity, ShopCategoryListFragment.class, 0)), "毛巾浴巾");
        Seller.waitFor(() -> Seller.fragment(activity, ShopCategoryListFragment.class, 1) != null);
        ListView child = Seller.listOf(Seller.fragment(activity, ShopCategoryListFragment.class, 1));
        Seller.waitShown(child, "浴袍");
        // The emptied 浴巾 is dropped, 毛巾 now reads 方巾 and the spare row adds 浴袍, so the list is 方巾
        // and then 浴袍.
        assertEquals(Arrays.asList("方巾", "浴袍"), Seller.texts(child));
    }

    /** 管理分类 left with its changes while 毛巾浴巾's sub-categories show: the refreshed top level shows, and back leaves the screen. */
    @Test
    public void managedCategoriesShowTheTopLevelAgain() throws Exception {
        ProductCategoryManagerActivity activity = open();
        clickRow(Seller.listOf(Seller.fragment(activity, ShopCategoryListFragment.class, 0)), "毛巾浴巾");
        Seller.waitFor(() -> Seller.fragment(activity, ShopCategoryListFragment.class, 1) != null);
        activity.findViewById(R.id.btn_manage_cate).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result arrives while the second level is still open.
        shadowOf(activity).receiveResult(manage, Activity.RESULT_OK, null);
        // After the result, only the top level remains.
        assertEquals(null, Seller.fragment(activity, ShopCategoryListFragment.class, 1));
        activity.onBackPressed();
        // With one level left, back finishes the activity instead of stepping up a level.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newCategoryIsSavedAndEmptyNameRefused() throws Exception {
        ProductCategoryManagerActivity activity = open();
        activity.findViewById(R.id.btn_new_cate).performClick();
        Seller.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("new_cateogry") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("new_cateogry");
        assertTrue(dialog instanceof CategoryEditDialog);
        View form = dialog.getDialog().getWindow().getDecorView();
        form.findViewById(R.id.ok).performClick();
        // An empty name is refused at once with a toast.
        assertEquals("分类名称不能为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_category_name)).setText("枕头");
        form.findViewById(R.id.ok).performClick();
        // Seven records are the six seeded plus the new one, which is appended at index 6.
        Seller.waitFor(() -> shop.server.records("shop_categories").size() == 7);
        JSONObject saved = shop.server.records("shop_categories").getJSONObject(6);
        assertEquals("枕头", saved.getString("className"));
        // The category is saved under the logged-in shop, 20001.
        assertEquals("20001", saved.getString("shopWeiId"));
        Seller.waitFor(() -> Seller.findText(activity.getWindow().getDecorView(), "枕头") != null);
    }

    /** 新建分类 opened and cancelled: 返回 then leaves 店铺分类 at once. */
    @Test
    public void backLeavesAfterTheNewCategoryDialogIsCancelled() throws Exception {
        ProductCategoryManagerActivity activity = open();
        activity.findViewById(R.id.btn_new_cate).performClick();
        Seller.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("new_cateogry") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("new_cateogry");
        // Cancel closes the dialog, and the wait below checks that the fragment has gone before
        // back is pressed.
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.cancle).performClick();
        Seller.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("new_cateogry") == null);
        // With the dialog gone, the first back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortScreenMovesAndDeletesCategories() throws Exception {
        Seller.login("13900000001", "111111");
        ProductCategorySortActivity activity = Robolectric.buildActivity(ProductCategorySortActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Seller.waitShown(root, "毛巾浴巾");
        Seller.rowOf(Seller.findText(root, "毛巾浴巾")).findViewById(R.id.class_delete).performClick();
        // The confirm dialog's ok sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Seller.waitFor(() -> Seller.findText(root, "毛巾浴巾") == null);
        assertEquals(3, shop.server.records("shop_categories").size()); // its 毛巾 and 浴巾 go with it
        assertNotNull(Seller.findText(root, "靠垫"));

        // 下移 on 床品 moves it below 靠垫.
        Seller.rowOf(Seller.findText(root, "床品")).findViewById(R.id.class_down).performClick();
        // The sort screen's result code turning to RESULT_OK marks the move as done.
        Seller.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // opened again, the screen lists them in the order 下移 left
        ProductCategorySortActivity again = Robolectric.buildActivity(ProductCategorySortActivity.class).setup().get();
        ListView list = again.findViewById(R.id.manager_classes);
        Seller.waitShown(list, "靠垫");
        // A new instance loads the order from the server, so this checks that the order was stored
        // and not only redrawn.
        assertEquals(Arrays.asList("靠垫", "床品"), Seller.rows(list, ShopCategory.class, ShopCategory::getClassName));
    }

    /** A category made in 管理分类 is one the 修改分类 picker offers and a tab of the store's 我要分销 page. */
    @Test
    public void newCategoryShowsInThePickerAndTheStorePage() throws Exception {
        Seller.login("13900000001", "111111");
        ProductCategorySortActivity sort = Robolectric.buildActivity(ProductCategorySortActivity.class).setup().get();
        sort.findViewById(R.id.manager_new_class).performClick();
        Seller.waitFor(() -> sort.getSupportFragmentManager().findFragmentByTag("new_cateogry") != null);
        View form = ((DialogFragment) sort.getSupportFragmentManager().findFragmentByTag("new_cateogry")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.et_category_name)).setText("枕头");
        form.findViewById(R.id.ok).performClick();
        // The new category must reach the manage list before the other screens are opened.
        Seller.waitFor(() -> Seller.rows(sort.findViewById(R.id.manager_classes), ShopCategory.class, ShopCategory::getClassName).contains("枕头"));
        ChageProductClassActivity picker = Robolectric.buildActivity(ChageProductClassActivity.class).setup().get();
        // The picker loads its own list, which must now include 枕头.
        Seller.waitFor(() -> Seller.rows(picker.findViewById(R.id.classes_lv), MyStoreCateModel.class, MyStoreCateModel::getSname).contains("枕头"));
        assertNotNull(Seller.findText(picker.findViewById(R.id.classes_lv), "(3)"));
        // A second seller opens shop 20001's store page through the data extra, so the category is
        // visible to other users as well.
        Seller.login("13900000002", "222222");
        StoreCategoryActivity store = Robolectric.buildActivity(StoreCategoryActivity.class, new Intent().putExtra("data", 20001)).setup().get();
        Seller.waitShown(store.getWindow().getDecorView(), "枕头");
    }
}
