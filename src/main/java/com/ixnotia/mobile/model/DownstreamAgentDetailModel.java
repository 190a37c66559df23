/*
 * Holds the detail of one downstream agent application: the agent's shop and contact data, the
 * developer and merchant it is linked to, status and reward fields, apply and audit times, image
 * paths, two lists of investment demands and a two-level list of agent areas. Every field is
 * private and reached only through a setter and getter that store and return the value unchanged.
 * The nested types are non-static inner classes, so each instance is tied to an enclosing object:
 * an AreasEntity needs an AgentAreasEntity, which in turn needs a DownstreamAgentDetailModel.
 */
package com.ixnotia.mobile.model;

import java.util.List;

public class DownstreamAgentDetailModel {


    /**
     * Ids are mixed: agentId, merchantWeiId and developmentWeiId are ints, while weiId is a
     * String, so comparing weiId with the other ids needs a conversion.
     */
    private int agentId;
    private int merchantWeiId;
    private int developmentWeiId;
    private int storeCount;
    private String intro;
    private String shopName;
    private String linkname;
    private String phone;
    private String address;
    private String weiId;
    private String weiPicture;
    /**
     * status and isPayReward are ints with no range check; an unset instance reads 0 for both, as
     * for rewardAmount.
     */
    private int status;
    private String developmentName;
    private String developmentPhone;
    private String merchantShopName;
    private int rewardAmount;
    private int isPayReward;
    /**
     * applyTime and auditTime stay raw strings; nothing checks that the audit follows the
     * application.
     */
    private String applyTime;
    private String auditTime;
    /**
     * imgs is null until set, and getImgs returns the same array, so writing into the returned
     * array changes this model.
     */
    private String[] imgs;
    /**
     * demands and hasDemands hold different element types of identical shape, so a list of one
     * cannot be assigned to the other without copying each entry.
     */
    private List<DemandsEntity> demands;
    private List<HasDemandsEntity> hasDemands;
    /**
     * agentAreas is null until set; no code checks that child areas sit under the parent area
     * whose list holds them.
     */
    private List<AgentAreasEntity> agentAreas;

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public void setMerchantWeiId(int merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public void setDevelopmentWeiId(int developmentWeiId) {
        this.developmentWeiId = developmentWeiId;
    }

    public void setStoreCount(int storeCount) {
        this.storeCount = storeCount;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWeiId(String weiId) {
        this.weiId = weiId;
    }

    public void setWeiPicture(String weiPicture) {
        this.weiPicture = weiPicture;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDevelopmentName(String developmentName) {
        this.developmentName = developmentName;
    }

    public void setDevelopmentPhone(String developmentPhone) {
        this.developmentPhone = developmentPhone;
    }

    public void setMerchantShopName(String merchantShopName) {
        this.merchantShopName = merchantShopName;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setIsPayReward(int isPayReward) {
        this.isPayReward = isPayReward;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public void setImgs(String[] imgs) {
        this.imgs = imgs;
    }

    public void setDemands(List<DemandsEntity> demands) {
        this.demands = demands;
    }

    public void setHasDemands(List<HasDemandsEntity> hasDemands) {
        this.hasDemands = hasDemands;
    }

    public void setAgentAreas(List<AgentAreasEntity> agentAreas) {
        this.agentAreas = agentAreas;
    }

    public int getAgentId() {
        return agentId;
    }

    public int getMerchantWeiId() {
        return merchantWeiId;
    }

    public int getDevelopmentWeiId() {
        return developmentWeiId;
    }

    public int getStoreCount() {
        return storeCount;
    }

    public String getIntro() {
        return intro;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLinkname() {
        return linkname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getWeiId() {
        return weiId;
    }

    public String getWeiPicture() {
        return weiPicture;
    }

    public int getStatus() {
        return status;
    }

    public String getDevelopmentName() {
        return developmentName;
    }

    public String getDevelopmentPhone() {
        return developmentPhone;
    }

    public String getMerchantShopName() {
        return merchantShopName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public int getIsPayReward() {
        return isPayReward;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public String[] getImgs() {
        return imgs;
    }

    public List<DemandsEntity> getDemands() {
        return demands;
    }

    public List<HasDemandsEntity> getHasDemands() {
        return hasDemands;
    }

    public List<AgentAreasEntity> getAgentAreas() {
        return agentAreas;
    }

    /**
     * Inner class pairing an investment-demand id with its name; code outside must create it as
     * model.new DemandsEntity().
     */
    public class DemandsEntity {
        /**
         * investmentDemandId : 1
         * investmentDemandName : 房产
         */
        private int investmentDemandId;
        private String investmentDemandName;

        public void setInvestmentDemandId(int investmentDemandId) {
            this.investmentDemandId = investmentDemandId;
        }

        public void setInvestmentDemandName(String investmentDemandName) {
            this.investmentDemandName = investmentDemandName;
        }

        public int getInvestmentDemandId() {
            return investmentDemandId;
        }

        public String getInvestmentDemandName() {
            return investmentDemandName;
        }
    }

    /**
     * Same fields as DemandsEntity but a separate type, used for the hasDemands list; changes to
     * one class are not shared by the other.
     */
    public class HasDemandsEntity {
        /**
         * investmentDemandId : 1
         * investmentDemandName : 房产
         */
        private int investmentDemandId;
        private String investmentDemandName;

        public void setInvestmentDemandId(int investmentDemandId) {
            this.investmentDemandId = investmentDemandId;
        }

        public void setInvestmentDemandName(String investmentDemandName) {
            this.investmentDemandName = investmentDemandName;
        }

        public int getInvestmentDemandId() {
            return investmentDemandId;
        }

        public String getInvestmentDemandName() {
            return investmentDemandName;
        }
    }

    /**
     * Ids at both levels are Strings, not ints, so a code such as 110000 is kept as text, keeps
     * any leading zeros and must be compared with equals.
     */
    public class AgentAreasEntity {
        /**
         * areaId : 110000
         * areaName : 北京市
         * areas : [{"areaId":"110101","areaName":"东城区"}]
         */
        private String areaId;
        private String areaName;
        /**
         * Null until setAreas runs; getAreas returns this same list, so callers must check for
         * null before iterating.
         */
        private List<AreasEntity> areas;

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public void setAreas(List<AreasEntity> areas) {
            this.areas = areas;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public List<AreasEntity> getAreas() {
            return areas;
        }

        public String getAreaId() {
            return areaId;
        }

        /**
         * Inner class of an inner class: creating one outside takes an AgentAreasEntity instance,
         * e.g. area.new AreasEntity(), and each child keeps a reference to the area used to create
         * it.
         */
        public class AreasEntity {
            /**
             * areaId : 110101
             * areaName : 东城区
             */
            private String areaId;
            private String areaName;

            public void setAreaName(String areaName) {
                this.areaName = areaName;
            }

            public void setAreaId(String areaId) {
                this.areaId = areaId;
            }

            public String getAreaName() {
                return areaName;
            }

            public String getAreaId() {
                return areaId;
            }
        }
    }
}
