/*
 * Shows a product's same-style page in a web view. Type and parid are read from the intent and
 * filled into a configured URL template. The result is loaded in a SwipeWebFragment. The
 * menu_share menu and doShare let the user share the item identified by parid.
 */
package com.ixnotia.mobile.ui.cloudproduct;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.SwipeWebFragment;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

/**************************************************
 @description 相同款式活动类
 *************************************************/

public class SameSeriesActivity extends BaseActivity {

    /**
     * 传递过来的product的type值
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * 传递过来的parid
     */
    public static final String EXTRA_PARID = "extra_parid";

    private static final int TYPE_SECOND = 2;

    private static final int TYPE_FIRST = 1;

    /**
     * Both stay null if the intent lacks the extras.
     */
    private String type;
    private String parid;

    @Override
    protected void initViews() {
        super.initViews();
        if (getIntent() != null) {
            type = getIntent().getStringExtra(EXTRA_TYPE);
            parid = getIntent().getStringExtra(EXTRA_PARID);
        }
        // Braces are escaped because replaceAll takes a regex; a missing value becomes "". For
        // example, parid "88" and type "1" turn each {parid} into 88 and each {source} into 1.
        String sameStyleUrl = UrlConfig.getUrl(this, "OKWWAPURL_CLOUD_STORE_STOCK").replaceAll("\\{parid\\}", parid == null ? "" : parid).replaceAll("\\{source\\}", type == null ? "" : type);
        Bundle bundle = new Bundle();
        bundle.putString("url", sameStyleUrl);
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.fl_container, SwipeWebFragment.class, bundle,"webfragment");
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_same_series);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    public void doShare(View view) {
        // Shares using parid as a string and the current ticket from AppContext; the LoadingDialog
        // is handed to share.
        SocialShare share = new SocialShare(this, "" + parid, AppContext.getInstance().getTicket(),
                13, null);
        share.share(new LoadingDialog(this));
    }

}
