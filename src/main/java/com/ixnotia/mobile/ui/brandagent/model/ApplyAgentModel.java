/*
 * Data for the apply-to-be-an-agent screen: the brand name, the agent rule as both a URL and a
 * text, and one price entry per agent level. The nested AgentLevelPrice holds one level's id,
 * name, description and price.
 */
package com.ixnotia.mobile.ui.brandagent.model;

import java.util.List;

/**
 * 申请成为品牌代理：品牌、代理规则和各代理级别的价格
 */
public class ApplyAgentModel {

    private String brandName;
    /**
     * The rule arrives both as a link and as plain text. Either may be null, and this class does
     * not choose between them.
     */
    private String agentRuleUrl;
    private String agentRuleText;
    /**
     * Null until set. The getter returns this same list, so changes a caller makes to it also
     * change this model.
     */
    private List<AgentLevelPrice> priceList;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getAgentRuleUrl() {
        return agentRuleUrl;
    }

    public void setAgentRuleUrl(String agentRuleUrl) {
        this.agentRuleUrl = agentRuleUrl;
    }

    public String getAgentRuleText() {
        return agentRuleText;
    }

    public void setAgentRuleText(String agentRuleText) {
        this.agentRuleText = agentRuleText;
    }

    public List<AgentLevelPrice> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<AgentLevelPrice> priceList) {
        this.priceList = priceList;
    }

    /**
     * 一个代理级别及其价格
     */
    public static class AgentLevelPrice {
        private int agentLevelId;
        private String agentLevelName;
        private String description;
        /**
         * Held as a double, so amounts such as 0.1 are not exact. Rounding and formatting are left
         * to whoever displays the price.
         */
        private double price;

        public int getAgentLevelId() {
            return agentLevelId;
        }

        public void setAgentLevelId(int agentLevelId) {
            this.agentLevelId = agentLevelId;
        }

        public String getAgentLevelName() {
            return agentLevelName;
        }

        public void setAgentLevelName(String agentLevelName) {
            this.agentLevelName = agentLevelName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
