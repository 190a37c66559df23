package com.ixnotia.mobile.model;

/**
 * 供应商某分类下的一件商品（CategoryGoodsModel 的 goodsList 元素）；没有代码读取它的字段
 */
public class SupplierProductCateDetailModel {
}
