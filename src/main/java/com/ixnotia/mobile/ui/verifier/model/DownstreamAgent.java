/*
 * Holds one agent record as flat strings and ints, plus three kinds of nested entity: a single
 * location tree, a single demand entry and a list of agent-area trees. Every method is a one-line
 * setter or getter, so no method reads or changes another field, and no order of calls matters.
 * Each nested entity is a non-static inner class, so every instance carries a hidden reference to
 * the object that created it. Location and agent-area entries each nest three levels deep and end
 * in a plain String area.
 */
package com.ixnotia.mobile.ui.verifier.model;

import java.io.Serializable;
import java.util.List;

/**
 * Plain holder whose setters store values unchecked and whose getters return them unchanged. Unset
 * int fields read as 0 and unset references read as null, so callers cannot tell an absent value
 * from a real zero. The class and its nested entity types are Serializable.
 */
public class DownstreamAgent implements Serializable {

    /**
     * The class is Serializable and declares no serialVersionUID, so Java computes one from the
     * class shape. Adding, removing or retyping any field changes that value, and instances
     * serialized before the change then fail to load with InvalidClassException.
     */
    private String platformOrBrandName;
    private String phone;
    private DemandsEntity demands;
    private String supplierName;
    /**
     * demandId and demandIdTemp are separate fields. Setting one leaves the other at its own
     * value, or 0 if it was never set.
     */
    private int demandId;
    /**
     * This is stored as an int rather than a boolean, so any value is kept as given, and the code
     * attaches no meaning to particular values. The same holds for isPayReward, merchantIdentity
     * and status.
     */
    private int isFollowVerifier;
    /**
     * locationStr and areaStr are independent strings, and nothing keeps them in step with the
     * location tree held here.
     */
    private LocationEntity location;
    private String areaStr;
    private String applyTime;
    private String remarks;
    private int demandIdTemp;
    private String demandName;
    private String shopId;
    private String auditTime;
    private int weiId;
    private int merchantIdentity;
    private String merchantWeiName;
    /**
     * Any int, including a negative one, is stored as given, and the code does no arithmetic on
     * it.
     */
    private int rewardAmount;
    private String linkname;
    private String merchantIdentityLogo;
    private int merchantWeiId;
    /**
     * imgs and imgsBig are single Strings stored as given, and nothing here splits or checks them.
     */
    private String imgs;
    private int applyID;
    private int status;
    private String locationStr;
    private int agentId;
    private int isPayReward;
    private int totalStore;
    private String intro;
    private String supplierIdentity;
    /**
     * This may be null or empty. getAgentAreas returns the very list passed to setAgentAreas, not
     * a copy, so later edits to that list from either side are seen by both.
     */
    private List<AgentAreasEntity> agentAreas;
    private String imgsBig;
    private String address;
    private String shopName;
    private int developmentWeiId;
    private int demandProductCount;
    private String weiPicture;

