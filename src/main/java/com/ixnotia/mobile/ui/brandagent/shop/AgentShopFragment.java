/*
 * Shows a brand agency's shop as tabs of web pages, one per product class. initFindView installs a
 * touch listener and starts loadClassList. loadClassList fetches classes for brandShopId, prepends
 * an "all" entry with class id 0, and hands off to setupTabs. setupTabs builds a
 * MyStoreWebFragment per class from a configured URL template and attaches a pager and custom tab
 * views. Pager touches and child scroll callbacks cast the parent fragment to BrandShopFragment to
 * toggle its refresh and animate its banner, so this fragment must sit inside one. The three ids
 * come from setArguments and are read by both the request and the URLs.
 */
package com.ixnotia.mobile.ui.brandagent.shop;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.fragment.MyStoreWebFragment;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.brandagent.BrandShopFragment;
import com.ixnotia.mobile.ui.shareprefecture.model.ClassModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌代理-微店
 */
public class AgentShopFragment extends BaseAQFragment implements MyStoreWebFragment.ScrollListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int weiId;
    private int brandId;
    private int brandShopId;
    /**
     * Replaced by the server list and then given the "all" entry at index 0. From then on, index i
     * in classList, fragmentList and the tab strip refers to the same class.
     */
    private List<ClassModel> classList = new ArrayList<>();
    private List<MyStoreWebFragment> fragmentList = new ArrayList<>();
    private ShopTabAdapter pagerAdapter;
    public static final String ID_KEY = "id";
    public static final String BRAND_SHOP_ID_KEY = "brand_shop_id";
    public static final String BRAND_ID_KEY = "brand_id";

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_agent_shop, container, false);
    }

    @Override
    protected void initFindView(View contentView) {
        super.initFindView(contentView);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_viewpager);
        // While a finger moves over the pager, the parent's refresh is disabled; it is re-enabled
        // on lift or cancel. Returning false leaves the event for the pager to handle as usual.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ((BrandShopFragment) getParentFragment()).setRefreshEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((BrandShopFragment) getParentFragment()).setRefreshEnabled(true);
                        break;
                }
                return false;
            }
        });
        // The class request starts only once the tab layout and pager have been found, because
        // setupTabs writes to both when the reply arrives.
        loadClassList();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args.containsKey(ID_KEY)) {
            weiId = args.getInt(ID_KEY);
        }
        if (args.containsKey(BRAND_ID_KEY)) {
            brandId = args.getInt(BRAND_ID_KEY);
        }
        if (args.containsKey(BRAND_SHOP_ID_KEY)) {
            brandShopId = args.getInt(BRAND_SHOP_ID_KEY);
        }
    }

    @Override
    protected AQUtil.RequestInfo getPageRequest() {
        Map<String, Object> params = new HashMap<>();
        // Asks for classes with parentId fixed at 0 for the shop given by brandShopId.
        params.put("parentId", 0);
        params.put("shopWeiId", brandShopId);
        return new AQUtil.RequestInfo(ApiUrls.SHOP_CLASS_LIST, params);
    }

    private void loadClassList() {
        AQUtil.RequestInfo requestInfo = getPageRequest();
        // On success the list feeds the tabs. On error only a toast with the server message is
        // shown, and the pager stays empty.
        AQUtil.requestList(aQuery.progress(getPosition()), requestInfo, ClassModel.class, new AQUtil.ListCallback<ClassModel>() {
            @Override
            public void onSuccess(List<ClassModel> deList, PagingInfo pagingInfo) {
                // The returned list itself becomes classList, and prependAllTab inserts into it,
                // so the list handed back must accept insertion.
                classList = deList;
                prependAllTab();
            }

            @Override
            public void onError(int error, final String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void prependAllTab() {
        // Clearing first means a second load rebuilds the fragments instead of appending
        // duplicates.
        fragmentList.clear();
        ClassModel model = new ClassModel();
        model.setClassId(0);
        model.setClassName("全部");
        // The synthetic "全部" entry with class id 0 becomes tab 0 and shifts every server class one
        // position right.
        classList.add(0, model);
        setupTabs();
    }

    private void setupTabs() {
        for (int i = 0; i < classList.size(); i++) {
            ClassModel classModel = classList.get(i);
            MyStoreWebFragment fragment = new MyStoreWebFragment();
            fragment.setScrollListener(this);
            Bundle bundle = new Bundle();
            String url;
            String brandTemp = "";
            // A brandId of 0 counts as absent, so the {brandid} placeholder is replaced with an
            // empty string.
            if (brandId!=0)
                brandTemp = String.valueOf(brandId);
            // Example: with class id 12, weiId 5 and brandId 0, "{classid}" becomes "12". Any
            // "weiid=" plus its value up to the next "&" becomes "weiid=5", and "{brandid}"
            // becomes "".
            url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_SHOP_BRAND").replaceAll("\\{classid\\}", String.valueOf(classModel.getClassId())).replaceAll("(weiid=[^&]*)", "weiid=" + weiId).replaceAll("\\{brandid\\}", brandTemp);
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        // The adapter is created only after fragmentList is complete, since getCount and getItem
        // read that list directly.
        pagerAdapter = new ShopTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page. Because getPageTitle returns null, the text
        // comes only from the custom views set below.
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 gets the selected layout because the pager starts on page 0; the rest get the
        // default layout.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == 0) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            } else {
                tab.setCustomView(pagerAdapter.createDefaultTabView(i));
            }
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 更新 tab 的选择样式
                tab.setCustomView(null);
                // The custom view is cleared first, then the selected-style view is set and the
                // pager moves to the chosen page.
                View customView = pagerAdapter.createTabView(tab.getPosition());
                tab.setCustomView(customView);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 更新 tab 的未选中样式
                tab.setCustomView(null);
                // Unselecting a tab swaps it back to the default-style view for the same position.
                View customView = pagerAdapter.createDefaultTabView(tab.getPosition());
                tab.setCustomView(customView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onScrolled(int dy) {
        if (dy > 0) {
            ((BrandShopFragment) getParentFragment()).setRefreshEnabled(false);
        } else {
            ((BrandShopFragment) getParentFragment()).setRefreshEnabled(true);
        }
        ((BrandShopFragment) getParentFragment()).animateAdBanner(dy);
    }

    /**
     * Pages and tab views share positions with fragmentList and classList, so both lists must stay
     * aligned and the same size.
     */
    private class ShopTabAdapter extends FragmentPagerAdapter {

        public ShopTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance already built in setupTabs instead of creating a new one.
            return getFragmentAt(position);
        }

        public MyStoreWebFragment getFragmentAt(int position) {
            return fragmentList.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * The selected layout wraps its title in tv_title. The default layout's root is itself a
         * TextView, which createDefaultTabView casts directly.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_agent_tab, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText(classList.get(position).getClassName());
            return view;
        }

        public View createDefaultTabView(int position) {
            TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_agent_default_tab, null);
            view.setText(classList.get(position).getClassName());
            return view;
        }
    }


}
