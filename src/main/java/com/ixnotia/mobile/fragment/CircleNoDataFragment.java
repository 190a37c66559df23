/*
 * Shows a static placeholder screen by inflating the circle no-data layout without attaching it to
 * the container.
 */
package com.ixnotia.mobile.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;

public class CircleNoDataFragment extends BaseFragment {

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_circle_not_data,container,false);
    }
}
