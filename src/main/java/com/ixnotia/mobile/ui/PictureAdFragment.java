/*
 * Shows a horizontally paged banner of picture ads with a row of dot indicators and a timed
 * auto-advance. The ad list arrives as a JSON string in the fragment arguments and is parsed in
 * setArguments. initData then builds one ImageView page and one dot per ad, using views that
 * initFindView must already have found. A Handler message loop advances the pager every interval
 * milliseconds, and the page-change listener keeps currentPage and the highlighted dot in step.
 * Tapping a page broadcasts that ad's link URL.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.ixnotia.mobile.ui.shopping.model.PictureAdModel;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureAdFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * pageViews and urls are parallel lists filled in the same loop, so index i of each belongs to
     * ads entry i; the pager's page count is this list's size.
     */
    private ArrayList<ImageView> pageViews = new ArrayList<>();
    private int[] screenSize;

    private Bitmap defaultBitmap;
    private Bitmap dotBitmap;
    private List<PictureAdModel> ads;
    private LinearLayout dotsLayout;
    public List<String> urls = new ArrayList<>();
    /**
     * The dot Button currently drawn with the focused background, kept so the next page selection
     * can reset it to the default drawable.
     */
    private Object selectedDot;

    public static final String MODEL_KEY = "model";

    /**
     * Message 1 is the auto-scroll tick. populateViews posts it first, and it re-posts itself
     * while autoScroll is true, so clearing autoScroll in onDestroy ends the loop after the
     * pending tick. While paused is true the tick skips the page change but still re-posts, so
     * scrolling resumes after onResume.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                if (!paused) {
                    // With 3 ads, successive ticks from page 0 select 1, 2, 0. onPageSelected
                    // records the shown page in currentPage, so a manual swipe changes where the
                    // next tick lands.
                    viewPager.setCurrentItem((currentPage + 1) % ads.size());
                    if (currentPage % ads.size() == 0) {
                        currentPage = 0;
                    }
                }
                if (autoScroll) {
                    sendEmptyMessageDelayed(1, interval);
                }
            }
        }
    };

    private int currentPage = 0;
    private boolean autoScroll = true;
    private int interval = 5000;
    private boolean paused = false;


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_agent_top_imgs, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        try {
            defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_home_page_defalut);
        } catch (OutOfMemoryError e) {
            defaultBitmap = null;
        }
        screenSize = DensityUtils.getScreenSize(getActivity());

        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_pots);
        dotBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_dot_default);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Banner height is a third of screenSize[0], and the fallback uses a third of the display
        // width. For a 1080-pixel-wide screen the pager is 360 pixels tall, matching the 0.33333f
        // ratio passed to AQuery in createPageView.
        params.height = screenSize[0]/3;
        if(params.height <= 0) {
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            params.height = metric.widthPixels / 3;
        }
        viewPager.setLayoutParams(params);
        viewPager.setOnPageChangeListener(new DotPageChangeListener());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Only a MODEL_KEY string is parsed; without that key, ads keeps its previous value.
        if (args.containsKey(MODEL_KEY)) {
            ads = JSON.parseArray(args.getString(MODEL_KEY), PictureAdModel.class);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        loadAds();
    }

    private void loadAds() {
        // An empty or missing ad list leaves the pager empty and never starts the auto-scroll
        // handler.
        if (ads != null && ads.size() > 0) {
            populateViews();
        }

    }

    private void populateViews() {
        dotsLayout.removeAllViews();
        pageViews.clear();
        urls.clear();
        // A single ad has nothing to page between, so its dot row is hidden.
        if(ads.size() == 1) {
            dotsLayout.setVisibility(View.GONE);
        }
        int index = 0;
        for (PictureAdModel model : ads) {
            createPageView(model.getImageUrl());
            urls.add(model.getUrl());
            Button dot = new Button(getActivity());
            // Each dot is sized to the decoded default dot bitmap with 5-pixel gaps on each side.
            // The first dot starts focused to match page 0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotBitmap.getWidth(), dotBitmap.getHeight());
            params.setMargins(5, 0, 5, 0);
            dot.setLayoutParams(params);
            if (index == 0) {
                dot.setBackgroundResource(R.drawable.ic_dot_focused);
                selectedDot = dot;
            } else {
                dot.setBackgroundResource(R.drawable.ic_dot_default);
            }
            index ++;
            dotsLayout.addView(dot);
        }
        // The pages are already built, so the adapter reports the new count here; the first tick
        // fires interval milliseconds later.
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(1, interval);
    }

    private ImageView createPageView(String url) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AQuery aQuery = new AQuery(getActivity());
        // Uses the memory and file caches, decodes for a target width of screenSize[0], and shows
        // the default banner drawable and bitmap until the image arrives. A network load fades in.
        aQuery.id(imageView).image(url, true, true, screenSize[0], R.drawable.bg_home_page_defalut, defaultBitmap, AQuery.FADE_IN_NETWORK, 0.33333f);
        pageViews.add(imageView);
        return imageView;
    }


    @Override
    public void onDestroy() {
        // Clearing autoScroll before the base teardown stops the handler tick from re-posting
        // itself.
        autoScroll = false;
        super.onDestroy();
    }


    private PagerAdapter adapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and re-instantiate every page after
            // notifyDataSetChanged, so a repopulated list replaces the old pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Pages are reused from pageViews instead of being built here, and destroyItem only
            // detaches them from the pager.
            View view = pageViews.get(position);
            ((ViewPager) container).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A tap broadcasts the ad's link as the "url" extra. position is always below the page
            // count, so the modulus returns position itself; for example, page 2 of 3 sends
            // urls.get(2).
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (urls.size() > 0) {
                        Intent intent = new Intent("com.ixnotia.mobile.action.PARSE_URL");
                        intent.putExtra("url", urls.get(position % pageViews.size()));
                        sendBroadcast(intent);
                    }
                }
            });
            return pageViews.get(position);
        }
    };

    public class DotPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recording the position lets the handler's next tick continue from the page the user
            // swiped to.
            currentPage = position;
            if (selectedDot != null) {
                ((View) selectedDot).setBackgroundResource(R.drawable.ic_dot_default);
            }
            Button dot = (Button) dotsLayout.getChildAt(position);
            if (dot != null) {
                dot.setBackgroundResource(R.drawable.ic_dot_focused);
            }
            selectedDot = dot;
        }
    }

}
