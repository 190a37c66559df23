/*
 * Carries the detail data of one goods item, extending PurchasedItem with wholesale tiers,
 * presale, price and commission ranges, listing and exchange flags, shop, supply, sharing and
 * activity data. It is a plain data holder: apart from the TAG_NORMAL_HANDLER constant, every
 * member is a field with a getter and setter, and no method computes anything. The sell price is
 * read and written through the superclass and mapped by fastjson to the JSON key ProductPrice,
 * while the wap URL and model accessors are overridden to use this class's own fields. Many fields
 * are public and also have accessors, so both paths reach the same value. List fields start as
 * empty ArrayLists, so their getters return non-null until a setter replaces them.
 */
package com.ixnotia.mobile.ui.store.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixnotia.mobile.model.ActivityModel;
import com.ixnotia.mobile.model.PurchasedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * *******************************************************
 * <p/>
 * file: 商品详情model
 *
 */
public class GoodsDetailModel extends PurchasedItem {
    public static final int TAG_NORMAL_HANDLER = 0x01;//一般处理器

    /**
     * 批发价格
     */
    private List<BatchModel> batchPrice = new ArrayList<>();
    /**
     * 当前登入用户的id
     */
    private String currentWeiId;
    /**
     * 商家Id
     */
    private int shopSellerId = -1;
    /**
     * 是否批发
     */
    private boolean batch;
    /**
     * 是否预售
     */
    private boolean book;
    /**
     * 预售价
     */
    private double bookPrice;

    /**
     * 预售备注
     */
    private String bookRemark;

    /**
     * 商品链接
     */
    private String webUrl;

    /**
     * 是否品牌
     */
    private boolean brand;
    /**
     * 销量
     */
    private String sellNum;
    /**
     * 供货类型(0=代发供货 1=自备供货 2=自存赠送)
     */
    private String supType;
    /**
     * 最大批发价格
     */
    private double endBatchPrice;
    /**
     * 商品介绍
     */
    private String explain;
    /**
     * 最小批发价格
     */
    private double startBatchPrice;

    /**
     * 产品特色 ：质量保证，售后无忧，7天无理由退货
     */
    private String busContent;
    /**
     * 身份类别图片
     */
    private String identityCategoryImg;
    /**
     * 自定义运费
     */
    private double customPostFee;
    /**
     * 返佣结束区间
     */
    private double endCommision;
    /**
     * 返佣开始区间
     */
    private double startCommision;
    /**
     * 价格结束区间
     */
    private double endPrice;
    private String minTitle;
    /**
     * 商品图片(大图)
     */
    private List<String> imgListLarge = new ArrayList<>();
    /**
     * 是否可以上架(1=可以 0=不可以)
     */
    private int isCanShevles;
    /**
     * 是否已上架(0=未上架 1=已上架 2=已下架)
     */
    private int isOnShevles = 0;
    /**
     * 0没特惠，1有特惠
     */
    private int isOnSale = 0;
    /**
     * 是否可兑换(0=不可兑换，1=可兑换)
     */
    private int isCanExchange;
    /**
     * 商品介绍(图片)
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * 商品专属Id
     */
    private int productId;
    /**
     * 不推广的原因内容
     */
    private String isCanShevlesMsg;
    /**
     * 商品规格（红色，大）
     */
    private String sellAttr;
    /**
     * 商品标题
     */
    private String title;
    /**
     * 价格开始区间
     */
    private double startPrice;
    /**
     * Backs the overridden getWapUrl and setWapUrl below, so reads and writes through this type
     * never reach the superclass implementations.
     */
    private String wapUrl;
    /**
     * 微店名称
     */
    private String weiName;
    /**
     * 微店图片
     */
    private String weiImg;
    /**
     * 微店编号(1=云库 2=普通微店 3=旗舰微店)
     */
    private int weiNo;
    /**
     * 商品模型
     */
    private String model;
    /**
     * 运费模板Id
     */
    private double postFeeId;
    /***
     * 保证信息
     */
    private List<EnsureModel> ensure = new ArrayList<>();

