/*
 * Shows BrandAgentListFragment in ll_fragment and passes along the EXTRA_DATA string from the
 * launching intent under the same key.
 */
package com.ixnotia.mobile.ui.brandagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FragmentUtil;

public class SearchBrandResultActivity extends BaseAQActivity {

    public static final String EXTRA_DATA = "data";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_search_brand, parent, false);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Supplies no request info, since this screen's content comes from the fragment added in
        // initViews.
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A missing extra gives null, which is put into the bundle unchanged.
        String data = getIntent().getStringExtra(EXTRA_DATA);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DATA, data);
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.ll_fragment, BrandAgentListFragment.class, bundle, "agentFragment");
    }
}
