package com.ixnotia.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.utils.DensityUtils;

import java.math.BigDecimal;

/**
 * 当前用户的本地数据键、网络设置、提示等，尺寸和时间方法同 {@link DensityUtils}
 */
public class DisplayUtils extends DensityUtils {
    /** 未登录时使用的键 */
    public static final String DEFAULT_KEY = "default";

    public static String getDefault() {
        return DEFAULT_KEY;
    }

    /**
     * 当前登录用户的 id；未登录时为 {@link #getDefault()}
     */
    public static String getUserId() {
        LoginUser user = AppContext.getInstance().getLoginUser();
        if (user == null) {
            return getDefault();
        }
        return String.valueOf(user.getUserId());
    }

    /**
     * 按用户区分本地数据（购物车、搜索记录）用的键，同 {@link #getUserId()}
     */
    public static String getUserKey() {
        return getUserId();
    }

    /**
     * 四舍五入保留 scale 位小数
     */
    public static double roundTo(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 打开系统的网络设置
     */
    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCustomToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享店铺用的图片：店铺图片，没有时用头像
     */
    public static String getShareImageUrl(WeiShop user) {
        if (user == null) {
            return "";
        }
        String url = user.getShopImgUrl();
        if (TextUtils.isEmpty(url)) {
            url = user.getPhoto();
        }
        return url == null ? "" : url;
    }
}
