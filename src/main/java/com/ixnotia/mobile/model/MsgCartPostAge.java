/*
 * Holds cart goods, a list of postage options as KeyValue entries and the index of the chosen
 * option, which starts at 0. getSelectedPostItem turns that index into an entry.
 * setSelectedPostItem(String) moves the index to the first option whose value matches. @JSONType
 * ignores SelectedPostItem, and the option helpers are marked not to serialize.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType(ignores = "SelectedPostItem")
public class MsgCartPostAge extends PurchasedItem {

	private String weiID;
	private List<KeyValue> postCollection;
	private List<PostGoodsItem> cart;
	private int selectedPostItemIndex = 0;
	private String companyName;

	public String getWeiID() {
		return weiID;
	}

	public void setWeiID(String weiID) {
		this.weiID = weiID;
	}

	public List<KeyValue> getPostCollection() {
		return postCollection;
	}

	public void setPostCollection(List<KeyValue> postCollection) {
		this.postCollection = postCollection;
	}

	public List<PostGoodsItem> getCart() {
		return cart;
	}

	public void setCart(List<PostGoodsItem> cart) {
		this.cart = cart;
	}

	public int getSelectedPostItemIndex() {
		return selectedPostItemIndex;
	}

	public void setSelectedPostItemIndex(int selectedPostItemIndex) {
		this.selectedPostItemIndex = selectedPostItemIndex;
	}

	/**
	 * Returns null when the index is past the end, so size 2 with index 2 gives null; a null
	 * postCollection, or a negative index, throws.
	 */
	public KeyValue getSelectedPostItem() {
		return selectedPostItemIndex < postCollection.size() ? postCollection.get(selectedPostItemIndex) : null;
	}

	// The order screen lists the postage options and selects one by its value.
	@JSONField(serialize = false)
	public List<KeyValue> getOptionList() {
		return postCollection;
	}

	/**
	 * Leaves the index unchanged when value is null, the list is null or nothing matches; with
	 * values "a" and "b", passing "b" sets the index to 1.
	 */
	@JSONField(serialize = false, deserialize = false)
	public void setSelectedPostItem(String value) {
		for (int i = 0; postCollection != null && i < postCollection.size(); i++) {
			if (value != null && value.equals(postCollection.get(i).getValue())) {
				selectedPostItemIndex = i;
				return;
			}
		}
	}

	@Override
	public String getCompanyName() {
		return companyName;
	}

	@Override
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * Pairs a postage key and value; the option list itself holds KeyValue entries, not this type.
	 */
	public class PostCollection {
		private String postKey;
		private String postValue;

		public String getPostKey() {
			return postKey;
		}

		public void setPostKey(String postKey) {
			this.postKey = postKey;
		}

		public String getPostValue() {
			return postValue;
		}

		public void setPostValue(String postValue) {
			this.postValue = postValue;
		}
	}

}
