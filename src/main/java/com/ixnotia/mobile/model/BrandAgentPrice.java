/*
 * Four price levels for one brand, each a double that is 0.0 when its key is missing from the
 * JSON. Serializable, so the object can be put into an Intent or Bundle.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

/**
 * 品牌代理各级价格
 */
public class BrandAgentPrice implements Serializable {

    private double agentPrice;
    private double supplyPrice;
    private double deputyPrice;
    private double dukePrice;

    public double getAgentPrice() {
        return agentPrice;
    }

    public void setAgentPrice(double agentPrice) {
        this.agentPrice = agentPrice;
    }

    public double getSupplyPrice() {
        return supplyPrice;
    }

    public void setSupplyPrice(double supplyPrice) {
        this.supplyPrice = supplyPrice;
    }

    public double getDeputyPrice() {
        return deputyPrice;
    }

    public void setDeputyPrice(double deputyPrice) {
        this.deputyPrice = deputyPrice;
    }

    public double getDukePrice() {
        return dukePrice;
    }

    public void setDukePrice(double dukePrice) {
        this.dukePrice = dukePrice;
    }
}
