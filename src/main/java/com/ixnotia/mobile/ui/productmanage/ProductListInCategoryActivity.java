/*
 * Shows a shop's products in one category as tabs of ProductStateListFragment, one tab per product
 * state. setupTabs reads the category JSON and an optional title from the intent. An explicit
 * title wins; otherwise the category's class name is used when it is present. Each tab gets its
 * own bundle holding the state code and the raw category string.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseTabActivity;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;

/**
 * 状态：1-在售、4-下架
 */
public class ProductListInCategoryActivity extends BaseTabActivity {
    public static final String TITLE_EXTRA = "title";
    public static final String CATEGORY_EXTRA = "category";
    private LoginUser loginUser;
    private ShopCategory shopCategory;
    private static final String IN_THE_SALES_TAB = "in_the_sales";
    private static final String OFFLINE_TAB = "offline";
    /**
     * State 1 is used for the on-sale tab; the offline tab uses 4.
     */
    private static final int DEFAULT_STATE = 1;

    @Override
    protected void setupTabs() {
        loginUser = AppContext.getInstance().getLoginUser();
        String category = getIntent().getStringExtra(CATEGORY_EXTRA);
        String title = getIntent().getStringExtra(TITLE_EXTRA);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            // The category is parsed only to derive a title; the fragments receive the original
            // JSON string.
            shopCategory = JSON.parseObject(category, ShopCategory.class);
            if (shopCategory != null && !TextUtils.isEmpty(shopCategory.getClassName())) {
                setTitle(shopCategory.getClassName());
            }
        }
        Bundle params = new Bundle();
        params.putInt("state", DEFAULT_STATE);
        params.putString("category", category);
        addTab(IN_THE_SALES_TAB, getString(R.string.onsales), ProductStateListFragment.class, params);
        // A new Bundle for each tab keeps the first tab's arguments from being overwritten.
        params = new Bundle();
        params.putInt("state", 4);
        params.putString("category", category);
        addTab(OFFLINE_TAB, getString(R.string.shelves), ProductStateListFragment.class, params);
        params = new Bundle();
        params.putInt("state", 3);
        params.putString("category", category);
    }
}
