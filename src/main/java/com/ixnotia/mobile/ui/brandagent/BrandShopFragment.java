/*
 * Shows one shop on a pull-to-refresh screen: it loads the shop's info, puts the shop's ad
 * pictures in a banner, and hosts an AgentShopFragment below for the products. initFindView reads
 * the shop id and agent flag from the arguments. initData, which also runs on every refresh,
 * fetches the ShopModel and then builds the banner and the product area, in that order. For a
 * non-agent shop with several brands, tabs choose whose products are shown. animateAdBanner, given
 * a scroll delta, slides the content over the banner and back, with adCollapsed holding the
 * current state.
 */
package com.ixnotia.mobile.ui.brandagent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.ui.PictureAdFragment;
import com.ixnotia.mobile.ui.brandagent.model.BrandShopModel;
import com.ixnotia.mobile.ui.brandagent.model.ShopModel;
import com.ixnotia.mobile.ui.brandagent.model.ShopPictureAdModel;
import com.ixnotia.mobile.ui.brandagent.shop.AgentShopFragment;
import com.ixnotia.mobile.ui.shopping.model.PictureAdModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.SwipeRefreshExLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandShopFragment extends BaseAQFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument keys: the shop id, later sent as weiNo, and whether this is an agent shop.
     */
    public static final String ARG_ID = "id";
    public static final String ARG_IS_AGENT = "is_agent";
    private SwipeRefreshExLayout refreshLayout;
    private TabLayout tabLayout;
    private LinearLayout adContainer;
    private LinearLayout contentLayout;
    private View separatorView;
    private BrandTabAdapter pagerAdapter;
    private AgentShopFragment productFragment;
    private ShopModel shopModel;
    /**
     * True while the banner is hidden. It flips when an animation starts, not when it ends.
     */
    private boolean adCollapsed = false;
    private int shopId;
    private boolean isAgent = false;
    /**
     * Tab titles, one per brand in brand-list order, read by BrandTabAdapter.
     */
    private List<String> brandNames = new ArrayList<>();

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_agent_brand_shop, container, false);
    }

    @Override
    protected void initFindView(View v) {
        super.initFindView(v);

        // getArguments() must be non-null here. isAgent stays false unless its key is present, and
        // shopId defaults to 0.
        if (getArguments().containsKey(ARG_IS_AGENT))
            isAgent = getArguments().getBoolean(ARG_IS_AGENT, false);
        shopId = getArguments().getInt(ARG_ID, 0);
        tabLayout = (TabLayout) v.findViewById(R.id.tl_tab);
        refreshLayout = (SwipeRefreshExLayout) v.findViewById(R.id.srl_view);
        adContainer = (LinearLayout) v.findViewById(R.id.ll_imgs);
        contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
        separatorView = v.findViewById(R.id.view);

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("weiNo", shopId);
        // Without a login ticket the request carries from=1; with one, the ticket is sent under
        // the key tiket, spelled as written.
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("from", 1);
        } else {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.GET_SHOP_INFO, params);
        return requestInfo;
    }


    @Override
    protected void initData() {
        // The refresh spinner is shown before the request and cleared on both success and error.
        refreshLayout.setRefreshing(true);
        request(getRequestInfo(), ShopModel.class, new AQUtil.ObjectCallback<ShopModel>() {
            @Override
            public void onSuccess(ShopModel object) {
                refreshLayout.setRefreshing(false);
                shopModel = object;
                // The banner is built first, then the content; both read the shopModel assigned
                // just before them.
                setupAdBanner();
                setupBrandContent();
            }

            @Override
            public void onError(int errorCode, String message) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 是否可以刷新
     */
    public void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    /**
     * 动画隐藏或显示广告横幅
     */
    @SuppressLint("NewApi")
    public void animateAdBanner(int dy) {
        // Needs shopModel to be loaded already. With no ad pictures there is no banner to move.
        if (shopModel.getShopAdPicture() == null || shopModel.getShopAdPicture().size() <= 0)
            return;
        // Acts only when the state changes: dy > 0 collapses an expanded banner, and dy <= 0
        // expands a collapsed one. Repeated calls in the same direction return here, including
        // calls made while an animation is still running, because adCollapsed changes when the
        // animation starts.
        if (adCollapsed && dy > 0)
            return;
        if (!adCollapsed && dy <= 0)
            return;
        Animation animation = null;
        if (dy > 0) {
            // These are Y offsets for the content. With the banner at y 0, banner height 300 and
            // separator height 2, collapsing moves the content from -2 to -302, which is up by the
            // banner height.
            animation = new TranslateAnimation(adContainer.getX(), adContainer.getX(), adContainer.getY() - separatorView.getHeight(), adContainer.getY() - adContainer.getHeight() - separatorView.getHeight());
            adCollapsed = true;
        } else {
            animation = new TranslateAnimation(adContainer.getX(), adContainer.getX(), adContainer.getY() - separatorView.getHeight(), adContainer.getY() + adContainer.getHeight() - separatorView.getHeight());
            adCollapsed = false;
        }
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The animation only moves the drawing, so when it ends the banner's visibility
                // and the content's real bounds are set to match.
                if (adCollapsed)
                    adContainer.setVisibility(View.GONE);
                else
                    adContainer.setVisibility(View.VISIBLE);

                // When collapsed, the content's top moves to where the banner began and it grows
                // by the banner height. When expanded, its top goes below the banner and it
                // shrinks by the same amount. clearAnimation removes the translation so it is not
                // applied on top of the new bounds.
                if (adCollapsed) {
                    int left = contentLayout.getLeft();
                    int top = adContainer.getTop();
                    int width = contentLayout.getWidth();
                    int height = contentLayout.getHeight();
                    contentLayout.clearAnimation();
                    contentLayout.layout(left, top, left + width, top + height + adContainer.getHeight());
                } else {
                    int left = contentLayout.getLeft();
                    int top = adContainer.getTop() + adContainer.getHeight();
                    int width = contentLayout.getWidth();
                    int height = contentLayout.getHeight();
                    contentLayout.clearAnimation();
                    contentLayout.layout(left, top, left + width, top + height - adContainer.getHeight());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(animation);
    }

    private void setupBrandContent() {
        // An agent shop gets a single product fragment keyed only by the shop id, with no brand id
        // and no tabs.
        if (isAgent) {
            tabLayout.setVisibility(View.GONE);
            Bundle agentArgs = new Bundle();
            agentArgs.putInt("id", shopId);
            agentArgs.putInt("brand_shop_id", shopId);
            productFragment = new AgentShopFragment();
            productFragment.setArguments(agentArgs);
            getChildFragmentManager().beginTransaction().replace(R.id.ll_fragment, productFragment).commit();
        } else if (shopModel.getBrandShopList() != null && shopModel.getBrandShopList().size() > 0) {
            if (shopModel.getBrandShopList().size() > 1) {
                // Cleared first so that a refresh does not append the names a second time.
                brandNames.clear();
                for (BrandShopModel brand : shopModel.getBrandShopList()) {
                    brandNames.add(brand.getBrandName());
                }
                tabLayout.setVisibility(View.VISIBLE);
                pagerAdapter = new BrandTabAdapter(getChildFragmentManager());
                // The adapter supplies only the tab count and titles. No pager is attached here;
                // the tab listener switches pages by replacing the child fragment.
                tabLayout.setTabsFromPagerAdapter(pagerAdapter);

                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        BrandShopModel brand = shopModel.getBrandShopList().get(tab.getPosition());
                        Bundle agentArgs = new Bundle();
                        agentArgs.putInt("id", shopId);
                        // For each brand, brand_shop_id is that brand's user id rather than the
                        // shop id, and its brand id is passed too.
                        agentArgs.putInt("brand_shop_id", brand.getUserId());
                        agentArgs.putInt("brand_id", brand.getBrandId());
                        if (productFragment != null) {
                            productFragment = null;
                        }
                        productFragment = new AgentShopFragment();
                        productFragment.setArguments(agentArgs);
                        getChildFragmentManager().beginTransaction().replace(R.id.ll_fragment, productFragment).commit();
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Reselecting a tab reloads that brand. If tab 0 is already selected when
                        // select() runs below, the tab layout reports a reselection, and routing
                        // it here still loads the first brand.
                        onTabSelected(tab);
                    }
                });

                // Selecting the first tab fires the listener, which loads the first brand's
                // products.
                tabLayout.getTabAt(0).select();
            } else {
                // A single brand skips the tabs and loads that brand's products directly.
                tabLayout.setVisibility(View.GONE);
                Bundle agentArgs = new Bundle();
                agentArgs.putInt("id", shopId);
                agentArgs.putInt("brand_shop_id", shopModel.getBrandShopList().get(0).getUserId());
                agentArgs.putInt("brand_id", shopModel.getBrandShopList().get(0).getBrandId());
                productFragment = new AgentShopFragment();
                productFragment.setArguments(agentArgs);
                getChildFragmentManager().beginTransaction().replace(R.id.ll_fragment, productFragment).commit();
            }
        }

    }

    private void setupAdBanner() {
        // With no ad pictures the banner container is left untouched.
        if (shopModel.getShopAdPicture() == null || shopModel.getShopAdPicture().size() <= 0)
            return;
        adContainer.setVisibility(View.VISIBLE);
        PictureAdFragment headerAd = new PictureAdFragment();
        Bundle bundle = new Bundle();
        List<PictureAdModel> picList = new ArrayList<>();
        // Each shop ad is copied field by field into a PictureAdModel (its name becomes the title
        // and img the image URL), so the shared banner fragment can read them from JSON under the
        // model key.
        for (ShopPictureAdModel pic : shopModel.getShopAdPicture()) {
            PictureAdModel ad = new PictureAdModel();
            ad.setAdId(pic.getAdId());
            ad.setTitle(pic.getAdName());
            ad.setImageUrl(pic.getImg());
            ad.setUrl(pic.getUrl());
            picList.add(ad);
        }
        bundle.putString("model", JSON.toJSONString(picList));
        headerAd.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.ll_imgs, headerAd).commit();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Its only use in this code is building tabs through getCount and getPageTitle, both backed by
     * brandNames.
     */
    private class BrandTabAdapter extends FragmentPagerAdapter {
        public BrandTabAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return brandNames.size();
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return brandNames.get(position);
        }
    }
}
