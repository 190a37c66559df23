/*
 * Reuses WebExActivity unchanged except for setting the screen title after view setup.
 */
package com.ixnotia.mobile.ui.shopping;

import com.ixnotia.mobile.WebExActivity;

/**
 * 批发市场
 */
public class MarketActivity extends WebExActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("批发市场");
    }

}
