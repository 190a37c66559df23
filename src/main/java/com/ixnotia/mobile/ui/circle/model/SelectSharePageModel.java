/*
 * Holds a share page id and the sharing user's id; the share-page list serializes it to JSON when
 * a page is selected or unselected.
 */
package com.ixnotia.mobile.ui.circle.model;

/**
 * 选择向好友推荐分享页
 */
public class SelectSharePageModel {

    private int pageId;
    private int shareOne;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getShareOne() {
        return shareOne;
    }

    public void setShareOne(int shareOne) {
        this.shareOne = shareOne;
    }
}
