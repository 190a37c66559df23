/*
 * Shows the home page list inherited from HotSharePageFragment, with a HomeBannerFragment embedded
 * as the list's header. initFindView fills dataList from the JsonPreferences cache before adding
 * the header. Each onDataLoaded writes the updated list back under the same key, so the next start
 * shows the last loaded items. The options menu opens HomePageCloudGoodsActivity.
 */
package com.ixnotia.mobile.ui.mainpage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.shareprefecture.fragment.HotSharePageFragment;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页中的页面
 */
public class HomeFragment extends HotSharePageFragment {
    public static final String WEISHOP = "weishop";
    public static final String HOME_DATA_KEY = "home_data_model";

    private HomeBannerFragment bannerFragment;

    @Override
    protected Class<SharePageDetailModel> getModelClass() {
        return SharePageDetailModel.class;
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        setHasOptionsMenu(true);
        // Cached items are assigned before the first load so the list can show them straight away;
        // the value may be null when nothing was saved.
        dataList = JsonPreferences.getList(getActivity(), HOME_DATA_KEY,
                SharePageDetailModel.class);
        //增加轮播图
        addBannerHeader();
    }

    public void addBannerHeader() {
        // Inflated with no parent, so head is the layout's root view, and its id becomes the
        // container id used for the banner below.
        View head = inflater.inflate(R.layout.fragment_head_first_, null);
        listView.addHeaderView(head);
        bannerFragment = new HomeBannerFragment();
        Bundle args = new Bundle();
        //TODO 当有需要传递的参数时请把参数添加到这里
        bannerFragment.setArguments(args);
        // The banner is added as a child fragment, so its lifecycle follows this fragment's.
        getChildFragmentManager().beginTransaction()
                .add(head.getId(), bannerFragment)
                .commit();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home_page:
                Intent intent = new Intent(getActivity(), HomePageCloudGoodsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDataLoaded(List<SharePageDetailModel> result,
                             PagingInfo paging) {
        // Covers the case where the cache read in initFindView left dataList null, before the
        // inherited handler runs.
        if (dataList == null) {
            dataList = new ArrayList<SharePageDetailModel>();
        }

        super.onDataLoaded(result, paging);
        // cache
        JsonPreferences.putObject(getActivity(), HOME_DATA_KEY,
                dataList);
    }
}
