/*
 * Bundles price, commission, identity and display data for one product: retail and supplier batch
 * price ranges, product, owner and supplier ids, title, image, flags, a store category and a list
 * of batch price tiers. fastjson annotations on the supplier-range accessors move that range
 * through JSON under the keys maxbatchprice_s and minbatchprice_s. The instance owns its batch
 * list: the setter copies entries into the existing list and does not adopt the caller's list.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class PrepareAddProductModel implements Serializable{

    //佣金
    private double commision;
    //最大价格
    private double maxbatchprice;
    //最小价格
    private double minbatchprice;
    //最大价格
    private double maxbatchPriceSupplier;
    //最小价格
    private double minbatchPriceSupplier;
    //价格
    private double price;
    //产品ID
    private int productid;
    //供货商ID
    private long supplierid;
    //产品图片
    private String productimg;
    //产品标题
    private String producttitle;
    //微店主ID
    private int productOwnerId;
    //供货商价格
    private Double orignalPrice;
    //关注资料
    private int isAttentioned;
    private  int isSendMyself;
    //两条批发信息显示标识
    private int SHOW_WHOLESALE_INFO = 1;
    /**
     * A fresh instance starts at SHOW_WHOLESALE_INFO, which is 1, until the setter or the
     * deserializer writes another value.
     */
    private int isHaveWholesaleInfo = SHOW_WHOLESALE_INFO;
    private MyStoreCateModel myStoreCateModel;

    public int getIsHaveWholesaleInfo() {
        return isHaveWholesaleInfo;
    }

    public void setIsHaveWholesaleInfo(int isHaveWholesaleInfo) {
        this.isHaveWholesaleInfo = isHaveWholesaleInfo;
    }

    public MyStoreCateModel getMyStoreCateModel() {
        return myStoreCateModel;
    }

    public void setMyStoreCateModel(MyStoreCateModel myStoreCateModel) {
        this.myStoreCateModel = myStoreCateModel;
    }

    /**
     * The getter and the setter both carry this name, so writing and parsing use the same key;
     * annotating only one of them would split the value across two keys.
     */
    @JSONField(name = "maxbatchprice_s")
    public double getMaxbatchPriceSupplier() {
        return maxbatchPriceSupplier;
    }

    @JSONField(name = "maxbatchprice_s")
    public void setMaxbatchPriceSupplier(double maxbatchPriceSupplier) {
        this.maxbatchPriceSupplier = maxbatchPriceSupplier;
    }
    @JSONField(name = "minbatchprice_s")
    public double getMinbatchPriceSupplier() {
        return minbatchPriceSupplier;
    }
    @JSONField(name = "minbatchprice_s")
    public void setMinbatchPriceSupplier(double minbatchPriceSupplier) {
        this.minbatchPriceSupplier = minbatchPriceSupplier;
    }

    public int getIsAttentioned() {
		return isAttentioned;
	}

	public void setIsAttentioned(int isAttentioned) {
		this.isAttentioned = isAttentioned;
	}

	public int getIsSendMyself() {
		return isSendMyself;
	}
	public void setIsSendMyself(int isSendMyself) {
		this.isSendMyself = isSendMyself;
	}

	public long getSupplierid() {
		return supplierid;
	}
	public void setSupplierid(long supplierid) {
		this.supplierid = supplierid;
	}

	/**
	 * Created eagerly so getBatchList never returns null; setBatchList keeps refilling this same
	 * list object.
	 */
	private ArrayList<BatchPriceList> batchList = new ArrayList<BatchPriceList>();
	public ArrayList<BatchPriceList> getBatchList() {
		return batchList;
	}
	/**
	 * A call with the held list itself returns early, because clear() would otherwise empty the
	 * source before addAll reads it. A null argument leaves the list empty. Example: holding [a,
	 * b], setBatchList([c]) leaves [c] in the original object, so a reference obtained earlier
	 * from getBatchList sees the change.
	 */
	public void setBatchList(ArrayList<BatchPriceList> batchList) {
		if(batchList==this.batchList){
			return;
		}
		this.batchList.clear();
		if(batchList==null){
			return;
		}
		this.batchList.addAll(batchList);
	}
	public double getCommision() {
		return commision;
	}
	public void setCommision(double commision) {
		this.commision = commision;
	}
	public double getMaxbatchprice() {
		return maxbatchprice;
	}
	public void setMaxbatchprice(double maxbatchprice) {
		this.maxbatchprice = maxbatchprice;
	}
	public double getMinbatchprice() {
		return minbatchprice;
	}
	public void setMinbatchprice(double minbatchprice) {
		this.minbatchprice = minbatchprice;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getProductid() {
		return productid;
	}
	public void setProductid(int productid) {
		this.productid = productid;
	}
	public String getProductimg() {
		return productimg;
	}
	public void setProductimg(String productimg) {
		this.productimg = productimg;
	}
	public String getProducttitle() {
		return producttitle;
	}
	public void setProducttitle(String producttitle) {
		this.producttitle = producttitle;
	}

    public int getProductOwnerId() {
        return productOwnerId;
    }

    public void setProductOwnerId(int productOwnerId) {
        this.productOwnerId = productOwnerId;
    }

    /**
     * Returns null when no value has been set, because the field is a boxed Double; unboxing that
     * null into a double throws NullPointerException.
     */
    public Double getOrignalPrice() {
        return orignalPrice;
    }

    public void setOrignalPrice(Double orignalPrice) {
        this.orignalPrice = orignalPrice;
    }
}
