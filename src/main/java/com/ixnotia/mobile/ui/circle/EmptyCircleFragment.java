/*
 * Supplies only the layout shown when there is no circle data, and has no logic of its own.
 */
package com.ixnotia.mobile.ui.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;

/**
 * 无微圈的fragment
 */
public class EmptyCircleFragment extends BaseFragment {
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_circle_not_data, container, false);
    }
}