    /**
     * 商品促销价
     */
    public String couponsPrice;
    /**
     * 不可供货原因
     */
    private String noSaleReason;
    /**
     * 商品是否有零售价(0没有 1有)
     */
    public boolean isHasStorePrice;
    /**
     * 零售价
     */
    public double storePrice;
    /**
     * 商品组件是否有批发价(0没有 1有)
     */
    public boolean isHasAgentPrice;
    /**
     * 批发价
     */
    public double agentPrice;
    /**
     * 商品库存
     */
    public int inventory;
    /**
     * 发起进货产品的需求Id(作用:做后续的处理跟踪进货流程)
     */
    public String demandId;
    /**
     * 商品进货数量
     */
    public double storeBuyAmount;
    /**
     * 当前登陆的用户是否是代理(true=是 false=不是)
     */
    public boolean isAgent;
    /**
     * 显示价格
     */
    public double displayPrice;
    /**
     * 当前商品归属的供应商Id
     */
    public String supplierWeiId;
    /**
     * 需求商品供应页面地址
     */
    public String demandProductUrl;
    /**
     * 是否是零售(true=是 false=不是)
     */
    public boolean isStore;
    /**
     * 分享者供应生产者的Id
     */
    public int sharePageId;
    /**
     * 值=1：供应商；=2：生产商
     */
    public int sharePageProducer;
    /**
     * 分享跳转的详情（值，1：转向供应商的商品详情，2：直接转向供应商微店页面）
     */
    public int shareOne;
    /***
     * 商品活动
     */
    public ActivityModel activityModel;


    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getSellNum() {
        return sellNum;
    }

    public void setSellNum(String sellNum) {
        this.sellNum = sellNum;
    }

    public String getBusContent() {
        return busContent;
    }

    public void setBusContent(String busContent) {
        this.busContent = busContent;
    }

    public String getIdentityCategoryImg() {
        return identityCategoryImg;
    }

    public void setIdentityCategoryImg(String identityCategoryImg) {
        this.identityCategoryImg = identityCategoryImg;
    }

    public String getIsCanShevlesMsg() {
        return isCanShevlesMsg;
    }

    public void setIsCanShevlesMsg(String isCanShevlesMsg) {
        this.isCanShevlesMsg = isCanShevlesMsg;
    }

    public int getIsCanShevles() {
        return isCanShevles;
    }

    public void setIsCanShevles(int isCanShevles) {
        this.isCanShevles = isCanShevles;
    }

    public int getIsOnSale() {
        return isOnSale;
    }

    public void setIsOnSale(int isOnSale) {
        this.isOnSale = isOnSale;
    }

    /**
     * Returns -1 until setShopSellerId is called, because the field starts at -1 instead of Java's
     * default 0.
     */
    public int getShopSellerId() {
        return shopSellerId;
    }

    public void setShopSellerId(int shopSellerId) {
        this.shopSellerId = shopSellerId;
    }

    /**
     * Overridden only to attach the fastjson name ProductPrice, so serialization writes the sell
     * price under that key; the value itself is delegated to the superclass.
     */
    @Override
    @JSONField(name = "ProductPrice")
    public double getSellPrice() {
        return super.getSellPrice();
    }

    /**
     * Paired annotation for parsing: a ProductPrice key in incoming JSON is routed into this
     * setter, which forwards to the superclass; without the annotation that key would not match
     * this property.
     */
    @Override
    @JSONField(name = "ProductPrice")
    public void setSellPrice(double mSellPrice) {
        super.setSellPrice(mSellPrice);
    }

    public String getCurrentWeiId() {
        return currentWeiId;
    }

