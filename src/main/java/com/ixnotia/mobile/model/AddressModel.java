/*
 * Three nested types, each holding a single name string; City is nested in AddressModel and
 * District in City. None of them holds a list of the level below, so the levels are linked only by
 * their names.
 */
package com.ixnotia.mobile.model;

/**
 * 地区选择用的省、市、区三级
 */
public class AddressModel {

    private String province;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * 市
     */
    public static class City {
        /**
         * Referred to from outside as AddressModel.City.
         */
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * 区县
         */
        public static class District {
            /**
             * Referred to from outside as AddressModel.City.District.
             */
            private String district;

            public String getDistrict() {
                return district;
            }

            public void setDistrict(String district) {
                this.district = district;
            }
        }
    }
}
