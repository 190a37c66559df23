/*
 * Hosts BrandListFragment in ll_fragment_container. initViews adds it under the tag
 * "myAgentBrandFragment" with an empty Bundle, so this screen passes the fragment no arguments.
 */
package com.ixnotia.mobile.ui.brandagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.brandagent.shop.BrandListFragment;
import com.ixnotia.mobile.utils.FragmentUtil;

public class MyBrandActivity extends BaseActivity {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.activity_my_agent_brand, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle bundle = new Bundle();
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.ll_fragment_container, BrandListFragment.class, bundle, "myAgentBrandFragment");
    }
}
