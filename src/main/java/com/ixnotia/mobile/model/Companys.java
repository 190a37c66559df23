/*
 * One page of supplier search results: a PagingInfo and that page's Company list, with either
 * possibly null when the key is missing.
 */
package com.ixnotia.mobile.model;

import java.util.List;

/**
 * 供应商搜索结果
 */
public class Companys {

    private PagingInfo paging;
    private List<Company> companies;

    public PagingInfo getPaging() {
        return paging;
    }

    public void setPaging(PagingInfo paging) {
        this.paging = paging;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public void setCompanies(List<Company> companies) {
        this.companies = companies;
    }
}
