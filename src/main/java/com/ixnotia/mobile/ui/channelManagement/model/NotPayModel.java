/*
 * Pairs two int counters, one for agent rewards and one for store rewards, read and written
 * through plain accessors; both are 0 until set.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class NotPayModel {
    private int noPayAgentReward;
    private int noPayStoreReward;

    public int getNoPayAgentReward() {
        return noPayAgentReward;
    }

    public void setNoPayAgentReward(int noPayAgentReward) {
        this.noPayAgentReward = noPayAgentReward;
    }

    public int getNoPayStoreReward() {
        return noPayStoreReward;
    }

    public void setNoPayStoreReward(int noPayStoreReward) {
        this.noPayStoreReward = noPayStoreReward;
    }


}
