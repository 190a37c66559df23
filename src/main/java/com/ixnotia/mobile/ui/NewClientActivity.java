/*
 * Passes the logged-in shop, serialized to JSON under "weishop", to a NewGuestFragment shown in
 * R.id.main.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.NewGuestFragment;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.utils.FragmentUtil;

public class NewClientActivity extends BaseActivity {

    private WeiShop shop;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_new_client,parent,false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The login user is read when the views are built, so the fragment receives the shop as it
        // is at that moment.
        shop = AppContext.getInstance().getLoginUser();
        Bundle bundle = new Bundle();
        bundle.putString("weishop", JSON.toJSONString(shop));
        // Shown under the tag "fragment_new_client" through FragmentUtil.
        FragmentUtil.showFragmentByClass(this,getSupportFragmentManager(),R.id.main, NewGuestFragment.class,bundle,"fragment_new_client");
    }
}
