package com.ixnotia.mobile.model;

/**
 * 供应商店铺里的一项销售协议（SupplierShopModel 的 brandList 元素）；没有代码读取它的字段
 */
public class SalesAgreement {
}
