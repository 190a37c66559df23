/*
 * Holds one share page's summary as plain fields with getters and setters, and
 * SharePageDetailModel extends it with more fields. There is no logic beyond field initializers,
 * and exactly two fields do not start at the Java default: the template and the product list.
 */
package com.ixnotia.mobile.ui.shareprefecture.model;

import java.util.ArrayList;
import java.util.List;

public class SharePageListModel {

    /**
     * Boxed so it can be null when no id has been set, whereas the int fields below read 0 in that
     * case.
     */
    private Integer pageId;
    private String pageTitle;
    private String pageDescription;
    private int pageProducer;
    private int isForward;
    private int isLike;
    private int isCollected;
    /**
     * Starts at 1 rather than 0, so an object whose template was never set reports template 1.
     */
    private int pageTemplate = 1;

    public int getPageTemplate() {
        return pageTemplate;
    }

    public void setPageTemplate(int pageTemplate) {
        this.pageTemplate = pageTemplate;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getLastEditDate() {
        return lastEditDate;
    }

    public void setLastEditDate(String lastEditDate) {
        this.lastEditDate = lastEditDate;
    }

    private String lastEditDate;

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPageDescription(String pageDescription) {
        this.pageDescription = pageDescription;
    }

    public void setPageProducer(int pageProducer) {
        this.pageProducer = pageProducer;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * Replaces the list reference outright; passing null makes getProductList return null and
     * loses the empty-list default.
     */
    public void setProductList(List<ProductListModel> productList) {
        this.productList = productList;
    }

    public Integer getPageId() {
        return pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageDescription() {
        return pageDescription;
    }

    public int getPageProducer() {
        return pageProducer;
    }

    public int getIsForward() {
        return isForward;
    }

    public int getIsLike() {
        return isLike;
    }

    public List<ProductListModel> getProductList() {
        return productList;
    }

    /**
     * Initialized here so getProductList returns an empty, non-null list until setProductList
     * replaces it.
     */
    private List<ProductListModel> productList = new ArrayList<>();
}
