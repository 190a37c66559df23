/*
 * Hosts two swipeable pages, the user's own collection and the hot share pages, under a two-button
 * tab bar placed in the toolbar. Tapping a tab moves the pager and swiping the pager checks the
 * matching tab, so the two stay matched on the same index: 0 for mine, 1 for hot.
 */
package com.ixnotia.mobile.ui.collect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.fragment.CollectFragment;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.List;

public class NewCollectActivity extends BaseAQActivity
{

    private RadioGroup tabGroup;

    private ViewPager viewPager;

    private CollectPagerAdapter pagerAdapter;

    private CollectFragment mineFragment;

    private CollectHotFragment hotFragment;

    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    @Override
    protected void initViews()
    {
        super.initViews();
        toolbar.addView(getLayoutInflater().inflate(R.layout.toolbar_new_collect,
                                                    toolbar, false));
        tabGroup = (RadioGroup) findViewById(R.id.rg_group);
        // Tab ids map to page indexes; any other id is ignored.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.rb_mine:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_hot:
                        viewPager.setCurrentItem(1);
                        break;
                }

            }
        });

        // Pages are added in the same order the tab switch uses.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mineFragment = new CollectFragment();
        hotFragment = new CollectHotFragment();
        fragments.add(mineFragment);
        fragments.add(hotFragment);

        pagerAdapter = new CollectPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // Set before the page listener is attached, so this first selection does not call back
        // into the tab group.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Mirrors swipes back onto the radio buttons, keeping them matched with the pager.
                switch (position)
                {
                    case 0:
                        tabGroup.check(R.id.rb_mine);
                        break;
                    case 1:
                        tabGroup.check(R.id.rb_hot);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state){}
        });



    }

    @Override
    protected AQUtil.RequestModel getRequestParams()
    {
        // This activity supplies no request model.
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent)
    {
        return inflater.inflate(R.layout.activity_shareprefecture, parent, false);
    }

    /**
     * Shares the activity's fragment list, so page order and count come straight from it.
     */
    private class CollectPagerAdapter extends FragmentPagerAdapter
    {
        private List<BaseFragment> fragments;
        public CollectPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }
    }
}
