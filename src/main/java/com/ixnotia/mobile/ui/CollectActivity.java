/*
 * Hosts CollectFragment in ll_content. It forwards the boolean pick-mode extra, false when absent,
 * to the fragment as an argument under the same key.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.CollectFragment;
import com.ixnotia.mobile.utils.FragmentUtil;

public class CollectActivity extends BaseActivity {
    public static final String EXTRA_PICK_MODE = "pick_mode";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_collect);
    }

    @Override
    protected void initViews() {
        super.initViews();
        boolean pickMode = getIntent().getBooleanExtra(EXTRA_PICK_MODE, false);
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PICK_MODE, pickMode);
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.ll_content, CollectFragment.class, args, "fragment");
    }
}
