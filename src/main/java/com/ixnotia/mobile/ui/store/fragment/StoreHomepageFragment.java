/*
 * Builds the store home page from two child fragments. The banner goes into ll_content1 only when
 * the "extra_banner" argument parses to a non-empty list. The category fragment always goes into
 * ll_content2. The banner container is shown and sized before the banner fragment is added and
 * receives the raw JSON string, which StoreBannerFragment parses again. The category fragment gets
 * weishop, the selected tab (default 0) and the agent flag copied from these arguments.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.store.model.ShopBannerInfoModel;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FragmentUtil;

import java.util.List;

public class StoreHomepageFragment extends BaseFragment {
	private LinearLayout bannerContainer;
	private LinearLayout categoryContainer;
	private int[] screenSize;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_store_homepage, container,
				false);
	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		String banner = getArguments().getString("extra_banner");
		List<ShopBannerInfoModel> banners = JSON.parseArray(getArguments().getString("extra_banner"), ShopBannerInfoModel.class);
		// Needs both a non-empty raw string and a non-empty parsed list; otherwise ll_content1
		// keeps whatever visibility the layout gives it.
		if (!TextUtils.isEmpty(banner) && banners != null && banners.size() != 0) {
			categoryContainer = (LinearLayout) view
					.findViewById(R.id.ll_linearlayout);
			screenSize = DensityUtils.getScreenSize(getActivity()); // 获取屏幕分辨率
			bannerContainer = (LinearLayout) view
					.findViewById(R.id.ll_content1);
			bannerContainer.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams bannerParams = bannerContainer
					.getLayoutParams();
			// Same rule as the banner pager: a third of the screen width, falling back to display
			// metrics when that is zero or less.
			bannerParams.height = screenSize[0] / 3;
			if (bannerParams.height <= 0) {
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				bannerParams.height = dm.widthPixels / 3;
			}

			bannerContainer.setLayoutParams(bannerParams);
			Bundle bundle = new Bundle();
			bundle.putString("extra_banner", banner);
			FragmentUtil.showFragmentByClass(getActivity(),
					getChildFragmentManager(), R.id.ll_content1,
					StoreBannerFragment.class, bundle, "storehomepagebannerfragment");
		}
		Bundle bundle = new Bundle();
		bundle.putString("weishop", getArguments().getString("weishop"));
		bundle.putInt("extra_select_tab", getArguments().getInt("extra_select_tab", 0));
		bundle.putBoolean("extra_isagent", getArguments().getBoolean("extra_isagent"));
		FragmentUtil.showFragmentByClass(getActivity(),
				getChildFragmentManager(), R.id.ll_content2,
				StoreCategoryFragment.class, bundle, "storecategoryfragment");

	}

}
