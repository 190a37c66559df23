/*
 * Lets the user drill down through the shop's category tree and open the product list of a leaf
 * category, and also create categories and open the sort screen. A root list fragment is shown
 * first. Each click pushes the category onto categoryStack and then either adds a child list
 * fragment to the back stack or, for a category with no children, starts the product list
 * activity. The stack drives both the fragment tags and the path title, so every push and pop must
 * stay matched with the fragment navigation. Saving a new category, or returning from the sort
 * screen with RESULT_OK, unwinds the stack and refreshes the root list.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

public class ProductCategoryManagerActivity extends BaseAQActivity
        implements View.OnClickListener, CategoryEditDialog.OnCategorySavedListener,
        ShopCategoryListFragment.OnCategoryClickListener {
    /**
     * Request codes that onActivityResult uses to tell a return from the sort screen apart from a
     * return from a product list.
     */
    public static final int REQUEST_MANAGE_CATEGORY = 0x01;
    public static final int REQUEST_PRODUCT_LIST = 0x02;
    public static final String EXTRA_CATEGORY = "category";

    private Button newCategoryButton;
    private Button manageCategoryButton;
    private ShopCategoryListFragment categoryFragment;

    /**
     * Categories chosen from the root downward, the last being the deepest. Each open child list
     * level holds one entry, and a leaf category holds one more entry while its product list is
     * open.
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
        manageCategoryButton.setOnClickListener(this);

        // The root list gets empty arguments and is tagged while the stack is still empty, so its
        // tag is "fragment_0". The reference is kept so reloadCategories can refresh it later.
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
                    //刷新产品分类
                    reloadCategories();
                }
                break;
            case REQUEST_PRODUCT_LIST: //从产品列表返回
                // The leaf category was pushed before the product list started but added no
                // fragment, so only its entry is dropped, whatever the result code.
                if (categoryStack.size() > 0) {
                    categoryStack.remove(categoryStack.size() - 1);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_new_cate: { //显示新建分类对话框
                ShopCategory category = new ShopCategory();
                Bundle args = new Bundle();
                // A new, unsaved category is serialized into the dialog arguments so the dialog
                // starts from it.
                args.putString(EXTRA_CATEGORY, JSON.toJSONString(category));
                CategoryEditDialog dialog = (CategoryEditDialog) FragmentUtil.showDialogFragmentByClass(this,
                        getSupportFragmentManager(), CategoryEditDialog.class, args,
                        "new_cateogry");
                dialog.setListener(this);
            }
            break;
            case R.id.btn_manage_cate: { //显示分类管理界面
                Intent intent = new Intent(this, ProductCategorySortActivity.class);
                startActivityForResult(intent, REQUEST_MANAGE_CATEGORY);
            }
            break;
        }
    }

    @Override
    public void onSaved(ShopCategory category) {
        // The dialog's result is sent to the server, and the list refreshes only after the save
        // succeeds.
        saveCategory(category);
    }

    @Override
    public void onCategoryClick(ShopCategory shopCategory) {
        // Pushing first matters: the child fragment's tag and the product list title both include
        // the clicked category.
        pushCategory(shopCategory);
        // A category with at least one child opens another list level on the back stack; one whose
        // child list is null or empty is treated as a leaf.
        if (shopCategory.getChildClass() != null && shopCategory.getChildClass().size() > 0) {
            Bundle args = new Bundle();
            args.putString("parent_category", JSON.toJSONString(shopCategory));
            ShopCategoryListFragment childFragment = (ShopCategoryListFragment) FragmentUtil.showFragmentByClassWithBackStack(this,
                    getSupportFragmentManager(), R.id.fl_fragment_container, ShopCategoryListFragment.class,
                    args, buildFragmentTag(), true);
            childFragment.setListener(this);
        } else {
            Intent intent = new Intent(this, ProductListInCategoryActivity.class);
            // Example: with Food and then Fruit on the stack, the title is "Food>Fruit".
            intent.putExtra("title", buildCategoryPath());
            intent.putExtra("category", JSON.toJSONString(shopCategory));

            startActivityForResult(intent, REQUEST_PRODUCT_LIST);
        }
    }

    @Override
    public void onBackPressed() {
        // The tag is built before the pop, so it names the fragment shown for the current top
        // category, e.g. "fragment_0_5" after clicking a category with id 5.
        if (categoryStack.size() > 0) {
            FragmentUtil.removeFragment(getSupportFragmentManager(), buildFragmentTag());
            categoryStack.remove(categoryStack.size() - 1);
        }
        // The default back handling runs after the stack and fragments have been adjusted.
        super.onBackPressed();
    }

    private void reloadCategories() {
        // Pops from the top, popping each level's back stack entry before popping its category, and
        // stops once the stack is empty, leaving only the root fragment.
        while (categoryStack.size() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            categoryStack.remove(categoryStack.size() - 1);
        }
        // Only the root list is refreshed, since every child level was popped above.
        if (categoryFragment != null) {
            categoryFragment.onRefresh();
        }
    }

    private void saveCategory(ShopCategory category) {
        // The category goes to the server as a JSON string under "model", together with the
        // logged-in user's tiket, and the same JSON is written to the debug log.
        String json = JSON.toJSONString(category);
        Log.d(getClass().getSimpleName(), json);
        Map<String, Object> params = new HashMap<>();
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
        // Tags start with "fragment_0" and gain "_" plus each stacked class id, so stacked ids 5
        // and 12 give "fragment_0_5_12".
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
        // Names are joined with ">" and the leading one is stripped, so Food and Fruit give
        // ">Food>Fruit" and then "Food>Fruit". An empty stack gives an empty string.
        return name.startsWith(">") ? name.substring(1) : name;
    }
}
