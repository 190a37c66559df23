/*
 * Resets paging in initData and loads products for the classification parsed from the "item"
 * argument, with the "type" argument as the category. With no arguments, or if parsing gives null,
 * nothing is loaded. It doesn't call super.initData.
 */
package com.ixnotia.mobile.fragment;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.model.ClassifictionEx;

/**
 * 一个分类的商品（同品牌商品列表，按分类号加载）。参数："item" 为 ClassifictionEx 的 JSON，"type" 为大类号。
 */
public class ClassProductFragment extends BrandItemFragment {

    @Override
    public void initData() {
        // Reset so the load starts from the first page.
        pageIndex = 1;
        hasMore = true;
        ClassifictionEx classification = getArguments() == null ? null
                : JSON.parseObject(getArguments().getString(ARG_ITEM), ClassifictionEx.class);
        if (classification != null) {
            loadProducts(null, getArguments().getString(ARG_TYPE), classification.getClassId(), null, null);
        }
    }
}
