/*
 * Reuses CategoryPopupWindow's request, list and selection callback, overriding only getList so
 * that the brand list from the same response fills the rows.
 */
package com.ixnotia.mobile.widget;

import android.app.Activity;

import com.ixnotia.mobile.model.ShoppingIndex;

import java.util.List;

/**
 * 某一分类下的品牌下拉列表；选中后回调所选品牌。
 */
public class BrandPopupWindow extends CategoryPopupWindow {

    public BrandPopupWindow(Activity activity, int height, String categoryId, int type) {
        super(activity, height, categoryId, type);
    }

    @Override
    protected List<ShoppingIndex.BrandOrClass> getList(ShoppingIndex index) {
        return index.getBrandList();
    }
}
