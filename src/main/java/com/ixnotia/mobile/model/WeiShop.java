/*
 * Holds a shop and its owner, plus extra fields filled when a shop appears in search results. It
 * decodes the owner's roles from the identityType bit set. Each single role check passes a bit
 * index to hasThisIdentity, which hands identityType and the index to DensityUtils.hasFlag.
 * isSupplier and isVerifier OR several of those checks together. Derived getters such as getId,
 * getShopImgUrl and every role check carry JSONField(serialize = false), so fastjson writes only
 * the stored properties.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixnotia.mobile.utils.DensityUtils;

import java.io.Serializable;

/**
 * 微店（店铺与店主）信息，也是登录用户 LoginUser 的父类。
 * 身份 identityType 是一个位集合，一个用户可以同时有多个身份；位的序号 0～12 与 UserInfo 中的常量相同，
 * 品牌一侧的身份接在后面（13～17），新供应商为 19（UserInfo.isSupplier 也把它算作供应商）。
 */
public class WeiShop implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public static final int AGENT_BRAND_SUPPLIER = 13;// 品牌厂商
    public static final int BRAND_AGENT = 14;// 品牌代理商
    public static final int CASTELLAN = 15;// 公爵
    public static final int CASTELLAN_CANDIDATE = 16;// 公爵候选
    public static final int CAPTAIN = 17;// 队长
    /**
     * This value is derived from UserInfo.MARKET_MANAGER_INDEX, so changing that index moves this
     * bit as well. The class Javadoc puts it at 19, which holds when that index is 8: 8 + 1 + 10 =
     * 19.
     */
    public static final int NEW_SUPPLIER = UserInfo.MARKET_MANAGER_INDEX + 1 + 10;// 新供应商

    private int userId;// 微店号
    private String userName;
    private String shopName;
    private String companyName;
    private String phone;
    private String email;
    private String photo;
    private String signature;
    private String shopMajor;// 店铺主营
    private ImageInfoModel shopImg;
    private String weiXin;
    /**
     * isBindWx is an int while mobileIsBind is a boolean, so the two binding states are tested in
     * different ways.
     */
    private int isBindWx;
    private boolean mobileIsBind;
    /**
     * Bit i is set for role i, which matches the 1 << index mask in isOnlyCommonUser. For example,
     * roles 0 and 13 give 1 | 8192 = 8193.
     */
    private int identityType;
    private int publishDenyFlag;// 0 可以发布商品
    private int distriNum;// 分销商数量
    private double brokerage;// 佣金
    // 搜索结果里的店铺
    private String name;
    private String headImg;
    private String address;
    private int fansCount;
    private int productCount;
    private boolean exist;// 已关注

    /**
     * 是否子账号；子账号的类型与名称在 childAccount 中。
     */
    public boolean isChildAccount;
    public ChildAccount childAccount;

    public int getUserId() {
        return userId;
    }

    // 店铺 id 即微店号
    @JSONField(serialize = false)
    public int getId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @JSONField(name = "shopBusContent")
    public String getShopMajor() {
        return shopMajor;
    }

    @JSONField(name = "shopBusContent")
    public void setShopMajor(String shopMajor) {
        this.shopMajor = shopMajor;
    }

    public ImageInfoModel getShopImg() {
        return shopImg;
    }

    public void setShopImg(ImageInfoModel shopImg) {
        this.shopImg = shopImg;
    }

    /**
     * 店铺 logo 地址，取自 shopImg。
     */
    @JSONField(serialize = false)
    public String getShopImgUrl() {
        // A shop with no shopImg returns null here instead of throwing.
        return shopImg != null ? shopImg.getUrl() : null;
    }

    public String getWeiXin() {
        return weiXin;
    }

    public void setWeiXin(String weiXin) {
        this.weiXin = weiXin;
    }

    public int getIsBindWx() {
        return isBindWx;
    }

    public void setIsBindWx(int isBindWx) {
        this.isBindWx = isBindWx;
    }

    public boolean isMobileIsBind() {
        return mobileIsBind;
    }

    public void setMobileIsBind(boolean mobileIsBind) {
        this.mobileIsBind = mobileIsBind;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public int getPublishDenyFlag() {
        return publishDenyFlag;
    }

    public void setPublishDenyFlag(int publishDenyFlag) {
        this.publishDenyFlag = publishDenyFlag;
    }

    public int getDistriNum() {
        return distriNum;
    }

    public void setDistriNum(int distriNum) {
        this.distriNum = distriNum;
    }

    public double getBrokerage() {
        return brokerage;
    }

    public void setBrokerage(double brokerage) {
        this.brokerage = brokerage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    /**
     * 是否为指定类型的子账号（1 员工账号，2 小二）。
     */
    public boolean isChildAccount(int accountType) {
        // The three tests run in order: the flag, then a non-null childAccount, then a matching
        // accountType. The null test keeps a set flag with no childAccount from throwing
        // NullPointerException.
        return isChildAccount && childAccount != null && childAccount.accountType == accountType;
    }

    /**
     * 是否有序号为 index 的身份。
     */
    public boolean hasThisIdentity(int index) {
        // Every role check in this class reaches the bit test through this method.
        return DensityUtils.hasFlag(identityType, index);
    }

    private boolean has(int index) {
        return hasThisIdentity(index);
    }

    // 只有普通微店身份（或没有任何身份）
    @JSONField(serialize = false)
    public boolean isOnlyCommonUser() {
        // Clears the common-user bit and requires that no other bit remains, so the result is true
        // for 0 as well as for a user with only that bit. If COMMON_USER_INDEX is 0, then 1 gives
        // 1 & ~1 = 0, which is true, and 3 gives 2, which is false.
        return (identityType & ~(1 << UserInfo.COMMON_USER_INDEX)) == 0;
    }

    // 普通微店（分销）
    @JSONField(serialize = false)
    public boolean isDistributor() {
        return has(UserInfo.COMMON_USER_INDEX);
    }

    // 工厂号
    @JSONField(serialize = false)
    public boolean isFactorySupplier() {
        return has(UserInfo.YUN_SUPPLIER_INDEX);
    }

    @JSONField(serialize = false)
    public boolean isBatchSupplier() {
        return has(UserInfo.BATCH_SUPPLIER_INDEX);
    }

    @JSONField(serialize = false)
    public boolean isNewSupplier() {
        return has(NEW_SUPPLIER);
    }

    @JSONField(serialize = false)
    public boolean isSupplier() {
        // True when any of the factory, batch or new-supplier bits is set. isPlatformSupplier and
        // isBrandSupplier test other bits and are not part of this check.
        return isFactorySupplier() || isBatchSupplier() || isNewSupplier();
    }

    @JSONField(serialize = false)
    public boolean isVerifier() {
        // True when any of the ordinary, high-grade or batch verifier bits is set. The point bit
        // tested by isBatchVerifierPort is not part of this check.
        return has(UserInfo.ORDINARY_VERIFIER_INDEX) || has(UserInfo.HIGH_GRADE_VERIFIER_INDEX)
                || has(UserInfo.BATCH_VERIFIER_INDEX);
    }

    @JSONField(serialize = false)
    public boolean isBatchVerifier() {
        return has(UserInfo.BATCH_VERIFIER_INDEX);
    }

    @JSONField(serialize = false)
    public boolean isBatchVerifierPort() {
        return has(UserInfo.BATCH_VERIFIER_POINT_INDEX);
    }

    @JSONField(serialize = false)
    public boolean isMarketManager() {
        return has(UserInfo.MARKET_MANAGER_INDEX);
    }

    @JSONField(serialize = false)
    public boolean isPlatformSupplier() {
        return has(UserInfo.PLATFORM_SUPPLIER);
    }

    @JSONField(serialize = false)
    public boolean isBrandSupplier() {
        return has(UserInfo.BRAND_SUPPLIER);
    }

    @JSONField(serialize = false)
    public boolean isAgent() {
        return has(UserInfo.AGENT);
    }

    @JSONField(serialize = false)
    public boolean isGrand() {
        // The method name and the constant name differ, so search for both when tracing this role.
        return has(UserInfo.GROUND);
    }

    @JSONField(serialize = false)
    public boolean isAgentBrandSupplier() {
        // From here on the brand-side checks use this class's own constants, 13 to 17, not the
        // UserInfo indices.
        return has(AGENT_BRAND_SUPPLIER);
    }

    @JSONField(serialize = false)
    public boolean isBrandAgent() {
        return has(BRAND_AGENT);
    }

    @JSONField(serialize = false)
    public boolean isCastellan() {
        return has(CASTELLAN);
    }

    @JSONField(serialize = false)
    public boolean isCastellanCandidate() {
        return has(CASTELLAN_CANDIDATE);
    }

    @JSONField(serialize = false)
    public boolean isCaptain() {
        return has(CAPTAIN);
    }
}
