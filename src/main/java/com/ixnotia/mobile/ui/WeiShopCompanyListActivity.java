/*
 * Sets the layout and title, then places one WeiShopCompanyListFragment into the fl_content
 * container.
 */
package com.ixnotia.mobile.ui;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.WeiShopCompanyListFragment;

/**
 * 微店企业列表
 *
 * Host of WeiShopCompanyListFragment (opened from V2FoundActivity, no extras).
 */
public class WeiShopCompanyListActivity extends BaseActivity {

    @Override
    protected void setupView() {
        setContentView(R.layout.activity_weishop_company_list);
        setTitle("微店企业");
        // Adds the fragment only when the container is empty. After recreation, the fragment
        // manager restores the existing fragment, so adding unconditionally would stack a second
        // copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, new WeiShopCompanyListFragment()).commit();
        }
    }
}
