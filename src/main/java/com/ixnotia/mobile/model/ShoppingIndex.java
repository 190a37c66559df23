/*
 * A shopping index page: a top type number, a parent name and two lists of BrandOrClass items, one
 * for brands and one for classes. Each item is an inner class instance tied to the ShoppingIndex
 * that created it, and its getParent returns that outer object.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingIndex {

	private String maxTypeNo;
	private String prarentName;
	/**
	 * Both lists start empty, but their setters store the given reference, so passing null makes
	 * the getter return null.
	 */
	private List<BrandOrClass> brandList = new ArrayList<ShoppingIndex.BrandOrClass>();
	private List<BrandOrClass> classList = new ArrayList<ShoppingIndex.BrandOrClass>();

	public String getMaxTypeNo() {
		return maxTypeNo;
	}

	public void setMaxTypeNo(String maxTypeNo) {
		this.maxTypeNo = maxTypeNo;
	}

	public String getPrarentName() {
		return prarentName;
	}

	public void setPrarentName(String prarentName) {
		this.prarentName = prarentName;
	}

	public List<BrandOrClass> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<BrandOrClass> brandList) {
		this.brandList = brandList;
	}

	public List<BrandOrClass> getClassList() {
		return classList;
	}

	public void setClassList(List<BrandOrClass> classList) {
		this.classList = classList;
	}

	/**
	 * Asks fastjson to skip the Parent property; getParent links back to the enclosing
	 * ShoppingIndex, whose lists hold this item again.
	 */
	@JSONType(ignores = { "Parent" })
	public class BrandOrClass implements Serializable {
		private static final long serialVersionUID = 1L;
		private int brandOrClassID;
		private String name;
		private String image;

		public int getBrandOrClassID() {
			return brandOrClassID;
		}

		public void setBrandOrClassID(int brandOrClassID) {
			this.brandOrClassID = brandOrClassID;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		// Returns the enclosing instance captured when this object was created as outer.new
		// BrandOrClass().
		public ShoppingIndex getParent() {
			return ShoppingIndex.this;
		}

	}

}
