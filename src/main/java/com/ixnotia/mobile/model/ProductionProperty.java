/*
 * Describes one product property with a primary name, a secondary name and a list of price items;
 * each item holds color, size, sale price, commission, stock and image, all as strings.
 * PriceListItem is an inner, non-static class, so every item is tied to an enclosing
 * ProductionProperty, and createPriceListItem builds one without the outer.new syntax. toString
 * prints the property with the toString output of its items nested inside.
 */
package com.ixnotia.mobile.model;

import java.util.ArrayList;
import java.util.List;

/***
 * 商品属性
 */
public class ProductionProperty{

	private String propertyName;
	private String propertyNameSecond;
	/**
	 * Starts as an empty list, but setPriceList adopts the caller's list as is, so the field can
	 * become null or be shared with the caller.
	 */
	private List<PriceListItem> priceList = new ArrayList<PriceListItem>();
	
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public String getPropertyNameSecond() {
		return propertyNameSecond;
	}
	public void setPropertyNameSecond(String propertyNameSecond) {
		this.propertyNameSecond = propertyNameSecond;
	}

	public List<PriceListItem> getPriceList() {
		return priceList;
	}
	public void setPriceList(List<PriceListItem> priceList) {
		this.priceList = priceList;
	}

	/**
	 * The new item is not added to priceList; the caller has to add it.
	 */
	public PriceListItem createPriceListItem(){
		return new PriceListItem();
	}

	@Override
	public String toString() {
		return "ProductionProperty [propertyName=" + propertyName
				+ ", propertyNameSecond=" + propertyNameSecond + ", priceList="
				+ priceList + "]";
	}

	/**
	 * Price, commission and stock are all kept as strings, so any arithmetic needs parsing by the
	 * caller.
	 */
	public class PriceListItem{
		/***规格*/
		private String priceColorName;
		/**尺码*/
		private String priceSizeName;
		/**价格*/
		private String salePrice;
		/**佣金*/
		private String commission;
		/***产品的规格库存信息*/
		private String stockCount;
		/**规格中规格关联的图片地址**/
		private String priceImg;
		
		
		public String getPriceColorName() {
			return priceColorName;
		}
		public void setPriceColorName(String priceColorName) {
			this.priceColorName = priceColorName;
		}
		public String getPriceSizeName() {
			return priceSizeName;
		}
		public void setPriceSizeName(String priceSizeName) {
			this.priceSizeName = priceSizeName;
		}
		public String getSalePrice() {
			return salePrice;
		}
		public void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}
		public String getCommission() {
			return commission;
		}
		public void setCommission(String commission) {
			this.commission = commission;
		}
		public String getStockCount() {
			return stockCount;
		}
		public void setStockCount(String stockCount) {
			this.stockCount = stockCount;
		}
		public String getPriceImg() {
			return priceImg;
		}
		public void setPriceImg(String priceImg) {
			this.priceImg = priceImg;
		}

		@Override
		public String toString() {
			return "PriceListItem [priceColorName=" + priceColorName
					+ ", priceSizeName=" + priceSizeName + ", salePrice="
					+ salePrice + ", commission=" + commission + ", stockCount="
					+ stockCount + ", priceImg=" + priceImg + "]";
		}
		
	}
	
}
