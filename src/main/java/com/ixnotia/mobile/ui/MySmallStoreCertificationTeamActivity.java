/*
 * Shows the shop's certification team screen, which only sets its layout through initLayout and
 * adds no behavior of its own.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

/**
 * 说明：我的小店的认证团队
 */
public class MySmallStoreCertificationTeamActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mystore_certification_team);
    }
}
