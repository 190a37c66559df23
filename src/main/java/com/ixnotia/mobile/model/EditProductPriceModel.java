package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 编辑商品时的价格设置（EditProduct 的一个属性）；没有代码读取它的字段
 */
public class EditProductPriceModel implements Serializable {
}
