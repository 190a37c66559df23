/*
 * Shows a rotating banner of ads at the top of the home page, with a row of dots marking the
 * current page and a bar that appears when a push message arrives. On initData the ads cached in
 * JsonPreferences are shown at once, then a network request replaces them and refreshes the cache.
 * Both paths rebuild the same three parallel structures: bannerViews, wapUrls and the dot buttons
 * in dotsLayout, so index i in each refers to the same ad. scrollHandler advances the pager every
 * scrollDelay ms, the page-change listener moves the focused dot, and tapping a banner broadcasts
 * its link.
 */
package com.ixnotia.mobile.ui.mainpage.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.InterfaceModel;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import android.support.v4.app.FragmentActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeBannerFragment extends BaseFragment implements View.OnClickListener {
    public static final String UP_DOWN_MESSAGE_READ_ACTION = "notice_up_down_message_read_action";
    /**
     * JsonPreferences key under which the last ad list from the server is stored and read back on
     * the next start.
     */
    public static final String HOME_ADS_MODEL = "home_ads_model";
    private static final String START_CHECK_UNREAD_MSG_ACTION = "notice_start_check_unread_msg_action";
    private View rootView;
    private ViewPager viewPager;
    private List<InterfaceModel> ads;
    /**
     * One ImageView per ad, in ad order; this is the pager's whole data set, so getCount and
     * instantiateItem read from it.
     */
    private ArrayList<ImageView> bannerViews = new ArrayList<ImageView>();
    private LinearLayout dotsLayout;
    /**
     * The dot button currently drawn as focused, reset to the default drawable when another page
     * is selected.
     */
    private Object currentDot;
    private Bitmap dotBitmap;
    /**
     * Link for each banner, kept at the same index as its view in bannerViews.
     */
    public List<String> wapUrls = new ArrayList<String>();
    private Bitmap defaultBanner;
    private int currentPosition = 0;
    /**
     * Cleared only in onDestroy, which stops scrollHandler from posting its next tick.
     */
    private boolean autoScroll = true;
    private int scrollDelay = 5000;// 滚动时间间隔 ms
    /**
     * Set while the fragment is paused; ticks still arrive and reschedule themselves but do not
     * move the pager.
     */
    private boolean paused = false;
    private int[] screenSize;
    private int refreshDelay = 30 * 1000;// 30s
    private LinearLayout newMsgLayout;
    private TextView newMsgCount;
    private ImManager helper;
    private final String TAG = HomeBannerFragment.class.getName();


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_page_first_part, container, false);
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
        helper = ImManager.getInstance();
        final FragmentActivity activity = getActivity();
        this.rootView = rootView;
        //default image
        try {
            // A decode that runs out of memory leaves defaultBanner null, and banner loading then
            // goes on without a preset placeholder bitmap.
            defaultBanner = BitmapFactory.decodeResource(
                    getResources(), R.drawable.bg_home_page_defalut);
        } catch (OutOfMemoryError e) {
            defaultBanner = null;
        }
        screenSize = DensityUtils.getScreenSize(getActivity());
        int padding = getResources().getDimensionPixelSize(
                R.dimen.padding_medium);
        int bannerWidth = (int) ((screenSize[0] - padding * 4) / 3.0);

        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_pots);
        // Each dot button takes this bitmap's width and height as its size.
        dotBitmap = BitmapFactory.decodeResource(
                getActivity().getResources(), R.drawable.ic_dot_default);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_banner);

        /*计算广告栏的高度*/
        ViewGroup.LayoutParams adsParams = viewPager.getLayoutParams();
        // The banner is one third of the screen width tall, e.g. 360 px on a 1080 px screen; if
        // that comes out zero or less, the display metrics width is used instead.
        adsParams.height = screenSize[0] / 3;
        if (adsParams.height <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            adsParams.height = dm.widthPixels / 3;
        }
        viewPager.setLayoutParams(adsParams);

        viewPager.setOnPageChangeListener(new BannerPageChangeListener());
        viewPager.setAdapter(bannerAdapter);
        registerReceiver("com.ixnotia.mobile.action.PUSH_MESSAGE");
        registerReceiver("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER");
        registerReceiver(START_CHECK_UNREAD_MSG_ACTION);
        newMsgCount = (TextView) rootView.findViewById(R.id.tv_new_msg_nums);
        newMsgLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_msg);
        newMsgLayout.setOnClickListener(this);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A new push shows the new-message bar; clearing the message center hides it.
        if ("com.ixnotia.mobile.action.PUSH_MESSAGE".equals(intent.getAction())) {
            newMsgLayout.setVisibility(View.VISIBLE);
        } else if ("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER".equals(intent.getAction())) {
            newMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        loadContent();
    }

    private void loadContent() {
        // Cached ads are drawn first so the banner is not empty while fetchAds waits on the
        // network; fetchAds then redraws from the server list.
        showCachedAds();
        fetchAds();
        initPushChannel();
    }

    private void initPushChannel() {
        // The database name is "user" when no account is saved, and "user_" plus the account
        // otherwise, e.g. "user_abc" for account "abc".
        String account = LoginManager.loadSavedAccount();
        String path = "user";
        if (!TextUtils.isEmpty(account)) {
            path += "_" + account;
        }
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity(),
                path);
    }

    private void showCachedAds() {
        ads = JsonPreferences.getList(getActivity(), HOME_ADS_MODEL,
                InterfaceModel.class);
        // With no cached list, nothing is drawn and no scroll tick is queued; the pager stays
        // empty until fetchAds succeeds.
        if (ads != null && ads.size() > 0) {
            // Old dots, views and links are cleared together so the three lists stay the same
            // length and aligned.
            dotsLayout.removeAllViews();
            bannerViews.clear();
            wapUrls.clear();
            int i = 0;
            for (InterfaceModel m : ads) {
                addBannerImage(m.getImageUrl());
                wapUrls.add(m.getIWapUrl());

                Button dot = new Button(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        dotBitmap.getWidth(), dotBitmap.getHeight());
                params.setMargins(5, 0, 5, 0);
                dot.setLayoutParams(params);
                // The first dot starts focused because the pager opens on page 0.
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.ic_dot_focused);
                    currentDot = dot;
                } else {
                    dot.setBackgroundResource(R.drawable.ic_dot_default);
                }
                i++;
                dotsLayout.addView(dot);
            }
            // Makes the pager rebuild its pages from the new bannerViews, since getItemPosition
            // reports every old page as gone.
            bannerAdapter.notifyDataSetChanged();
            // Starts the auto-rotation loop; fetchAds removes this message before queuing its own,
            // so only one loop runs.
            scrollHandler.sendEmptyMessageDelayed(1, scrollDelay);
        }
    }

    private void fetchAds() {
        requestAds(new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object,
                                 AjaxStatus status) {
                CallResponse res = ResponseHandler.parseResponse(url,
                        object, status);
                // Only a response with status 1 and a non-empty list replaces the banners; any
                // other response, or a failure, keeps what the cache showed.
                if (res != null && res.getStatus() == 1) {
                    ads = res
                            .getResultList(InterfaceModel.class);
                    if (ads != null && ads.size() > 0) {
                        // Saved before redrawing so that showCachedAds shows this list on the next
                        // start.
                        JsonPreferences.putObject(getActivity(),
                                HOME_ADS_MODEL, ads);
                        dotsLayout.removeAllViews();
                        bannerViews.clear();
                        wapUrls.clear();
                        int i = 0;
                        for (InterfaceModel m : ads) {
                            addBannerImage(m.getImageUrl());
                            wapUrls.add(m.getIWapUrl());

                            Button dot = new Button(getActivity());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotBitmap.getWidth(), dotBitmap.getHeight());
                            params.setMargins(5, 0, 5, 0);
                            dot.setLayoutParams(params);
                            if (i == 0) {
                                dot.setBackgroundResource(R.drawable.ic_dot_focused);
                                currentDot = dot;
                            } else {
                                dot.setBackgroundResource(R.drawable.ic_dot_default);
                            }
                            i++;
                            dotsLayout.addView(dot);
                        }
                        bannerAdapter.notifyDataSetChanged();
                        // 避免缓存数据已启动的轮播重复
                        scrollHandler.removeMessages(1);
                        scrollHandler.sendEmptyMessageDelayed(1, scrollDelay);// 自动轮播
                    }
                }
            }

            @Override
            public void failure(int errorCode, String message) {

            }
        });
    }

    private void requestAds(AjaxCallback<String> callback) { // InterfaceModel
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        // Sends this fixed type parameter with the request to HOME_ADS_URL; the String result
        // reaches the callback built in fetchAds.
        map.put("type", 1005);
        AQuery q = new AQuery(getActivity());
        q.ajax(ApiUrls.HOME_ADS_URL, map, String.class,
                callback);
    }

    private ImageView addBannerImage(String url) {
        ImageView iv = new ImageView(getActivity());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(lp);
        AQuery q = new AQuery(getActivity());
        // AQuery caches the image in memory and on file, scales it to the screen width, and shows
        // defaultBanner or the fallback drawable while loading. It fades in network loads and
        // keeps the height at one third of the width, matching the pager.
        q.id(iv).image(url, true, true, screenSize[0],
                R.drawable.bg_home_page_defalut, defaultBanner,
                AQuery.FADE_IN_NETWORK, 0.33333F);
        // The view is only stored here; the pager attaches it when instantiateItem is called for
        // its index.
        bannerViews.add(iv);
        return iv;
    }

    public class BannerPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Recording the selected page lets scrollHandler compute the next page from wherever
            // the user or the timer left off.
            currentPosition = position;
            if (currentDot != null) {
                ((View) currentDot).setBackgroundResource(R.drawable.ic_dot_default);
            }
            // Dot i matches page i because both were added in ad order; getChildAt returns null
            // for an index with no dot, and then no dot is focused.
            Button dot = (Button) dotsLayout.getChildAt(position);
            if (dot != null) {
                dot.setBackgroundResource(R.drawable.ic_dot_focused);
            }
            currentDot = dot;
        }
    }

    /**
     * Message 1 drives rotation. With 3 ads and currentPosition 2: page 0 is shown next, and
     * onPageSelected sets the counter to 0 for the next tick.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tick that finds no ads ends the loop, since nothing is rescheduled; showCachedAds
            // or fetchAds start it again.
            if (msg.what == 1 && ads != null && ads.size() > 0) {
                if (!paused) {
                    // Wraps to page 0 after the last ad, e.g. with 4 ads, position 3 goes to (3 +
                    // 1) % 4 = 0.
                    viewPager.setCurrentItem((currentPosition + 1)
                            % ads.size());

                    if (currentPosition % ads.size() == 0) {
                        currentPosition = 0;
                    }
                }
                // Rescheduling happens even while paused, so rotation resumes on the first tick
                // after onResume.
                if (autoScroll) {
                    sendEmptyMessageDelayed(1, scrollDelay);// 自动轮播
                }
            }
        }
    };
    private PagerAdapter bannerAdapter = new PagerAdapter() {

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
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager that every page is stale on notifyDataSetChanged,
            // so it destroys and re-creates them from the replaced bannerViews.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The same ImageView instance is reused each time its page is created; destroyItem
            // removes it from the pager first, which must happen before a view can be added to a
            // parent again.
            ImageView v = bannerViews.get(position);
            ((ViewPager) container).addView(v, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends the link at the tapped page's index under the parse-URL action;
                    // position % size keeps the index within bannerViews, whose length equals that
                    // of wapUrls.
                    if (wapUrls.size() > 0) {
                        Intent intent = new Intent("com.ixnotia.mobile.action.PARSE_URL");
                        intent.putExtra("url", wapUrls.get(position % (bannerViews.size())));
                        sendBroadcast(intent);
                    }
                }
            });
            return bannerViews
                    .get(position);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_new_msg:
                startActivity(new Intent(getActivity(),
                        MessageCenterActivity.class));
                // Hides the bar here and also broadcasts the clear action, which other screens
                // listening for it act on.
                newMsgLayout.setVisibility(View.GONE);
                sendBroadcast(new Intent("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER"));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the handler loop from rescheduling; a tick already queued still runs once and then
        // posts nothing.
        autoScroll = false;
        super.onDestroy();
    }
}
