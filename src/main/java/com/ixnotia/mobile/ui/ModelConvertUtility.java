package com.ixnotia.mobile.ui;

import android.content.Context;
import android.os.Bundle;

import com.ixnotia.mobile.model.WeiShop;

/**
 * Turns a shop or supplier (WeiShop, Company) from the search lists into the extras of the
 * company card (CompanyCardActivity / CompanyDetailsActivity).
 */
public class ModelConvertUtility {

    public static Bundle convert(Context context, WeiShop shop) {
        Bundle bundle = new Bundle();
        if (shop != null) {
            bundle.putString(CompanyCardActivity.EXTRA_USER_ID, String.valueOf(shop.getUserId()));
            bundle.putString(CompanyCardActivity.EXTRA_USER_IMG, shop.getPhoto());
            bundle.putString(CompanyCardActivity.EXTRA_USER_NAME, shop.getUserName());
            bundle.putString(CompanyCardActivity.EXTRA_USER_COMPANY, shop.getCompanyName());
        }
        return bundle;
    }
}
