/*
 * Shows guide pages in a ViewPager with one indicator dot per page. Images come from cached files
 * listed by FileCacheUtil, matched against the InterfaceModel list stored in JsonPreferences under
 * afterLoginKey. If the list is missing, or the number of files differs from it, the pager shows a
 * single default splash page and hides the dots. Decoded bitmaps are kept in bitmaps and recycled
 * in onDestroy. The "welcome_img_download_success" broadcast rebuilds the pages. The home button
 * closes with RESULT_OK and back closes with RESULT_CANCELED.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.InterfaceModel;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Preferences key under which the InterfaceModel list used to match cached images is stored.
	 */
	public static final String afterLoginKey="afterLoginModel";
	/**
	 * Holds the bitmaps decoded by addGuidePages. recycleBitmaps sets it to null, which is why the
	 * builders check for null and recreate it.
	 */
	private ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	/**
	 * The adapter reads this list directly, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<View> pageViews;

	private LayoutInflater inflater;

	private LinearLayout.LayoutParams pointParams;
	private Drawable defaultDot;
	private Drawable focusedDot;
	private LinearLayout pointLayout;
	/**
	 * One dot per image path, in path order. onPageSelected indexes it by page position.
	 */
	private ArrayList<View> pointViews=new ArrayList<View>();
	/**
	 * The dot shown as focused; it stays null when only the default page was built, and
	 * onPageSelected relies on that.
	 */
	private ImageView currentPoint=null;

	private Button homeButton;
	public int screenHeight=0;
	public int screenWidth=0;
	private String pendingAction="";

	@Override
	protected void onDestroy() {
		recycleBitmaps();

		super.onDestroy();
	}

	@Override
	protected void preInit() {
		super.preInit();
		setupWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.screenWidth=AppContext.getInstance().getScreenWidth();
		// Width and content height are the target size for sampled bitmap decoding in
		// addGuidePages.
		this.screenHeight=AppContext.getInstance().getContentHeight();
		pointLayout=(LinearLayout) this.findViewById(R.id.page_point_iv_linear);
		//加载数据
		defaultDot=getResources().getDrawable(R.drawable.ic_dot_default);
		focusedDot=getResources().getDrawable(R.drawable.ic_dot_focused);

		viewPager = (ViewPager)findViewById(R.id.vp_login);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		homeButton=(Button) findViewById(R.id.go_home_btn);
		homeButton.setOnClickListener(this);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		inflater = LayoutInflater.from(this);
		pageViews = new ArrayList<View>();
		pointLayout.removeAllViews();
		pointParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so dots get 10 px of space on each side.
		pointParams.setMargins(10, 0, 10, 0);

		this.pagerAdapter=new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position,
									Object object) {
				((ViewPager) container).removeView(pageViews.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}


			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so a rebuilt pageViews list shows up instead of cached pages.
			@Override
			public int getItemPosition (Object object ) {
				return   POSITION_NONE ;
			}
		};
		pointViews.clear();
		// Pages are built before setAdapter, so the first layout already has them. registerAction
		// then lets a later download trigger onBroadcastReceived.
		setupGuidePages(inflater, pageViews, pointParams);
		viewPager.setAdapter(pagerAdapter);
		registerAction("welcome_img_download_success");
	}

	@Override
	protected void initData3() {
		super.initData3();
	}

	/**
	 * 设置导航贴片以及焦点
	 */
	private void setupGuidePages(LayoutInflater inflater,
								 ArrayList<View> pageViews,LinearLayout.LayoutParams pointParams) {
		// Chooses between the default page and the cached images. Cached images are used only if
		// the model list exists and there are exactly as many files as models.
		List<String> filePaths = FileCacheUtil.listLoginImagePaths(this);
		List<InterfaceModel> interfaceModels = JsonPreferences.getList(this.getApplicationContext(), afterLoginKey, InterfaceModel.class);
		if (interfaceModels == null) {
			pointLayout.setVisibility(View.GONE);
			addDefaultPage(inflater, pageViews, pointParams);
		} else if (filePaths == null || filePaths.isEmpty() || filePaths.size() != interfaceModels.size()) {
			pointLayout.setVisibility(View.GONE);
			addDefaultPage(inflater, pageViews, pointParams);
		} else {
			List<String> nameList = new ArrayList<>();
			List<String> resultPathList = new ArrayList<>();

			for (int i = 0; i < interfaceModels.size(); i++) {
				// Keeps the part of each image URL after the last slash. lastIndexOf returns -1
				// when there is no slash, so -1 + 1 = 0 and the whole URL is kept.
				nameList.add(interfaceModels.get(i).getImageUrl().substring(interfaceModels.get(i).getImageUrl().lastIndexOf("/") + 1));
			}
			// Sorting by name makes the page order follow file names, not the order of the stored
			// models.
			Collections.sort(nameList);
			for (int n = 0; n < nameList.size(); n++) {
				// Cached files are named after EncryptUtil.md5 of the URL's name. For each sorted
				// name, every file whose last path segment equals that string is appended, and a
				// name with no matching file adds no page.
				for (int m = 0; m < filePaths.size(); m++) {
					String path = filePaths.get(m).substring(filePaths.get(m).lastIndexOf("/") + 1);
					String name = new String(EncryptUtil.md5(nameList.get(n)));
					if (path.equals(name)) {
						resultPathList.add(filePaths.get(m));
					}
				}
			}
			pointLayout.setVisibility(View.VISIBLE);
			addGuidePages(inflater, pageViews, pointParams, resultPathList);
		}
	}

	/*
     *添加启动页
     */

	private void addGuidePages(LayoutInflater inflater,
							   ArrayList<View> pageViews, LinearLayout.LayoutParams pointParams, List<String> pathList) {
		// Both lists are cleared first, so a rebuild triggered by the broadcast replaces pages
		// instead of adding to them.
		pageViews.clear();
		if(bitmaps==null){
			bitmaps=new ArrayList<Bitmap>();
		}
		bitmaps.clear();

		for (int i = 0; i < pathList.size(); i++) {
			File f = new File(pathList.get(i));
			View pointView = inflater.inflate(R.layout.item_login_point_iv_focus,null);
			View pointViewDefault = inflater.inflate(R.layout.item_login_point_iv_defalut,null);

			pointView.setLayoutParams(pointParams);
			pointViewDefault.setLayoutParams(pointParams);

			// The first path gets the focused dot layout and becomes currentPoint; the rest get
			// the default layout.
			if(i==0){
				currentPoint=(ImageView) pointView;
				pointViews.add(pointView);
				pointLayout.addView(pointView);
			}else{
				pointViews.add(pointViewDefault);
				pointLayout.addView(pointViewDefault);
			}
			// Dots are added before this check, so a missing file or a failed decode leaves a dot
			// with no page, and dot index follows path index.
			if (f.exists()){
				View view = inflater.inflate(R.layout.item_login_3, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageview_item_login3);
				Bitmap bitmap = DensityUtils.decodeSampledBitmap(pathList.get(i), screenWidth, screenHeight);
				if (bitmap == null) {
					continue;
				}
				bitmaps.add(bitmap);
				imageView.setImageBitmap(bitmap);
				pageViews.add(imageView);
			}
		}
		// Combined with POSITION_NONE, this makes the pager rebuild every page from the new list.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加默认启动页
	 * @param inflater
	 * @param pageViews
	 */

	private void addDefaultPage(LayoutInflater inflater,ArrayList<View> pageViews,LinearLayout.LayoutParams pointParams) {
		View view = inflater.inflate(R.layout.item_login_3, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview_item_login3);
		// The default page uses a drawable resource, so nothing is added to bitmaps and nothing
		// needs recycling.
		imageView.setImageResource(R.drawable.bg_splash);
		if(bitmaps==null){
			bitmaps=new ArrayList<Bitmap>();
		}
		pageViews.add(view);
	}

	/**
	 * 回收导航页bitmap
	 */
	private void recycleBitmaps(){
		// Skips bitmaps already recycled, then drops the list; addGuidePages recreates it if it is
		// needed again.
		if(bitmaps!=null){
			for(Bitmap b:bitmaps){
				if(b!=null&&!b.isRecycled()){
					b.recycle();
				}
			}
		}
		bitmaps=null;
	}

	/*
  *导航页面监听
  */
	public class PageChangeListener implements ViewPager.OnPageChangeListener{
		public void onPageScrollStateChanged(int arg0){

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// currentPoint is null on the default page, so page changes leave the dots alone.
			// Otherwise position must also be a valid index into pointViews.
			if(currentPoint!=null){
				currentPoint.setImageDrawable(defaultDot);
				ImageView pointIv=(ImageView) (pointViews.get(position));
				pointIv.setImageDrawable(focusedDot);
				currentPoint=pointIv;
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_home_btn:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		// Dots are cleared here because addGuidePages only adds them; setupGuidePages then reads
		// the latest cached files and stored list.
		if ("welcome_img_download_success".equals(intent.getAction())) {
			pointViews.clear();
			pointLayout.removeAllViews();
			setupGuidePages(this.inflater, pageViews, this.pointParams);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
}
