package com.ixnotia.mobile.ui.store.model;

import java.io.Serializable;

/**
 * 商品服务保障项
 */
public class EnsureModel implements Serializable {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
