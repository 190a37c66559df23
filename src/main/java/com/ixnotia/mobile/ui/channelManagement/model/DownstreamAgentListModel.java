/*
 * A flat row of public fields for one downstream agent entry, holding a single demand's id, name
 * and product count rather than lists.
 */
package com.ixnotia.mobile.ui.channelManagement.model;

public class DownstreamAgentListModel {
    public int agentId;
    public long merchantWeiId;

    public int demandId;
    public String demandName;

    public int demandProductCount;

    public long followVerifyWeiId;

    public String phone;
    public String shopName;
    public int status;
    public String linkname;
    /**
     * weiId is a String here while developmentWeiId and followVerifyWeiId are long, so comparing
     * them needs a conversion.
     */
    public String weiId;
    public String remarks;
    public long developmentWeiId;
    public String weiPicture;
    public String areaStr;
    public String address;
    public int isPayReward;
    public String applyTime;
    public String merchantWeiName;
    public int merchantIdentity;
    public String merchantIdentityLogo;
    public float rewardAmount;
    public String totalStore;


}
