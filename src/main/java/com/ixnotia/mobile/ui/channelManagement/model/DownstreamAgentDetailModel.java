/*
 * Describes one downstream agent in full as public fields with no accessors. It is Serializable,
 * so the whole object, nested lists included, can be written out and read back.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

import java.io.Serializable;
import java.util.List;

public class DownstreamAgentDetailModel implements Serializable{

    public long developmentWeiId;
    public String phone;
    public List<String> bigImgs;
    public String applyTime;
    public String shopName;
    public List<String> imgs;
    public int agentId;
    public long weiId;
    public int status;
    public String linkname;
    public String intro;
    public int storeCount;
    public String weiPicture;
    public String address;
    public int isPayReward;
    /**
     * Boxed, so unlike the int and long fields it can be null when no value was given.
     */
    public Double rewardAmount;
    public List<AreasModel> agentAreas;
    public List<DemandModel> demands;
    public List<DemandModel> hasDemands;
    public String merchantShopName;
    public String merchantWeiId;
    public long followVerifier;

    /**
     * A non-static inner class, so every instance keeps a reference to an enclosing
     * DownstreamAgentDetailModel. It is Serializable like its outer class, which the demands and
     * hasDemands lists rely on.
     */
    public class DemandModel implements Serializable {
        public int investmentDemandId;
        public String investmentDemandName;
    }


}
