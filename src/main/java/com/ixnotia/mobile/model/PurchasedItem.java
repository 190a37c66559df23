/*
 * Extends GoodsItem as a line in a purchase list, adding quantity, unit price, company name, style
 * id and a price string. The chosen variant sits in the inherited model as a JSON-serialized
 * DynamicPrice. updateModel writes it there and copies the first property group's count, price,
 * commission and style into this item; the text, stock and property getters parse it back on every
 * call. The class-level ignore list keeps ResultGoodsInfo, PostGoodsItem, ModelText and StockCount
 * out of JSON output.
 */
package com.ixnotia.mobile.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

/***
 * 进货单商品类
 */
@JSONType(ignores={"ResultGoodsInfo","PostGoodsItem","ModelText","StockCount"})
public class PurchasedItem extends GoodsItem {


	public PurchasedItem() {
	}

	// Copies identity, model, images and product number from another item. The source's price goes
	// only through setSellPrice, whereas updateModel sets both sellPrice and price. quantity stays
	// 0.
	public PurchasedItem(GoodsItem goodsItem) {
		setId(goodsItem.getId());
		setName(goodsItem.getName());
		setModel(goodsItem.getModel());// 属性
		setSellPrice(goodsItem.getPrice());// 价格
		setImage(goodsItem.getImage());// 图片地址
		getPhotoes().addAll(goodsItem.getPhotoes());// 图片
		setProNum(goodsItem.getProNum());
	}

	/* 商品总数 */
	private int quantity;
	/* 商品单价 */
	private double sellPrice;
	/* 商品所属供货商名称 */
	private String companyName;
	/* 商品服务项目样式ID */
	private int styleId;
	/* 当前价格 */
	private String dynamicPrice;

	// ProductCount is the JSON key for quantity when writing and when reading.
	@JSONField(name = "ProductCount")
	public int getQuantity() {
		return quantity;
	}

	@JSONField(name = "ProductCount")
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@JSONField(name = "ProductPrice")
	public double getSellPrice() {
		return sellPrice;
	}

	@JSONField(name = "ProductPrice")
	public void setSellPrice(double sellPrice) {
		this.sellPrice = sellPrice;
	}

	@JSONField(name = "CompanyName")
	public String getCompanyName() {
		 return companyName;
	}

	@JSONField(name = "CompanyName")
	public void setCompanyName(String companyName) {
		 this.companyName = companyName;
	}

