package com.ixnotia.mobile.ui;

import android.os.Bundle;

/**
 * 企业详情
 *
 * Opened from the shop and supplier search lists with CompanyConstants.COMPANY_EXTRA (a Bundle
 * from ModelConvertUtility.convert); shows the same card as CompanyCardActivity: the shop, its
 * company, a way into its store and a chat.
 */
public class CompanyDetailsActivity extends CompanyCardActivity {

    @Override
    protected void bindViews() {
        Bundle company = getIntent().getBundleExtra(CompanyConstants.COMPANY_EXTRA);
        if (company != null) {
            getIntent().putExtras(company);
        }
        super.bindViews();
    }
}
