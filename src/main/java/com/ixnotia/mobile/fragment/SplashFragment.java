/*
 * Supplies the splash screen's view by inflating the fragment_splash layout into the given
 * container without attaching it.
 */
package com.ixnotia.mobile.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;

public class SplashFragment extends BaseFragment {
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_splash,container,false);
    }
}
