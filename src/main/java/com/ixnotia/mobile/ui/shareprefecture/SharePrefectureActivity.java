/*
 * Hosts two tabs of share pages, a sharer's own list and a hot list, in a ViewPager; two listeners
 * keep the pager's page and the radio group's checked button in step. The sharer id comes from the
 * intent and is checked against the logged-in user to decide whether this is the viewer's own
 * shop. Only then is the add menu shown, and a confirmed add refreshes the first tab. Pick mode
 * from the intent is passed to both fragments.
 */
package com.ixnotia.mobile.ui.shareprefecture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.ui.shareprefecture.fragment.HotSharePageFragment;
import com.ixnotia.mobile.ui.shareprefecture.fragment.SharePageListFragment;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享专区
 */
public class SharePrefectureActivity extends BaseAQActivity {
    public static final String EXTRA_SHARE_ONE = "share_one";
    public static final String EXTRA_PICK_MODE = "pick_mode";
    public static final int REQUEST_ADD_PAGE = 1;

    private RadioGroup tabGroup;
    private RadioButton mineRadio;
    private ViewPager viewPager;
    private PageAdapter pagerAdapter;
    private List<BaseListFragment> fragments = new ArrayList<>();
    private SharePageListFragment mineFragment;
    private HotSharePageFragment hotFragment;
    /**
     * Sharer id from the intent, -1 when absent; compared with the logged-in user's id.
     */
    private int shareOne;

    @Override
    protected void initViews() {
        super.initViews();
        // The custom tab bar is inflated into the inherited toolbar.
        toolbar.addView(getLayoutInflater().inflate(R.layout.toolbar_share_prefecture, toolbar, false));

        shareOne = getIntent().getIntExtra(EXTRA_SHARE_ONE, -1);

        mineRadio = (RadioButton) findViewById(R.id.rb_mine);
        tabGroup = (RadioGroup) findViewById(R.id.rg_group);
        // Another shop's share list is labelled as the shop owner's rather than the viewer's.
        if(isOtherShop()){
            mineRadio.setText("店主分享");
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab 0 is the own list and tab 1 the hot list; the order of the fragments list
                // below must match.
                switch (checkedId) {
                    case R.id.rb_mine:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_hot:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Both fragments get the same pick mode; only this one also gets the sharer id, under the
        // key shareOne.
        mineFragment = new SharePageListFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PICK_MODE, getIntent().getBooleanExtra(EXTRA_PICK_MODE, false));
        args.putInt("shareOne",shareOne);
        mineFragment.setArguments(args);
        hotFragment = new HotSharePageFragment();
        Bundle hotArgs = new Bundle();
        hotArgs.putBoolean(EXTRA_PICK_MODE, getIntent().getBooleanExtra(EXTRA_PICK_MODE, false));
        hotFragment.setArguments(hotArgs);
        // Added in the order both listeners index: own list at 0, hot list at 1.
        fragments.add(mineFragment);
        fragments.add(hotFragment);
        pagerAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the radio check to match the page, so the tabs follow the pager as
                // well as drive it.
                switch (position) {
                    case 0:
                        tabGroup.check(R.id.rb_mine);
                        break;
                    case 1:
                        tabGroup.check(R.id.rb_hot);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the viewer's own shop gets the add-page item.
        if (!isOtherShop()) {
            getMenuInflater().inflate(R.menu.menu_share_page, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.action_add_share_page:
                startActivityForResult(new Intent(this, AddSharePrefectureActivity.class), REQUEST_ADD_PAGE);
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed add reloads the own list; a cancelled add or any other request leaves
        // both tabs alone.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_PAGE) {
                mineFragment.onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_shareprefecture, container, false);
    }

    /**
     * Example: a logged-in id of 42 with no extra gives -1 ≠ 42, so this counts as another shop;
     * with no login it is always another shop, and getUserId is not called.
     */
    private boolean isOtherShop() {
        return AppContext.getInstance().getLoginUser() == null || shareOne != AppContext.getInstance().getLoginUser().getUserId();
    }

    private class PageAdapter extends FragmentPagerAdapter {
        private List<BaseListFragment> fragments;

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Uses the given list directly, so its order is the page order.
         */
        public PageAdapter(FragmentManager fm, List<BaseListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
