/*
 * Shows the static about screen, whose whole content comes from the activity_about layout set in
 * initLayout.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_about);
    }

}
