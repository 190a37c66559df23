package com.ixnotia.mobile.model;

/**
 * 供应商商品分类里的一个品牌（SupplierProductCategoryModel 的 brandList 元素）；没有代码读取它的字段
 */
public class BrandModel {
}
