/*
 * Carries one shared product page: its title, description, author and shop details, counters for
 * likes, shares and products, the current user's like, collect and forward flags, and the list of
 * products on the page. Every field is private and reached only through a setter and a getter that
 * store and return the value unchanged, so the class does no validation, conversion or defaulting.
 * Products live in the inner ProductListEntity type, whose instances hang off the productList
 * field.
 */
package com.ixnotia.mobile.model;

import java.util.List;

public class CollectionAndShareModel {
    private String shareOneShopName;
    private int pageProducer;
    private int likeCount;
    /**
     * isForward, isLike and isCollected are int flags, not booleans; an instance whose setters
     * were never called reads 0 for each, and nothing limits them to 0 or 1.
     */
    private int isForward;
    private int pageId;
    /**
     * Null until setProductList runs; productCount is a separate field and is never derived from
     * this list's size, so the two can disagree.
     */
    private List<ProductListEntity> productList;
    private int shareOne;
    /**
     * Dates are kept as raw strings; no parsing or ordering check ties shareDate to lastEditDate.
     */
    private String shareDate;
    private String lastEditDate;
    private int shareCount;
    private int productCount;
    private String shareOneImgUrl;
    private int isLike;
    private String pageTitle;
    private String pageDescription;
    private int isCollected;

    public void setShareOneShopName(String shareOneShopName) {
        this.shareOneShopName = shareOneShopName;
    }

    public void setPageProducer(int pageProducer) {
        this.pageProducer = pageProducer;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setProductList(List<ProductListEntity> productList) {
        this.productList = productList;
    }

    public void setShareOne(int shareOne) {
        this.shareOne = shareOne;
    }

    public void setShareDate(String shareDate) {
        this.shareDate = shareDate;
    }

    public void setLastEditDate(String lastEditDate) {
        this.lastEditDate = lastEditDate;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setShareOneImgUrl(String shareOneImgUrl) {
        this.shareOneImgUrl = shareOneImgUrl;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPageDescription(String pageDescription) {
        this.pageDescription = pageDescription;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getShareOneShopName() {
        return shareOneShopName;
    }

    public int getPageProducer() {
        return pageProducer;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getIsForward() {
        return isForward;
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller adding or removing products
     * changes this model's list.
     */
    public List<ProductListEntity> getProductList() {
        return productList;
    }

    public int getShareOne() {
        return shareOne;
    }

    public String getShareDate() {
        return shareDate;
    }

    public String getLastEditDate() {
        return lastEditDate;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getShareOneImgUrl() {
        return shareOneImgUrl;
    }

    public int getIsLike() {
        return isLike;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageDescription() {
        return pageDescription;
    }

    public int getIsCollected() {
        return isCollected;
    }

    /**
     * Non-static inner class: each product holds a hidden reference to its enclosing
     * CollectionAndShareModel, so code outside this class must create one as outer.new
     * ProductListEntity().
     */
    public class ProductListEntity {
        /**
         * retailPrice and commission are ints while displayPrice is a double, so a display price
         * such as 19.9 keeps its fraction but a retail price cannot; no code relates the two.
         */
        private int retailPrice;
        private int sellerWid;
        private int shelveId;
        /**
         * stockCount and saleCount are stored independently; nothing keeps stock non-negative or
         * subtracts sales from it.
         */
        private int stockCount;
        private int saleCount;
        private double displayPrice;
        private int commission;
        private String productName;
        private String productPicture;
        private int productId;

        public void setRetailPrice(int retailPrice) {
            this.retailPrice = retailPrice;
        }

        public void setSellerWid(int sellerWid) {
            this.sellerWid = sellerWid;
        }

        public void setShelveId(int shelveId) {
            this.shelveId = shelveId;
        }

        public void setStockCount(int stockCount) {
            this.stockCount = stockCount;
        }

        public void setSaleCount(int saleCount) {
            this.saleCount = saleCount;
        }

        public void setDisplayPrice(double displayPrice) {
            this.displayPrice = displayPrice;
        }

        public void setCommission(int commission) {
            this.commission = commission;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductPicture(String productPicture) {
            this.productPicture = productPicture;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public int getRetailPrice() {
            return retailPrice;
        }

        public int getSellerWid() {
            return sellerWid;
        }

        public int getShelveId() {
            return shelveId;
        }

        public int getStockCount() {
            return stockCount;
        }

        public int getSaleCount() {
            return saleCount;
        }

        public double getDisplayPrice() {
            return displayPrice;
        }

        public int getCommission() {
            return commission;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductPicture() {
            return productPicture;
        }

        public int getProductId() {
            return productId;
        }
    }
}
