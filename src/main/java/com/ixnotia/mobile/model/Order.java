/*
 * Order summary read from JSON. It has top-level freight, discount, total, time and status fields
 * plus a list of per-company OrderCompany parts. Derived getters walk that list: getAmount and
 * getPostAmount start from freight minus discount, getQuantity adds up item counts, and getTitle
 * and getPhoto take their values from the first company.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

public class Order {
	private String code;//	订单编号
	private float freight;//	运费
	private float discount;//	优惠金额
	private double totalPrice;//订单总金额，即商品总金额
	private String createTime;//	订单创建时间
	private String orderStatusName;//状态名称
	private int status;//	当前状态值
	/**
	 * The list starts empty, but setCompanyList can replace it with null. getTitle and getPhoto
	 * handle null, while getAmount, getPostAmount and getQuantity iterate it directly and would
	 * throw NullPointerException.
	 */
	private List<OrderCompany> companyList = new ArrayList<OrderCompany>();//订单信息list
	
	/**
	 * Several accessors bind to JSON keys that differ from their Java names: code to OrderNo,
	 * createTime to OrderTime and status to OrderStatus. Each annotation appears on both the
	 * getter and the setter.
	 */
	@JSONField(name = "OrderNo")
	public String getCode() {
		return code;
	}
	@JSONField(name = "OrderNo")
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Returns the first company's orderTitle, or null when the list is null or empty. Later
	 * companies are ignored.
	 */
	public String getTitle(){
		return null != companyList && companyList.size() > 0 ? companyList.get(0).getOrderTitle() : null;
	}
	@JSONField(name = "OrderTime")
	public String getCreateTime() {
		return createTime;
	}
	@JSONField(name = "OrderTime")
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	@JSONField(name = "OrderStatus")
	public int getStatus() {
		return status;
	}
	@JSONField(name = "OrderStatus")
	public void setStatus(int status) {
		this.status = status;
	}
	public String getOrderStatusName() {
		return orderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	public float getFreight() {
		return freight;
	}
	public void setFreight(float freight) {
		this.freight = freight;
	}
	public float getDiscount() {
		return discount;
	}
	public void setDiscount(float discount) {
		this.discount = discount;
	}
	public double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public List<OrderCompany> getCompanyList() {
		return companyList;
	}
	public void setCompanyList(List<OrderCompany> companyList) {
		this.companyList = companyList;
	}

	/**
	 * OrderCompany is a non-static inner class, so each instance belongs to an Order. The type
	 * annotation lists Parent as a property for fastjson to ignore.
	 */
	@JSONType(ignores="Parent")
	public class OrderCompany{
		public String companyName;//	公司名称
		public double totalPrice; //	总共价格
		public int totalCount;//	总共数量
		public int orderStatus;//	订单状态
		public String orderStatusName;//	状态名称
		public String orderImg;//	订单图片信息
		public String orderTitle;//	订单标题信息
		public double postAge;//	邮费
		public int yunSellerID;
		public int getYunSellerID() {
			return yunSellerID;
		}
		public void setYunSellerID(int yunSellerID) {
			this.yunSellerID = yunSellerID;
		}
		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
		public double getTotalPrice() {
			return totalPrice;
		}
		public void setTotalPrice(double totalPrice) {
			this.totalPrice = totalPrice;
		}
		public int getTotalCount() {
			return totalCount;
		}
		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}
		public int getOrderStatus() {
			return orderStatus;
		}
		public void setOrderStatus(int orderStatus) {
			this.orderStatus = orderStatus;
		}
		public String getOrderStatusName() {
			return orderStatusName;
		}
		public void setOrderStatusName(String orderStatusName) {
			this.orderStatusName = orderStatusName;
		}
		public String getOrderImg() {
			return orderImg;
		}
		public void setOrderImg(String orderImg) {
			this.orderImg = orderImg;
		}
		public String getOrderTitle() {
			return orderTitle;
		}
		public void setOrderTitle(String orderTitle) {
			this.orderTitle = orderTitle;
		}
		public double getPostAge() {
			return postAge;
		}
		public void setPostAge(double postAge) {
			this.postAge = postAge;
		}	
		/**
		 * Returns the enclosing Order instance that this company entry was created under.
		 */
		public Order getParent() {
			return Order.this;
		}
	}
	
	/**
	 * Computes freight minus discount, then adds each company's totalPrice plus postAge. Example:
	 * freight 10, discount 2, companies (100, 5) and (50, 0) give 8 + 105 + 50 = 163. Each
	 * addition happens in double and is narrowed back to float by the compound assignment.
	 */
	public float getAmount() {
		float amount = this.freight - this.discount;
		for (OrderCompany company : companyList) {
			amount += company.getTotalPrice() + company.getPostAge();
		}
		return amount;
	}
	/**
	 * Computes freight minus discount plus the sum of every company's postAge, leaving out
	 * totalPrice. With the numbers above, the result is 8 + 5 + 0 = 13. An empty list gives just
	 * freight minus discount.
	 */
	public float getPostAmount() {
		float amount = this.freight - this.discount;
		for (OrderCompany company : companyList) {
			amount += company.getPostAge();
		}
		return amount;
	}
	/**
	 * Adds up totalCount across all companies. An empty list gives 0.
	 */
	public int getQuantity() {
		int quantity =0;
				for (OrderCompany company : companyList) {
					quantity +=company.getTotalCount();
				}
		return quantity;
	}

	/**
	 * Same lookup as getTitle but reads orderImg: it uses the first company only and returns null
	 * when there is none.
	 */
	public String getPhoto() {
		return null != companyList && companyList.size() > 0 ? companyList.get(0).getOrderImg() : null;
	}
	
}
