/*
 * Hosts a CategorySelectFragment for moving down a category tree and returns the final choice.
 * initData3 starts the fragment at a root CategoryModel (code -1, step 0) passed as JSON. Each
 * pick reaches onCategoryChosen through onListSelected and is pushed onto selectedStack. Picking a
 * leaf joins the stacked names into a path, stores it on the selected model and finishes with that
 * model as JSON. Back presses pop the stack and ask the callback to show the previous level.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.CategorySelectFragment;
import com.ixnotia.mobile.model.CategoryModel;
import com.ixnotia.mobile.model.IListSelectedListener;

import java.util.ArrayList;

public class SelectCategoryActivity extends BaseActivity implements IListSelectedListener {
    // Datas ---------------------------------------------------------------------------------------

    private CategorySelectFragment categoryFragment;
    public static final String EXTRA_CATEGORY = "extra_category";//存储所选的分类模型
    public static final String EXTRA_LEVEL = "extra_level";
    /**
     * One entry per level picked so far, in order from the root; onBackPressed removes the last
     * one.
     */
    private ArrayList<CategoryModel> selectedStack = new ArrayList<>();//已选分类信息
    public StringBuffer nameBuilder = new StringBuffer();//用于产品分类的名称组装
    /**
     * Set from EXTRA_LEVEL minus one when that extra is present, so a passed 3 gives 2; otherwise
     * it stays -1.
     */
    private int level = -1;
    private CategoryModel selectedCategory = null;//已选分类的模型

    private CategoryCallback callback;

    public void setSelectedCategory(CategoryModel selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public CategoryModel getSelectedCategory() {
        return selectedCategory;
    }

    public interface CategoryCallback {
        void backToPreviousLevel();
    }

    public static final String EXTRA_IS_OTHER_ACTIVITY = "extra_is_other_activity";
    public static final String EXTRA_POST_NEW = "extra_post_new";

    // Listeners -----------------------------------------------------------------------------------

    @Override
    public void onListSelected(Object model) {
        onCategoryChosen((CategoryModel) model);
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_select_category);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData3() {
        super.initData3();
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_LEVEL)) {
            level = intent.getIntExtra(EXTRA_LEVEL, -1) - 1;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        categoryFragment = new CategorySelectFragment();
        categoryFragment.setListener(this);
        // Root placeholder the fragment starts from. It is also the model that receives the total
        // name in onCategoryChosen unless setSelectedCategory is called again.
        CategoryModel category = new CategoryModel();
        category.setCode(-1);
        category.setStep(0);
        setSelectedCategory(category);
        Bundle arguments = new Bundle();
        arguments.putString("category", JSON.toJSONString(getSelectedCategory()));
        categoryFragment.setArguments(arguments);
        transaction.add(R.id.ll_content, categoryFragment);
        transaction.commit();
    }

    public void setCallback(CategoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        // Uses the fragment's own stack of levels. With more than one level open, back goes up one
        // level instead of leaving; with one level, the screen closes. callback must have been set
        // through setCallback before a back press at a deeper level.
        if (categoryFragment.getCategoryStack() == null) {
            super.onBackPressed();
            return;
        }
        int size = categoryFragment.getCategoryStack().size();
        if (size > 1) {
            if (selectedStack.size() > 0) {
                selectedStack.remove(selectedStack.size() - 1);
            }
            callback.backToPreviousLevel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 选中了某个分类
     * @param category
     */
    public void onCategoryChosen(CategoryModel category) {
        selectedStack.add(category);

        // A category with children only records the pick and returns without a result; only a leaf
        // ends the screen.
        if (category.getIsHaveChild() == 1) {//还有下级分类
            return;
        } else {
            Intent intent = new Intent();
            nameBuilder = new StringBuffer();
            for (CategoryModel model : selectedStack) {
                // Each name is followed by ">" and the last ">" is then deleted, so Food, Fruit,
                // Apple gives "Food>Fruit>Apple". selectedStack holds at least the current pick
                // here, so the delete always has a character to remove.
                nameBuilder.append(model.getName() + ">");
            }
            nameBuilder.delete(nameBuilder.length() - 1, nameBuilder.length());
            getSelectedCategory().setTotalName(nameBuilder.toString());
            intent.putExtra(EXTRA_CATEGORY, JSON.toJSONString(getSelectedCategory()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