	public int getStyleId() {
		return styleId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	public String getDynamicPrice() {
		return dynamicPrice;
	}

	public void setDynamicPrice(String dynamicPrice) {
		this.dynamicPrice = dynamicPrice;
	}

	// Stores the whole model first, so getModel holds it even when there is no property group, and
	// only then copies values from group 0. If the group list is null or empty, quantity, both
	// prices, commission and styleId keep their earlier values. Example: a first group with count
	// 2 and price 9.5 sets quantity to 2 and both sellPrice and price to 9.5.
	public void updateModel(DynamicPrice model) {
		setModel(JSON.toJSONString(model));
		DynamicPrice.PropertyValues property = null;
		//取第一组属性
		if (model.getPropertyValuesList() != null
				&& model.getPropertyValuesList().size() > 0)
			property = model.getPropertyValuesList().get(0);
		if (property != null) {
			quantity = property.getGoodsCount();
			sellPrice = property.getGoodsPrice();
			setPrice(sellPrice);
			setCommission(property.getGoodsCommission());
			styleId = property.getGoodsStyleId();
		}
	}

	/** 获取选后的内容 **/
	public String getModelText() {
		// A null or empty model gives null without any parsing, so callers must be ready for null.
		if (TextUtils.isEmpty(getModel())) {
			return null;
		}
		return JSON.parseObject(getModel(), DynamicPrice.class)
				.getChoicedText();
	}
	public String getModelTextForSalesPromotion(){
		if (TextUtils.isEmpty(getModel())) {
			return null;
		}
		return JSON.parseObject(getModel(), DynamicPrice.class)
				.getChoicedTextForSalesPromotion();
	}
	// 属性值 + 属性名
	public String getResultGoodsInfo() {
		// Starts as "" so that a null parse result or an empty DynamicPrice yields "" rather than
		// null. Otherwise the result is the first group's value followed directly by its property
		// name with no separator: value "Red" and name "Color" give "RedColor".
		String resultGoodsInfo = "";
		DynamicPrice Dy = JSON.parseObject(getModel(), DynamicPrice.class);
		if (Dy != null && !Dy.isEmpty()) {
			DynamicPrice.PropertyValues first = Dy.getPropertyValuesList().get(0);
			resultGoodsInfo = first.getPropertyValue();
			if (first.getPriceProperty() != null && first.getPriceProperty().getPropertyName() != null) {
				resultGoodsInfo += first.getPriceProperty().getPropertyName();
			}
		}
		return resultGoodsInfo;
	}

	public int getStockCount(){
		// Takes the count from the first group, or 0 when parsing gives null or the DynamicPrice
		// is empty; the model is parsed again on each call.
		DynamicPrice Dy = JSON.parseObject(getModel(), DynamicPrice.class);
		int StockCount = 0;
		if(Dy!=null) {
			if (!Dy.isEmpty())
				StockCount = Dy.getPropertyValuesList().get(0).getGoodsCount();
		}
		return StockCount;
	}

	public void setStockCount(int stockCount){
		DynamicPrice Dy = JSON.parseObject(getModel(), DynamicPrice.class);
		if(Dy!=null) {
			if (!Dy.isEmpty())
				Dy.getPropertyValuesList().get(0).setStockCount(String.valueOf(stockCount));
		}
	}

	/***获取商品关联属性*/
	public PostGoodsItem getPostGoodsItem(){
		// Count and product number come straight from this item; the two properties come from the
		// parsed model as "name:value" pairs matched by index.
		PostGoodsItem postGoodsItem = new PostGoodsItem();
		postGoodsItem.setCount(getQuantity());
		postGoodsItem.setProNum(getProNum());

		DynamicPrice Dy = JSON.parseObject(getModel(), DynamicPrice.class);
		if(Dy!=null){
			List<String> names = Dy.getPropertyNames();
			List<String> values = Dy.getPropertyValues();
			// Property1 needs at least one name and one value, and property2 needs at least two of
			// each; otherwise they are set to null. Example: names [Color, Size] with values [Red]
			// give property1 "Color:Red" and property2 null. If parsing gives null, neither
			// property is set.
			if(names.size()>0 && values.size()>0){
				// 规格一
				postGoodsItem.setProperty1(names.get(0) + ":" + values.get(0));
				// 规格二
				if(names.size()>1 && values.size()>1){
					postGoodsItem.setProperty2(names.get(1) + ":" + values.get(1));
				}else{
					postGoodsItem.setProperty2(null);
				}
			}else{
				postGoodsItem.setProperty1(null);
				postGoodsItem.setProperty2(null);
			}
		}
		return postGoodsItem;
	}

	// Uses the same index pairing as getPostGoodsItem but returns up to two "name:value" strings,
	// and an empty list when no pair exists.
	public List<String> getProperty(){
		List<String> res = new ArrayList<String>();
		DynamicPrice Dy = JSON.parseObject(getModel(), DynamicPrice.class);
		if(Dy!=null){
			List<String> names = Dy.getPropertyNames();
			List<String> values = Dy.getPropertyValues();
			if(names.size()>0 && values.size()>0){
				// 规格一
				res.add(names.get(0) + ":" + values.get(0));
				// 规格二
				if(names.size()>1 && values.size()>1){
					res.add(names.get(1) + ":" + values.get(1));
				}
			}
		}
		return res;
	}
}
