/*
 * Offers two entries for adding friends: one starts a QR-scan screen through an implicit intent
 * action, and the other opens SearchFriendsActivity. Neither entry sends a network request,
 * because getRequestParams returns null.
 */
package com.ixnotia.mobile.ui.circle.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.utils.AQUtil;

/**
 * 添加朋友的activity
 */
public class AddFriendsActivity extends BaseAQActivity implements View.OnClickListener {

    private LinearLayout scanCodeLayout;
    private LinearLayout searchLayout;

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_add_friends,container,false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        scanCodeLayout= (LinearLayout) findViewById(R.id.ll_scan_code);
        searchLayout= (LinearLayout) findViewById(R.id.ll_search);
        scanCodeLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id, and a click on any other id does nothing.
        switch (v.getId()){
            case R.id.ll_scan_code:
                // Resolved by action string, so some installed activity must declare this action
                // or startActivity throws ActivityNotFoundException.
                Intent scanIntent = new Intent("com.ixnotia.mobile.action.SCAN_QRCODE");
                startActivity(scanIntent);
                break;
            case R.id.ll_search:
                Intent intent=new Intent(AddFriendsActivity.this,SearchFriendsActivity.class);
                // SearchFriendsActivity uses this value as the search scope, which defaults to 7
                // when the extra is absent.
                intent.putExtra("type",0);
                startActivity(intent);
                break;
        }
    }
}
