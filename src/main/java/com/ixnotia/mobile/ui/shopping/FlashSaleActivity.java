/*
 * Lists flash-sale activities as tabs and shows a live countdown to the selected activity's start
 * or end. loadData fetches the activity list, stamps startTime, replaces activities, arms endTimer
 * on the first activity and rebuilds the tabs. Selecting a tab shows that activity's products in a
 * fragment and restarts startTimer for it. Both timers take their length from the server time in
 * the response, and either one finishing calls loadData again, so the list reloads when a tracked
 * sale changes state. Tab positions index the activities list directly, and onDestroy cancels both
 * timers.
 */
package com.ixnotia.mobile.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.shopping.fragment.FlashSaleProductFragment;
import com.ixnotia.mobile.ui.shopping.model.SaleActivityModel;
import com.ixnotia.mobile.ui.shopping.model.TimeModel;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DateUtils;
import com.ixnotia.mobile.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlashSaleActivity extends BaseAQActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Holds the latest response in server order, and tab positions index into it.
     */
    private List<SaleActivityModel> activities = new ArrayList<>();
    private TextView conditionText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private ImageView personIcon;
    private ImageView cartIcon;
    private ImageView collectIcon;
    /**
     * Drives the visible countdown for the selected tab. It is cancelled and recreated on each
     * selection and on each tab rebuild.
     */
    private CountDownTimer startTimer;
    /**
     * Counts silently toward the first activity's start or end, and only reloads the data when it
     * finishes.
     */
    private CountDownTimer endTimer;
    private long startTime;// 获取数据的时间
    private LinearLayout timeLayout;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.activity_flash_sale, parent, false);
    }

    /**
     * The countdown length is the gap between server time and the begin time (state 0) or end
     * time, minus the time elapsed since the response arrived. For example, a 300000 ms gap read
     * 2000 ms after the response gives a 298000 ms countdown. No timer starts when the server time
     * is missing or blank.
     */
    private void startCountdown(SaleActivityModel sale) {
        // 取服务器时间
        if (sale.getServerTime() == null || sale.getServerTime().trim().length() <= 0) {
            return;
        }
        // 进行时间加减
        long millisInFuture = sale.getState() == 0 ? DateUtils.getDiffMillis(sale.getServerTime(), sale.getBeginTime()) : DateUtils.getDiffMillis(sale.getServerTime(), sale.getEndTime());
        long diff = System.currentTimeMillis() - startTime;// 距获取数据的时间差
        millisInFuture = millisInFuture - diff;
        startTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each one-second tick splits the remaining time into hours, minutes and seconds,
                // each padded to two digits.
                TimeModel model = DateUtils.toHms(millisUntilFinished);
                hoursText.setText(String.format("%1$02d", model.getHour()));
                minutesText.setText(String.format("%1$02d", model.getMinute()));
                secondsText.setText(String.format("%1$02d", model.getSecond()));
            }

            @Override
            public void onFinish() {
                // 倒计时结束，刷新数据
                loadData();
            }
        };
        startTimer.start();
    }

    /**
     * Unlike startCountdown, this length is not reduced by the time elapsed since the response,
     * and nothing is shown while it runs.
     */
    private void startFinishTimer(SaleActivityModel sale) {
        if (sale.getServerTime() == null || sale.getServerTime().trim().length() <= 0) {
            return;
        }
        long millisInFuture = sale.getState() == 0 ? DateUtils.getDiffMillis(sale.getServerTime(), sale.getBeginTime()) : DateUtils.getDiffMillis(sale.getServerTime(), sale.getEndTime());
        endTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // 倒计时结束，刷新数据
                loadData();
            }
        };
        endTimer.start();
    }

    @Override
    protected void initViews() {
        super.initViews();
        personIcon = (ImageView) findViewById(R.id.iv_person);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        conditionText = (TextView) findViewById(R.id.condition);
        hoursText = (TextView) findViewById(R.id.hours);
        minutesText = (TextView) findViewById(R.id.minutes);
        secondsText = (TextView) findViewById(R.id.seconds);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        personIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    protected void loadData() {
        super.loadData();
        AQUtil.RequestModel requestInfo = getRequestParams();
        AQUtil.requestList(aQuery, requestInfo, SaleActivityModel.class, new AQUtil.ListCallback<SaleActivityModel>() {
            @Override
            public void onSuccess(List<SaleActivityModel> data, PagingInfo page) {
                // Recorded on arrival so that startCountdown can subtract the time that passes
                // before a tab is selected.
                startTime = System.currentTimeMillis();
                activities.clear();
                activities.addAll(data);
                // The previous finish timer is cancelled first, so a reload replaces it rather
                // than adding a second one.
                if (endTimer != null) {
                    endTimer.cancel();
                }
                if (!activities.isEmpty()) {
                    startFinishTimer(activities.get(0));
                }
                refreshTabs();
            }

            @Override
            public void onError(int code, String error) {
                Toast.makeText(FlashSaleActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cart:
                // Cart and favourites check for a logged-in user, while the person icon checks for
                // a ticket. Each falls back to the login screen.
                if (AppContext.getInstance().getLoginUser() != null) {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_person:
                if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(this, MineActivity.class));
                } else {
                    // 未登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_collect:
                if (AppContext.getInstance().getLoginUser() != null) {
                    startActivity(new Intent(this, NewCollectActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled here because a running CountDownTimer would otherwise keep ticking and call
        // loadData after the activity is gone.
        if (startTimer != null) startTimer.cancel();
        if (endTimer != null) endTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // The flash-sale list request sends no parameters.
        HashMap<String, Object> params = new HashMap<>();
        AQUtil.RequestModel requestInfo =
                new AQUtil.RequestModel(ApiUrls.FLASH_SALE_LIST, params);
        return requestInfo;
    }

    private void refreshTabs() {
        // A new adapter for each response gives tabs that match the current activities. It is used
        // only to build the tabs from its count and titles.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        timeLayout.setVisibility(View.VISIBLE);
        // The countdown for the old list is stopped before one is started for the first activity
        // of the new list.
        if (startTimer != null) startTimer.cancel();
        if (!activities.isEmpty()) {
            startCountdown(activities.get(0));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SaleActivityModel sale = activities.get(tab.getPosition());
                Bundle bundle = new Bundle();
                bundle.putString("model",
                        JSON.toJSONString(sale));
                // The selected activity is passed to FlashSaleProductFragment as JSON under
                // "model", and the fragment is shown in ll_fragment_container with a fixed tag.
                FragmentUtil.showFragmentByClass(FlashSaleActivity.this, getSupportFragmentManager(),
                        R.id.ll_fragment_container, FlashSaleProductFragment.class, bundle, "flashSaleFragment");
                // State 0 counts to the start; any other state counts to the end.
                if (sale.getState() != 0) {
                    conditionText.setText("结束");
                } else {
                    conditionText.setText("开始");
                }
                if (startTimer != null) startTimer.cancel();
                startCountdown(sale);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Forwarded so that selecting the already-selected tab, as the first tab may be
                // when the tabs are rebuilt, still shows its fragment and countdown.
                onTabSelected(tab);
            }
        });
        // Selecting the first tab programmatically fires the listener, which loads that tab's
        // products and countdown.
        if (activities.size() > 0) {
            tabLayout.getTabAt(0).select();
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public Fragment getItem(int position) {
            // No fragments are supplied here; product fragments are shown through FragmentUtil
            // when a tab is selected.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Builds a two-line tab label with the activity title above its state text.
            return activities.get(position).getTitle() + "\n" + activities.get(position).getStateText();
        }
    }
}
