package com.ixnotia.mobile.ui.shareprefecture.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.utils.AQUtil;

/**
 * Holds only the static layout; getPageRequest returns null, so this fragment supplies no request model.
 */
public class AddShareManyFragment extends BaseAQFragment {


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_add_share_many, container, false);
    }

    @Override
    protected AQUtil.RequestModel getPageRequest() {
        return null;
    }
}
