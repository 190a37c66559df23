/*
 * Shows a paged image banner with one dot per page and timed auto-advance. initData parses the
 * "extra_banner" argument and saves it to JsonPreferences. For each banner it builds an ImageView,
 * a link URL and a dot Button into lists kept in the same order. The pager serves those ImageViews
 * by position, a tap broadcasts the matching URL, and selecting a page moves the focused dot. A
 * Handler message with what 1 advances the page every scrollInterval ms while resumed, and
 * onDestroy removes it. loadBanners needs dotsContainer, dotBitmap and aQuery from initFindView.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.store.model.ShopBannerInfoModel;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.util.ArrayList;
import java.util.List;

public class StoreBannerFragment extends BaseFragment {
	public static final String EXTRA_STORE_BANNER = "extra_store_banner";
	/**
	 * Index 0 sets the banner height (a third of it) and the target width for banner images.
	 */
	private int[] screenSize;
	private AQuery aQuery;

	private Bitmap defaultBitmap;
	private Bitmap dotBitmap;
	private LinearLayout dotsContainer;
	/**
	 * The dot Button currently drawn as focused; it is reset to the default dot when another page
	 * is selected.
	 */
	private Object focusedDot;
	private ViewPager bannerPager;
	private List<ShopBannerInfoModel> banners;
	private ArrayList<ImageView> bannerViews = new ArrayList<ImageView>();
	/**
	 * Kept in the same order as bannerViews: entry i is the link for banner i.
	 */
	public List<String> urls = new ArrayList<String>();
	/**
	 * Page the handler shows next; swipes also set it through onPageSelected.
	 */
	private int currentPage = 0;
	private boolean autoScroll = true;
	private int scrollInterval = 5000;
	/**
	 * Set in onPause and cleared in onResume; while true the handler skips page moves but still
	 * reschedules itself.
	 */
	private boolean paused = false;

	@Override
	public void onResume() {
		super.onResume();

		this.paused = false;
	}

	@Override
	public void onPause() {
		this.paused = true;

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops the pending tick so the self-rescheduling loop stops and never touches the pager
		// after destroy.
		autoScrollHandler.removeMessages(1);

		super.onDestroy();
	}

	@Override
	protected void initData() {
		super.initData();

		initBanners();
	}

	private void initBanners() {

		loadBanners();

	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_store_homepage_banner,
				container, false);

	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);

		aQuery = new AQuery(getActivity());
		try {
			// If decoding runs out of memory, the preset stays null and image loading continues
			// without it.
			defaultBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_home_page_defalut);
		} catch (OutOfMemoryError e) {
			defaultBitmap = null;
		}
		screenSize = DensityUtils.getScreenSize(getActivity()); // 获取屏幕分辨率

		dotsContainer = (LinearLayout) view.findViewById(R.id.ll_pots);
		dotBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.ic_dot_default);
		bannerPager = (ViewPager) view.findViewById(R.id.viewPager_banner);
		ViewGroup.LayoutParams bannerParams = bannerPager.getLayoutParams();
		// A third of the screen width, e.g. 1080 px wide gives 360 px. A zero or negative result
		// falls back to the display metrics width.
		bannerParams.height = screenSize[0] / 3;
		if (bannerParams.height <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			bannerParams.height = dm.widthPixels / 3;
		}

		bannerPager.setLayoutParams(bannerParams);
		bannerPager.setOnPageChangeListener(new PageChangeListener());
		bannerPager.setAdapter(pagerAdapter);
	}

	// 广告适配器
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		// instantiateItem returns the page view itself as its key, so identity is the match.
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return bannerViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(bannerViews.get(position));
		}

		@Override
		public int getItemPosition(Object arg0) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so a rebuilt bannerViews list replaces the old pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			ImageView bannerView = bannerViews.get(position);
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(bannerView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The listener is set each time the page is instantiated. While position is below the
			// list size, the modulo leaves it unchanged and picks that banner's URL.
			bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No broadcast is sent when no URLs are loaded.
					if (urls.size() > 0) {
						Intent i = new Intent(
								"com.ixnotia.mobile.action.PARSE_URL");
						i.putExtra("url",
								urls.get(position % bannerViews.size()));
						sendBroadcast(i);
					}
				}
			});

			return bannerViews.get(position);
		}
	};

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Records the page for the auto-scroll handler.
			currentPage = position;
			// 更改小圆点的选中状态
			if (focusedDot != null) {
				((View) focusedDot).setBackgroundResource(R.drawable.ic_dot_default);
			}
			// Dot i belongs to page i; getChildAt returns null for an out-of-range index, which
			// the check below skips.
			Button v = (Button) dotsContainer.getChildAt(position);
			if (v != null) {
				v.setBackgroundResource(R.drawable.ic_dot_focused);
			}
			focusedDot = v;
		}
	}

	// 自动滚动
	private Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With 3 banners, currentPage 0 shows page 0 and becomes 1, then 1 and 2 follow. Page
			// 2 raises it to 3, and since 3 % 3 == 0 it resets to 0.
			if (msg.what == 1) {
				// With no banners the message is not rescheduled, so the loop ends.
				if (banners != null && banners.size() > 0) {
					if (!paused) {
						bannerPager.setCurrentItem(currentPage++
								% banners.size());
						if (currentPage % banners.size() == 0) {
							currentPage = 0;
						}
					}
					// Rescheduling keeps the loop alive as long as autoScroll is true.
					if (autoScroll) {
						sendEmptyMessageDelayed(1, scrollInterval);
					}
				}
			}
		}
	};


	private void reloadBanners() {
		banners = JsonPreferences.getList(getActivity(), EXTRA_STORE_BANNER, ShopBannerInfoModel.class);
		if (banners != null && banners.size() > 0) {
			dotsContainer.removeAllViews();
			bannerViews.clear();
			urls.clear();
			int i = 0;
			for (ShopBannerInfoModel banner : banners) {
				addBannerView(banner.img);
				urls.add(banner.url);

				Button v = new Button(getActivity());
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
						dotBitmap.getWidth(), dotBitmap.getHeight());
				contentParams.setMargins(5, 0, 5, 0);
				v.setLayoutParams(contentParams);

				if (i == 0) {
					v.setBackgroundResource(R.drawable.ic_dot_focused);
					focusedDot = v;
				} else {
					v.setBackgroundResource(R.drawable.ic_dot_default);
				}
				i++;
				dotsContainer.addView(v);
			}

			pagerAdapter.notifyDataSetChanged();
			autoScrollHandler.sendEmptyMessageDelayed(1, scrollInterval);
		}
	}

	private void loadBanners() {
		// A null or empty parse result builds nothing and never starts the auto-scroll loop.
		banners = JSON.parseArray(getArguments().getString("extra_banner"), ShopBannerInfoModel.class);
		if (banners != null && banners.size() > 0) {
			// Saves the parsed list under EXTRA_STORE_BANNER.
			JsonPreferences.putObject(getActivity(), EXTRA_STORE_BANNER, banners);
			// The dots, views and URLs are cleared together so a repeat load replaces rather than
			// appends and the three stay in step.
			dotsContainer.removeAllViews();
			bannerViews.clear();
			urls.clear();
			int i = 0;
			for (ShopBannerInfoModel banner : banners) {
				addBannerView(banner.img);
				urls.add(banner.url);

				Button v = new Button(getActivity());
				// Each dot is sized to the default dot bitmap with 5 px side margins.
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
						dotBitmap.getWidth(), dotBitmap.getHeight());
				contentParams.setMargins(5, 0, 5, 0);
				v.setLayoutParams(contentParams);

				// The first dot starts focused to match page 0.
				if (i == 0) {
					v.setBackgroundResource(R.drawable.ic_dot_focused);
					focusedDot = v;
				} else {
					v.setBackgroundResource(R.drawable.ic_dot_default);
				}
				i++;
				dotsContainer.addView(v);
			}

			pagerAdapter.notifyDataSetChanged();
			autoScrollHandler.sendEmptyMessageDelayed(1, scrollInterval);
		}
	}

	// 动态加载广告
	private ImageView addBannerView(String bannerUrl) {
		ImageView v = new ImageView(getActivity());
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The image is cached in memory and on file, targets the screen width and uses the default
		// bitmap as preset. The 0.33333f ratio makes its height a third of its width, matching the
		// pager height.
		aQuery.id(v).image(bannerUrl, true, true, screenSize[0], R.drawable.bg_home_page_defalut, defaultBitmap, AQuery.FADE_IN_NETWORK, 0.33333f);
		bannerViews.add(v);
		return v;
	}

}
