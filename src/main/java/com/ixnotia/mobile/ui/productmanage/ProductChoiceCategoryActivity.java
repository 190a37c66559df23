/*
 * Lets the user pick a category by drilling down the shop's category tree, and returns the chosen
 * leaf and its full path to the caller. Navigation works as on the category manager screen: each
 * click pushes onto categoryStack, categories with children open a child list fragment on the back
 * stack, and tags and path are built from the stack. Choosing a leaf sets RESULT_OK with the
 * category JSON and its path, then finishes. New categories can be saved from here, and the sort
 * screen opens from an action bar button. Either a save or a RESULT_OK return from the sort screen
 * unwinds the stack and refreshes the root list.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductChoiceCategoryActivity extends BaseAQActivity implements View.OnClickListener,
        CategoryEditDialog.OnCategorySavedListener, ShopCategoryListFragment.OnCategoryClickListener {
    /**
     * Request codes checked in onActivityResult. The sort screen is started with
     * REQUEST_MANAGE_CATEGORY from the options menu.
     */
    public static final int REQUEST_MANAGE_CATEGORY = 0x01;
    public static final int REQUEST_NEW_CATEGORY = 0X02;
    public static final String EXTRA_CATEGORY = "category";
    /**
     * Result extras: the chosen category as JSON, and its path with names joined by ">".
     */
    public static final String EXTRA_CATEGORY_FULL_NAME = "category_full_name";

    private Button newCategoryButton;
    private Button manageCategoryButton;
    private ShopCategoryListFragment categoryFragment;

    /**
     * Categories chosen from the root downward; the top entry is the category whose child list is
     * currently shown.
     */
    private ArrayList<ShopCategory> categoryStack = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.activity_product_manage_category, viewGroup, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        newCategoryButton = (Button) this.findViewById(R.id.btn_new_cate);
        newCategoryButton.setOnClickListener(this);
        manageCategoryButton = (Button) this.findViewById(R.id.btn_manage_cate);
        // The manage button in the layout is hidden, and the options menu offers the sort screen
        // instead.
        manageCategoryButton.setVisibility(View.GONE); //隐藏管理按钮

        // The root fragment is tagged before anything is pushed, so its tag is "fragment_0".
        Bundle args = new Bundle();
        categoryFragment = (ShopCategoryListFragment) FragmentUtil.showFragmentByClass(this,
                getSupportFragmentManager(), R.id.fl_fragment_container, ShopCategoryListFragment.class,
                args, buildFragmentTag());
        categoryFragment.setListener(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_MANAGE_CATEGORY:
                if (resultCode == RESULT_OK) { //产品分类管理结束
                    //刷新第一级产品分类
                    reloadCategories();
                }
                break;
            case REQUEST_NEW_CATEGORY:
                // Drops only the top stack entry, if there is one; no fragment is removed here.
                if (categoryStack.size() > 0) {
                    categoryStack.remove(categoryStack.size() - 1);
                }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_new_cate: { //显示新建分类对话框
                ShopCategory category = new ShopCategory();
                Bundle args = new Bundle();
                // A new, unsaved category seeds the dialog, whose result comes back through
                // onSaved.
                args.putString(EXTRA_CATEGORY, JSON.toJSONString(category));
                CategoryEditDialog dialog = (CategoryEditDialog) FragmentUtil.showDialogFragmentByClass(this,
                        getSupportFragmentManager(), CategoryEditDialog.class, args,
                        "new_cateogry");
                dialog.setListener(this);
            }
            break;
        }
    }

    @Override
    public void onSaved(ShopCategory category) {
        saveCategory(category);
    }

    @Override
    public void onCategoryClick(ShopCategory shopCategory) {
        // Pushed before branching so the child tag and the returned path include the clicked
        // category.
        pushCategory(shopCategory);
        // A null or empty child list makes this category a leaf, which ends the selection.
        if (shopCategory.getChildClass() != null && shopCategory.getChildClass().size() > 0) {
            Bundle args = new Bundle();
            args.putString("parent_category", JSON.toJSONString(shopCategory));
            ShopCategoryListFragment childFragment = (ShopCategoryListFragment) FragmentUtil.showFragmentByClassWithBackStack(this,
                    getSupportFragmentManager(), R.id.fl_fragment_container, ShopCategoryListFragment.class,
                    args, buildFragmentTag(), true);
            childFragment.setListener(this);
        } else { //选中分类，退出分类选择界面
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CATEGORY, JSON.toJSONString(shopCategory));
            // Example: with Food and then Fruit on the stack, the full name is "Food>Fruit".
            intent.putExtra(EXTRA_CATEGORY_FULL_NAME, buildCategoryPath());

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_manage_category, menu);
        MenuItem menuItem = menu.findItem(R.id.action_product_manage_category);
        // The button lives in the menu item's action view, so the listener goes on that button and
        // not on the menu item.
        Button button = (Button) MenuItemCompat.getActionView(menuItem).findViewById(R.id.btn_product_manage_category);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductChoiceCategoryActivity.this, ProductCategorySortActivity.class);
                startActivityForResult(intent, REQUEST_MANAGE_CATEGORY);
            }
        });
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (categoryStack.size() > 0) {
            // The tag is taken before the pop, so it matches the fragment shown for the top
            // category.
            FragmentUtil.removeFragment(getSupportFragmentManager(), buildFragmentTag());
            categoryStack.remove(categoryStack.size() - 1);
        }
        super.onBackPressed();
    }

    private void reloadCategories() {
        // Empties the stack completely, popping each pushed level's back stack entry before popping
        // its category, and then refreshes the root list.
        while (categoryStack.size() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            categoryStack.remove(categoryStack.size() - 1);
        }
        // Only the root list is refreshed, since every child level has just been popped.
        if (categoryFragment != null) {
            categoryFragment.onRefresh();
        }
    }

    private void saveCategory(ShopCategory category) {
        String json = JSON.toJSONString(category);
        Log.d(getClass().getSimpleName(), json);
        Map<String, Object> params = new HashMap<>();
        // The category is posted as JSON under "model" with the logged-in user's tiket. Failures
        // are ignored and leave the stack as it is.
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("model", json);
        request(new AQUtil.RequestInfo(ApiUrls.SAVE_SHOP_CATEGORY, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                reloadCategories();
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void pushCategory(ShopCategory category) {
        categoryStack.add(category);

    }

    private String buildFragmentTag() {
        // Example: stacked ids 5 and 12 give "fragment_0_5_12".
        String name = "fragment_" + 0;
        for (ShopCategory shopCategory : categoryStack) {
            name = name + "_" + shopCategory.getClassId();
        }
        return name;
    }

    private String buildCategoryPath() {
        String name = "";
        for (ShopCategory shopCategory : categoryStack) {
            name = name + ">" + shopCategory.getClassName();
        }
        // The leading ">" added before the first name is stripped, and an empty stack gives an
        // empty string.
        return name.startsWith(">") ? name.substring(1) : name;
    }
}
