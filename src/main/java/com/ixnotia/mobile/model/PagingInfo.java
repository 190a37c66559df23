/*
 * Stores three paging numbers and also exposes the current page and the total pages under a second
 * pair of names that read and write the same fields.
 */
package com.ixnotia.mobile.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 分页信息：列表接口 BaseModle 里的 pageIndex、totalPage、totalCount。
 * 旧的搜索接口把当前页和总页数叫 currentPageIndex、pageCount，读写的是同一组字段。
 */
public class PagingInfo {

    private int pageIndex;
    private int totalPage;
    private int totalCount;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @JSONField(serialize = false)
    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.pageIndex = currentPageIndex;
    }

    /**
     * Example: reading {"currentPageIndex":3,"pageCount":5} gives pageIndex 3 and totalPage 5.
     */
    @JSONField(serialize = false)
    public int getPageCount() {
        return totalPage;
    }

    public void setPageCount(int pageCount) {
        this.totalPage = pageCount;
    }
}
