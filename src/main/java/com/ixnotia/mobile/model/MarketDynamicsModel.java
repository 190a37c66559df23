/*
 * Adds a verifier count, kept as a String, to the shared market fields.
 */
package com.ixnotia.mobile.model;

/**
 * 类描述：市场动态
 */
public class MarketDynamicsModel extends MoreSupplierMarketModel {
    private String verifierCount;

    public String getVerifierCount() {
        return verifierCount;
    }

    public void setVerifierCount(String verifierCount) {
        this.verifierCount = verifierCount;
    }

}