    public void setCurrentWeiId(String currentWeiId) {
        this.currentWeiId = currentWeiId;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove tiers change this model.
     */
    public List<BatchModel> getBatchPrice() {
        return batchPrice;
    }

    /**
     * Stores the reference as given; passing null makes getBatchPrice return null instead of the
     * initial empty list.
     */
    public void setBatchPrice(List<BatchModel> batchPrice) {
        this.batchPrice = batchPrice;
    }

    public boolean isBook() {
        return book;
    }

    public int getIsOnShevles() {
        return isOnShevles;
    }

    public void setIsOnShevles(int isOnShevles) {
        this.isOnShevles = isOnShevles;
    }

    public void setBook(boolean book) {
        this.book = book;
    }

    public double getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(double bookPrice) {
        this.bookPrice = bookPrice;
    }

    public String getBookRemark() {
        return bookRemark;
    }

    public void setBookRemark(String bookRemark) {
        this.bookRemark = bookRemark;
    }

    public boolean isBrand() {
        return brand;
    }

    public void setBrand(boolean brand) {
        this.brand = brand;
    }

    /**
     * Together with getStartBatchPrice this gives the wholesale price range; the two are
     * independent fields and no ordering between them is enforced here.
     */
    public double getEndBatchPrice() {
        return endBatchPrice;
    }

    public void setEndBatchPrice(double endBatchPrice) {
        this.endBatchPrice = endBatchPrice;
    }

    public double getStartBatchPrice() {
        return startBatchPrice;
    }

    public void setStartBatchPrice(double startBatchPrice) {
        this.startBatchPrice = startBatchPrice;
    }

    /**
     * The end of the commission range; like the price ranges, its start and end are set separately
     * with nothing here tying them together.
     */
    public double getEndCommision() {
        return endCommision;
    }

    public void setEndCommision(double endCommision) {
        this.endCommision = endCommision;
    }

    public double getStartCommision() {
        return startCommision;
    }

    public void setStartCommision(double startCommision) {
        this.startCommision = startCommision;
    }

    /**
     * The end of the price range, paired with getStartPrice; both stay 0.0 when never set.
     */
    public double getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(double endPrice) {
        this.endPrice = endPrice;
    }

    /**
     * Returns the live list of intro images; the large image list from getImgListLarge is a
     * separate list, and nothing here links their sizes or order.
     */
    public List<String> getImgList() {
        return imgList;
    }

    public List<String> getImgListLarge() {
        return imgListLarge;
    }

    public void setImgListLarge(List<String> imgListLarge) {
        this.imgListLarge = imgListLarge;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public String getMinTitle() {
        return minTitle;
    }

    public void setMinTitle(String minTitle) {
        this.minTitle = minTitle;
    }

    public double getPostFeeId() {
        return postFeeId;
    }

    public void setPostFeeId(double postFeeId) {
        this.postFeeId = postFeeId;
    }

    public double getCustomPostFee() {
        return customPostFee;
    }

    public void setCustomPostFee(double customPostFee) {
        this.customPostFee = customPostFee;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getSellAttr() {
        return sellAttr;
    }

    public void setSellAttr(String sellAttr) {
        this.sellAttr = sellAttr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads this class's own wapUrl field without calling super, unlike getSellPrice, which
     * delegates.
     */
    @Override
    public String getWapUrl() {
        return wapUrl;
    }

    /**
     * Writes only this class's field; super.setWapUrl is not called.
     */
    @Override
    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public String getWeiImg() {
        return weiImg;
    }

    public void setWeiImg(String weiImg) {
        this.weiImg = weiImg;
    }

    public String getWeiName() {
        return weiName;
    }

    public void setWeiName(String weiName) {
        this.weiName = weiName;
    }

    public int getWeiNo() {
        return weiNo;
    }

    public void setWeiNo(int weiNo) {
        this.weiNo = weiNo;
    }

    /**
     * Reads this class's own model field without calling super.
     */
    @Override
    public String getModel() {
        return model;
    }

    /**
     * Writes only this class's field; super.setModel is not called.
     */
    @Override
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns the live list of guarantee entries, so changes made by the caller show up in this
     * model.
     */
    public List<EnsureModel> getEnsure() {
        return ensure;
    }

    /**
     * Stores the reference as given; a null argument replaces the initial empty list with null.
     */
    public void setEnsure(List<EnsureModel> ensure) {
        this.ensure = ensure;
    }

    /**
     * The supply type is a String code, so comparisons must use the text values "0", "1" and "2"
     * rather than ints.
     */
    public String getSupType() {
        return supType;
    }

    public void setSupType(String supType) {
        this.supType = supType;
    }

    public String getNoSaleReason() {
        return noSaleReason;
    }

    public void setNoSaleReason(String noSaleReason) {
        this.noSaleReason = noSaleReason;
    }

    /**
     * Under JavaBeans naming, isHasStorePrice and setHasStorePrice describe a property called
     * hasStorePrice, while the public field keeps the name isHasStorePrice and can also be read or
     * assigned directly.
     */
    public boolean isHasStorePrice() {
        return isHasStorePrice;
    }

    public void setHasStorePrice(boolean hasStorePrice) {
        isHasStorePrice = hasStorePrice;
    }

    public double getStorePrice() {
        return storePrice;
    }

    public void setStorePrice(double storePrice) {
        this.storePrice = storePrice;
    }

    /**
     * As with the store price flag, this getter and setter form the bean property hasAgentPrice
     * over the public field isHasAgentPrice.
     */
    public boolean isHasAgentPrice() {
        return isHasAgentPrice;
    }

    public void setHasAgentPrice(boolean hasAgentPrice) {
        isHasAgentPrice = hasAgentPrice;
    }

    public double getAgentPrice() {
        return agentPrice;
    }

    public void setAgentPrice(double agentPrice) {
        this.agentPrice = agentPrice;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public double getStoreBuyAmount() {
        return storeBuyAmount;
    }

    public void setStoreBuyAmount(double storeBuyAmount) {
        this.storeBuyAmount = storeBuyAmount;
    }

    /**
     * isAgent and setAgent form the bean property agent over the public field isAgent.
     */
    public boolean isAgent() {
        return isAgent;
    }

    public void setAgent(boolean agent) {
        isAgent = agent;
    }

    /**
     * isStore and setStore form the bean property store over the public field isStore.
     */
    public boolean isStore() {
        return isStore;
    }

    public void setStore(boolean store) {
        isStore = store;
    }

    public String getSupplierWeiId() {
        return supplierWeiId;
    }

    public void setSupplierWeiId(String supplierWeiId) {
        this.supplierWeiId = supplierWeiId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getDemandProductUrl() {
        return demandProductUrl;
    }

    public void setDemandProductUrl(String demandProductUrl) {
        this.demandProductUrl = demandProductUrl;
    }

    /**
     * The promotional price is a String, unlike the double prices, so it must be parsed before any
     * arithmetic.
     */
    public String getCouponsPrice() {
        return couponsPrice;
    }

    public void setCouponsPrice(String couponsPrice) {
        this.couponsPrice = couponsPrice;
    }

    public int getSharePageProducer() {
        return sharePageProducer;
    }

    public void setSharePageProducer(int sharePageProducer) {
        this.sharePageProducer = sharePageProducer;
    }

    public int getShareOne() {
        return shareOne;
    }

    public void setShareOne(int shareOne) {
        this.shareOne = shareOne;
    }

    public int getSharePageId() {
        return sharePageId;
    }

    public void setSharePageId(int sharePageId) {
        this.sharePageId = sharePageId;
    }

    /**
     * A plain stored value; nothing in this class derives it from the sell, store or agent price.
     */
    public double getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(double displayPrice) {
        this.displayPrice = displayPrice;
    }

    /**
     * May return null, because this field has no initial value, unlike the list fields.
     */
    public ActivityModel getActivityModel() {
        return activityModel;
    }

    public void setActivityModel(ActivityModel activityModel) {
        this.activityModel = activityModel;
    }

    /**
     * An int code that reads 0 when never set.
     */
    public int getIsCanExchange() {
        return isCanExchange;
    }

    public void setIsCanExchange(int isCanExchange) {
        this.isCanExchange = isCanExchange;
    }
}
