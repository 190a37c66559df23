/*
 * Holds seven switches that control who may see the agent price and the store price: three
 * switches for the agent price and four for the store price. Each switch is split by the scope
 * named in it (myAgent, myStore, allAgent, allStore, all). Implementing Serializable lets the
 * object pass through Java serialization, such as an Intent extra or a Bundle. Each field is a
 * Boolean wrapper, so it has three states: true, false, and null when unset.
 */
package com.ixnotia.mobile.ui.productmanage.model;

import java.io.Serializable;

public class ProductPriceVisibleModel implements Serializable {

    /**
     * Starts null, so a test such as if (getMyAgentEnabledAgentPrice()) unboxes it and throws
     * NullPointerException while unset; comparing with Boolean.TRUE avoids that, and the same
     * holds for all seven flags.
     */
    private Boolean myAgentEnabledAgentPrice;
    private Boolean allAgentEnabledAgentPrice;
    private Boolean allEnabledAgentPrice;

    private Boolean myAgentEnabledStorePrice;
    private Boolean myStoreEnabledStorePrice;
    private Boolean allStoreEnabledStorePrice;
    private Boolean allEnabledStorePrice;

    public Boolean getMyAgentEnabledAgentPrice() {
        return myAgentEnabledAgentPrice;
    }

    public void setMyAgentEnabledAgentPrice(Boolean myAgentEnabledAgentPrice) {
        this.myAgentEnabledAgentPrice = myAgentEnabledAgentPrice;
    }

    public Boolean getAllAgentEnabledAgentPrice() {
        return allAgentEnabledAgentPrice;
    }

    public void setAllAgentEnabledAgentPrice(Boolean allAgentEnabledAgentPrice) {
        this.allAgentEnabledAgentPrice = allAgentEnabledAgentPrice;
    }

    public Boolean getAllEnabledAgentPrice() {
        return allEnabledAgentPrice;
    }

    public void setAllEnabledAgentPrice(Boolean allEnabledAgentPrice) {
        this.allEnabledAgentPrice = allEnabledAgentPrice;
    }

    public Boolean getMyAgentEnabledStorePrice() {
        return myAgentEnabledStorePrice;
    }

    public void setMyAgentEnabledStorePrice(Boolean myAgentEnabledStorePrice) {
        this.myAgentEnabledStorePrice = myAgentEnabledStorePrice;
    }

    public Boolean getMyStoreEnabledStorePrice() {
        return myStoreEnabledStorePrice;
    }

    public void setMyStoreEnabledStorePrice(Boolean myStoreEnabledStorePrice) {
        this.myStoreEnabledStorePrice = myStoreEnabledStorePrice;
    }

    public Boolean getAllStoreEnabledStorePrice() {
        return allStoreEnabledStorePrice;
    }

    public void setAllStoreEnabledStorePrice(Boolean allStoreEnabledStorePrice) {
        this.allStoreEnabledStorePrice = allStoreEnabledStorePrice;
    }

    public Boolean getAllEnabledStorePrice() {
        return allEnabledStorePrice;
    }

    public void setAllEnabledStorePrice(Boolean allEnabledStorePrice) {
        this.allEnabledStorePrice = allEnabledStorePrice;
    }
}
