package com.ixnotia.mobile.ui.productmanage;

/**
 * The product list of one state ("state") and shop category ("category"), as ProductListInCategoryActivity
 * names it: the same list as ProductManageListFragment, whose arguments these are.
 */
public class ProductStateListFragment extends ProductManageListFragment {
}
