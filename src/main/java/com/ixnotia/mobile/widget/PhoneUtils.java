/*
 * Both mobile-number checks forward to DensityUtils.isMobileNumber; the listener interface hands
 * back a PhoneUtils instance once an address is picked.
 */
package com.ixnotia.mobile.widget;

import com.ixnotia.mobile.utils.DensityUtils;

/**
 * 手机号校验；选择收货地址后的回调
 */
public class PhoneUtils {

    /**
     * 地址选好后回调
     */
    public interface OnAddressPickListener {
        void onAddressPicked(PhoneUtils helper);
    }

    /**
     * 是否为 11 位手机号
     */
    public static boolean isValid(String phone) {
        return DensityUtils.isMobileNumber(phone);
    }

    public static boolean isPhoneValid(String phone) {
        return DensityUtils.isMobileNumber(phone);
    }
}
