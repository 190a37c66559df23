/*
 * Shows the profile screen as a standalone activity. initViews puts a GuestMineFragment in the
 * content container when no user is logged in. Otherwise it puts a MineFragment there, passing the
 * logged-in user as a fastjson string under "weishop", the same argument MainActivity gives its
 * mine tab.
 */
package com.ixnotia.mobile.ui.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.ui.mainpage.fragment.GuestMineFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.MineFragment;
import com.ixnotia.mobile.utils.AQUtil;

public class MineActivity extends BaseAQActivity {

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_mine, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (AppContext.getInstance().getLoginUser() == null) {
            GuestMineFragment fragment = new GuestMineFragment();
            // replace swaps out any fragment R.id.content already holds, so running initViews
            // again still leaves a single fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        } else {
            MineFragment fragment = new MineFragment();
            Bundle args = new Bundle();
            args.putString("weishop", JSON.toJSONString(AppContext.getInstance().getLoginUser()));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }
}
