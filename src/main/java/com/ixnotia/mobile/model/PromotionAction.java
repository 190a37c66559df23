/*
 * Holds one promotion area: an id, weiID, name, sort value and status code, plus a public, eagerly
 * created list of Prolist products. Each Prolist is an inner GoodsItem tied to its
 * PromotionAction, which getParent returns.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

/**活动专区
 */
public class PromotionAction {
	private int id;
	private int weiID;
	private String name;
	private int sort;
	private int usStatus;
	public List<Prolist> prolist = new ArrayList<Prolist>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWeiID() {
		return weiID;
	}

	public void setWeiID(int weiID) {
		this.weiID = weiID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getUsStatus() {
		return usStatus;
	}

	public void setUsStatus(int usStatus) {
		this.usStatus = usStatus;
	}

	public List<Prolist> getProlist() {
		return prolist;
	}

	public void setProlist(List<Prolist> prolist) {
		this.prolist = prolist;
	}

	/**
	 * Listing Parent here keeps it out of JSON, so serializing an item does not walk back into its
	 * PromotionAction and that object's prolist. The other listed names are dropped from the
	 * output as well.
	 */
	@JSONType(ignores = { "prolist" ,"productTitle","productImg","commission","price","Parent"})
	public class Prolist extends GoodsItem{
		private String productMinTitle;
		private String typeNo;
		private String supplyerName;
		private String productDesc;
		private String weiNo;
		
		public String getWeiNo() {
            return weiNo;
        }

        public void setWeiNo(String weiNo) {
            this.weiNo = weiNo;
        }

        public String getProductMinTitle() {
			return productMinTitle;
		}
		public void setProductMinTitle(String productMinTitle) {
			this.productMinTitle = productMinTitle;
		}
		public String getTypeNo() {
			return typeNo;
		}
		public void setTypeNo(String typeNo) {
			this.typeNo = typeNo;
		}
		public String getSupplyerName() {
			return supplyerName;
		}
		public void setSupplyerName(String supplyerName) {
			this.supplyerName = supplyerName;
		}
		public String getProductDesc() {
			return productDesc;
		}
		// Also fills the inherited description, but only while it is still null. Example: on a
		// fresh item, setProductDesc("a") sets both to "a"; a later setProductDesc("b") changes
		// productDesc only, and description stays "a".
		public void setProductDesc(String productDesc) {
			this.productDesc = productDesc;
			if(super.getDescription()==null)
				super.setDescription(productDesc);
		}
		
		public PromotionAction getParent(){
			return PromotionAction.this;
		}
	}

}
