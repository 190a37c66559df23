/*
 * Extends the share-page list record with like and share counters, a product count, details of a
 * single sharer and a share date. It adds only plain fields with getters and setters and no logic.
 * Everything inherited, including the page id, the template default and the product list, behaves
 * exactly as in SharePageListModel.
 */
package com.ixnotia.mobile.ui.shareprefecture.model;

public class SharePageDetailModel extends SharePageListModel {

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setShareOne(Integer shareOne) {
        this.shareOne = shareOne;
    }

    public void setShareOneImgUrl(String shareOneImgUrl) {
        this.shareOneImgUrl = shareOneImgUrl;
    }

    public void setShareOneShopName(String shareOneShopName) {
        this.shareOneShopName = shareOneShopName;
    }

    public void setShareDate(String shareDate) {
        this.shareDate = shareDate;
    }

    public int getProductCount() {
        return productCount;
    }

    public Integer getShareOne() {
        return shareOne;
    }

    public String getShareOneImgUrl() {
        return shareOneImgUrl;
    }

    public String getShareOneShopName() {
        return shareOneShopName;
    }

    public String getShareDate() {
        return shareDate;
    }

    private int likeCount;
    private int shareCount;
    private int productCount;
    /**
     * Boxed, unlike the int counters, so it is null until set; getShareOne then returns null, and
     * unboxing that into an int throws NullPointerException.
     */
    private Integer shareOne;
    private String shareOneImgUrl;
    private String shareOneShopName;
    /**
     * Kept as the raw string it was given; nothing here parses or formats it.
     */
    private String shareDate;
}
