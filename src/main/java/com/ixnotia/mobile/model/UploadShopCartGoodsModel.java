/*
 * Batches cart items in sclist with one supplier ID, message, logistics ID and shop ID for upload.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上传的购物车集合类
 */
public class UploadShopCartGoodsModel implements Serializable {

	public String supplierID;
	public String message;
	public int logisticsId;
	public int shopWeiId;
	public ArrayList<UploadSingleGoodsModel> sclist;
}
