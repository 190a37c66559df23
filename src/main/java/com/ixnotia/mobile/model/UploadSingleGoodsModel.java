/*
 * One cart item for upload, with product and style IDs as strings and the count as an int.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 上传的购物车商品类
 */
public class UploadSingleGoodsModel implements Serializable {

	public String productId;
	public int count;
	public String sellerWeiId;
	public int shopWeiId;
	public String stylesId;
}