    public void setPlatformOrBrandName(String platformOrBrandName) {
        this.platformOrBrandName = platformOrBrandName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The DemandsEntity passed in must have been created through some DownstreamAgent instance, as
     * in outer.new DemandsEntity(), and that outer instance need not be this one.
     */
    public void setDemands(DemandsEntity demands) {
        this.demands = demands;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
    }

    public void setIsFollowVerifier(int isFollowVerifier) {
        this.isFollowVerifier = isFollowVerifier;
    }

    /**
     * Any LocationEntity is accepted, including one whose hidden outer reference points to another
     * DownstreamAgent. Serializing this agent then also writes that other agent.
     */
    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    public void setAreaStr(String areaStr) {
        this.areaStr = areaStr;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setDemandIdTemp(int demandIdTemp) {
        this.demandIdTemp = demandIdTemp;
    }

    public void setDemandName(String demandName) {
        this.demandName = demandName;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public void setWeiId(int weiId) {
        this.weiId = weiId;
    }

    public void setMerchantIdentity(int merchantIdentity) {
        this.merchantIdentity = merchantIdentity;
    }

    public void setMerchantWeiName(String merchantWeiName) {
        this.merchantWeiName = merchantWeiName;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public void setMerchantIdentityLogo(String merchantIdentityLogo) {
        this.merchantIdentityLogo = merchantIdentityLogo;
    }

    public void setMerchantWeiId(int merchantWeiId) {
        this.merchantWeiId = merchantWeiId;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setApplyID(int applyID) {
        this.applyID = applyID;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public void setIsPayReward(int isPayReward) {
        this.isPayReward = isPayReward;
    }

    public void setTotalStore(int totalStore) {
        this.totalStore = totalStore;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setSupplierIdentity(String supplierIdentity) {
        this.supplierIdentity = supplierIdentity;
    }

    public void setAgentAreas(List<AgentAreasEntity> agentAreas) {
        this.agentAreas = agentAreas;
    }

    public void setImgsBig(String imgsBig) {
        this.imgsBig = imgsBig;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setDevelopmentWeiId(int developmentWeiId) {
        this.developmentWeiId = developmentWeiId;
    }

    public void setDemandProductCount(int demandProductCount) {
        this.demandProductCount = demandProductCount;
    }

    public void setWeiPicture(String weiPicture) {
        this.weiPicture = weiPicture;
    }

    /**
     * Each getter returns the stored value or reference directly, so a returned entity or list is
     * the live object held by this agent.
     */
    public String getPlatformOrBrandName() {
        return platformOrBrandName;
    }

    public String getPhone() {
        return phone;
    }

    public DemandsEntity getDemands() {
        return demands;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public int getDemandId() {
        return demandId;
    }

    public int getIsFollowVerifier() {
        return isFollowVerifier;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public String getAreaStr() {
        return areaStr;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getDemandIdTemp() {
        return demandIdTemp;
    }

    public String getDemandName() {
        return demandName;
    }

    public String getShopId() {
        return shopId;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public int getWeiId() {
        return weiId;
    }

    public int getMerchantIdentity() {
        return merchantIdentity;
    }

    public String getMerchantWeiName() {
        return merchantWeiName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getLinkname() {
        return linkname;
    }

    public String getMerchantIdentityLogo() {
        return merchantIdentityLogo;
    }

    public int getMerchantWeiId() {
        return merchantWeiId;
    }

    public String getImgs() {
        return imgs;
    }

    public int getApplyID() {
        return applyID;
    }

    public int getStatus() {
        return status;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public int getAgentId() {
        return agentId;
    }

    public int getIsPayReward() {
        return isPayReward;
    }

    public int getTotalStore() {
        return totalStore;
    }

    public String getIntro() {
        return intro;
    }

    public String getSupplierIdentity() {
        return supplierIdentity;
    }

    public List<AgentAreasEntity> getAgentAreas() {
        return agentAreas;
    }

    public String getImgsBig() {
        return imgsBig;
    }

    public String getAddress() {
        return address;
    }

    public String getShopName() {
        return shopName;
    }

    public int getDevelopmentWeiId() {
        return developmentWeiId;
    }

    public int getDemandProductCount() {
        return demandProductCount;
    }

    public String getWeiPicture() {
        return weiPicture;
    }

    /**
     * Non-static inner class: creating one needs an enclosing DownstreamAgent, and Java
     * serialization of a LocationEntity also writes that enclosing agent through the hidden outer
     * reference. Its area, areaId and areaName are independent, and nothing derives the name from
     * the id.
     */
    public class LocationEntity implements Serializable {
        private AreaEntity area;
        private String areaId;
        private String areaName;

        public void setArea(AreaEntity area) {
            this.area = area;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public AreaEntity getArea() {
            return area;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getAreaId() {
            return areaId;
        }

        /**
         * Inside LocationEntity the name AreaEntity resolves to this type. It differs from the
         * AreaEntity nested in AgentAreasEntity, whose child is a BreaEntity rather than a
         * CreaEntity, so objects of one cannot be passed where the other is expected.
         */
        public class AreaEntity implements Serializable {
            private CreaEntity area;
            private String areaId;
            private String areaName;

            public void setArea(CreaEntity area) {
                this.area = area;
            }

            public void setAreaName(String areaName) {
                this.areaName = areaName;
            }

            public void setAreaId(String areaId) {
                this.areaId = areaId;
            }

            public CreaEntity getArea() {
                return area;
            }

            public String getAreaName() {
                return areaName;
            }

            public String getAreaId() {
                return areaId;
            }

            /**
             * Deepest level of the location tree, where area becomes a plain String. Reading it
             * takes agent.getLocation().getArea().getArea().getArea(); if any link in that chain
             * is unset, the call throws NullPointerException, so each step needs a null check.
             */
            public class CreaEntity implements Serializable {
                private String area;
                private String areaId;
                private String areaName;

                public void setArea(String area) {
                    this.area = area;
                }

                public void setAreaName(String areaName) {
                    this.areaName = areaName;
                }

                public void setAreaId(String areaId) {
                    this.areaId = areaId;
                }

                public String getArea() {
                    return area;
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

    /**
     * totalProduct here and demandProductCount on the agent are separate ints, and setting one
     * does not update the other. investmentDemandId is likewise independent of demandId.
     */
    public class DemandsEntity implements Serializable {
        private int investmentDemandId;
        private String investmentDemandName;
        private int totalProduct;

        public void setTotalProduct(int totalProduct) {
            this.totalProduct = totalProduct;
        }

        public void setInvestmentDemandId(int investmentDemandId) {
            this.investmentDemandId = investmentDemandId;
        }

        public void setInvestmentDemandName(String investmentDemandName) {
            this.investmentDemandName = investmentDemandName;
        }

        public int getTotalProduct() {
            return totalProduct;
        }

        public int getInvestmentDemandId() {
            return investmentDemandId;
        }

        public String getInvestmentDemandName() {
            return investmentDemandName;
        }
    }

    /**
     * One element of agentAreas, with the same three-level shape as LocationEntity. Constructing
     * one needs an enclosing DownstreamAgent, and constructing its AreaEntity needs an enclosing
     * AgentAreasEntity.
     */
    public class AgentAreasEntity implements Serializable {
        private AreaEntity area;
        private String areaName;
        private String areaId;

        public void setArea(AreaEntity area) {
            this.area = area;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public AreaEntity getArea() {
            return area;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getAreaId() {
            return areaId;
        }

        /**
         * AgentAreasEntity.area holds this type. A LocationEntity.AreaEntity cannot be stored here
         * despite the shared simple name, so outside code must qualify which one it means, e.g.
         * DownstreamAgent.AgentAreasEntity.AreaEntity.
         */
        public class AreaEntity implements Serializable {
            private BreaEntity area;
            private String areaName;
            private String areaId;

            public void setArea(BreaEntity area) {
                this.area = area;
            }

            public void setAreaName(String areaName) {
                this.areaName = areaName;
            }

            public void setAreaId(String areaId) {
                this.areaId = areaId;
            }

            public BreaEntity getArea() {
                return area;
            }

            public String getAreaName() {
                return areaName;
            }

            public String getAreaId() {
                return areaId;
            }

            /**
             * Leaf of an agent-area tree, with the same fields as CreaEntity but a distinct type.
             * agent.getAgentAreas().get(0).getArea().getArea().getArea() reaches its String area.
             * That chain throws IndexOutOfBoundsException on an empty list, and
             * NullPointerException on a null list or any null link.
             */
            public class BreaEntity implements Serializable {
                private String area;
                private String areaId;
                private String areaName;

                public void setArea(String area) {
                    this.area = area;
                }

                public void setAreaName(String areaName) {
                    this.areaName = areaName;
                }

                public void setAreaId(String areaId) {
                    this.areaId = areaId;
                }

                public String getArea() {
                    return area;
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
}
