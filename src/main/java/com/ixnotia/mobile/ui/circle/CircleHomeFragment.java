/*
 * Hosts a two-page pager: a hot-share page created with a "hasChat" flag, and a contacts page that
 * is given this fragment as its host. Swiping is turned off, so pages change only through
 * setCurrentItem calls such as switchPage. Each page change invalidates the options menu, which
 * makes onPrepareOptionsMenu call refreshMenuVisibility to choose between the ring action and the
 * add action. Both action views are looked up in onCreateOptionsMenu and open AddWeiCircleActivity
 * and AddFriendsActivity.
 */
package com.ixnotia.mobile.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.ui.circle.activity.AddFriendsActivity;
import com.ixnotia.mobile.ui.circle.contacts.ContactsFragment;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.shareprefecture.fragment.HotSharePageFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CircleHomeFragment extends BaseAQFragment{
    private ViewPager viewPager;
    /**
     * The adapter reads this same list by reference, and its order fixes the page indices: 0 is
     * the hot-share page and 1 is the contacts page.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private HotSharePageFragment chatFragment;
    private ContactsFragment circleFragment;
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, which the second branch of
     * refreshMenuVisibility checks for.
     */
    public TextView ringView;
    public ImageView addView;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_circle,container,false);
    }

    @Override
    protected void initFindView(View content) {
        super.initFindView(content);
        setHasOptionsMenu(true);
        // The cast on the next line requires the layout's viewpager to be a MyViewPager, and
        // setCanScroll(false) stops users from swiping between the two pages.
        viewPager=(ViewPager)content.findViewById(R.id.viewpager);
        ((MyViewPager)viewPager).setCanScroll(false);
        chatFragment=new HotSharePageFragment();
        circleFragment=new ContactsFragment();
        // Gives the contacts page a reference back to this fragment.
        circleFragment.setCircleHost(this);
        // The hot-share page receives this flag in its arguments, which are set here before the
        // pager adds the fragment.
        Bundle b=new Bundle();
        b.putBoolean("hasChat",true);
        chatFragment.setArguments(b);
        fragments.add(chatFragment);
        fragments.add(circleFragment);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilding the menu calls onPrepareOptionsMenu, so the visible action follows
                // the newly selected page.
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The child fragment manager makes this fragment own the pages, and both entries are added
        // to the list before the adapter starts reading it.
        viewPager.setAdapter(new CirclePagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
    }

    /**
     * Serves pages straight from the given list, so each position is a list index.
     */
    private class CirclePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public CirclePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The lookups below assume that both menu items define action views containing tv_ring and
        // iv_add.
        inflater.inflate(R.menu.menu_circle_page, menu);
        MenuItem ringItem = menu.findItem(R.id.action_ring);
        MenuItem addItem = menu.findItem(R.id.action_add);
        View ringActionView = MenuItemCompat.getActionView(ringItem);
        View addActionView = MenuItemCompat.getActionView(addItem);
        ringView = (TextView) ringActionView.findViewById(R.id.tv_ring);
        addView= (ImageView)addActionView.findViewById(R.id.iv_add);
        ringView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getMainActivity(), AddWeiCircleActivity.class);
                // Started for a result with request code 1.
                startActivityForResult(intent, 1);
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getMainActivity(), AddFriendsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs on every menu rebuild, including the rebuilds requested from onPageSelected.
        refreshMenuVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the ring action on the first page, otherwise depends on the contacts page state.
     */
    public void refreshMenuVisibility(){
        // Example: on page 1 with the contact tab selected, the ring action shows and add is
        // hidden; with another tab selected, add shows and ring is hidden.
        if(viewPager.getCurrentItem() == 0){
            addView.setVisibility(View.GONE);
            ringView.setVisibility(View.VISIBLE);
        } else if(addView != null && ringView != null){
            if(circleFragment.isContactTabSelected()){
                addView.setVisibility(View.GONE);
                ringView.setVisibility(View.VISIBLE);
            }else{
                ringView.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps 0 to the first page and any other value, such as 2 or -1, to the second page.
     */
    public void switchPage(int page){
        if(page==0){
            viewPager.setCurrentItem(0);
        }else{
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Returns null, so this fragment supplies no request parameters.
        return null;
    }

    public MainActivity getMainActivity(){
        // Casts the host activity, which this file uses as the Context for its intents.
        return (MainActivity)getActivity();
    }
}
