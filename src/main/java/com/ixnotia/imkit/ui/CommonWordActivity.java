/*
 * Hosts CommonWordEditFragment: the layout is inflated first, then initViews shows the fragment in
 * fl_fragment_container under the tag commonwordfragment.
 */
package com.ixnotia.imkit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.fragment.CommonWordEditFragment;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.utils.FragmentUtil;

public class CommonWordActivity extends BaseActivity {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_edit_common, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The fragment gets an empty argument bundle; nothing from the launching intent is passed
        // on.
        Bundle args = new Bundle();
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(),
                R.id.fl_fragment_container, CommonWordEditFragment.class, args, "commonwordfragment");
    }
}
