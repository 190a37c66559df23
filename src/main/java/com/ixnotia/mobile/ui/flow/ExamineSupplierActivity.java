/*
 * Lists suppliers for review, filtered by a status chosen from a drop-down that opens when the
 * title is tapped. Each status label from R.array.spinner_examine_supplier maps to its own
 * ExamineSupplierFragment. That fragment is created on the first choice with a matching "flag"
 * argument and kept afterwards. switchFragment hides the shown fragment and adds or shows the
 * next, so each list keeps its state. currentFragment names the visible fragment, and a
 * push-message broadcast of type 40 reloads that fragment from its first page.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.flow.fragment.ExamineSupplierFragment;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.window.TitleSwitchWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核供应商列表
 */
public class ExamineSupplierActivity extends BaseActivity implements View.OnClickListener, TitleSwitchWindow.TitleSelectListener {
    public static final String ACTION_REFRESH_LIST = "action_refresh_list";
    private ExamineSupplierFragment allFragment;
    private ExamineSupplierFragment pendingFragment;
    private ExamineSupplierFragment passedFragment;
    private ExamineSupplierFragment failedFragment;
    private ExamineSupplierFragment enteredFragment;
    private ExamineSupplierFragment grabFailedFragment;
    private ExamineSupplierFragment grabSuccessFragment;
    private FragmentManager fragmentManager;
    /**
     * Tracks the visible list; onBroadcastReceived casts it, which holds because every
     * switchFragment call here passes an ExamineSupplierFragment.
     */
    private Fragment currentFragment;
    private TitleSwitchWindow statusMenu;
    /**
     * Starts at 0 because allFragment is shown first; a choice equal to selectedIndex is ignored.
     */
    private int selectedIndex = 0;
    /**
     * Filled from the string resource in initData; onItemSelected matches its entries by text, so
     * the labels compared there and those in the resource must agree.
     */
    private List<String> statusItems = new ArrayList<String>();// 筛选状态列表

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_examine_supplier, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Fields are null on a fresh activity; the check keeps an instance that already exists.
        if(allFragment == null){
            allFragment = new ExamineSupplierFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", ExamineSupplierFragment.FLAG_DEFAULT);
            allFragment.setArguments(bundle);
        }
        // Set before the commit so switchFragment can hide this fragment on the first status
        // change.
        currentFragment = allFragment;
        transaction.add(R.id.ll_content, allFragment);
        transaction.commit();

        // Title text, arrow icon, click handler and the push-message registration all depend on
        // titleView; without it no status menu opens and no reload broadcast is received.
        if (titleView != null) {
            setTitle("");
            Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_title_arrow_down);
            // setCompoundDrawables draws nothing for a drawable without bounds, so its minimum
            // size is set first.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, rightDrawable, null);
            titleView.setText("审核供应商-全部");
            titleView.setTextColor(getResources().getColor(R.color.white));
            titleView.setTextSize(18);
            titleView.setOnClickListener(this);
            // Registered here so onBroadcastReceived hears push messages.
            registerAction("com.ixnotia.mobile.action.PUSH_MESSAGE");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        String[] statusArray = getResources().getStringArray(R.array.spinner_examine_supplier);
        // Appended in array order, so list positions equal array indexes, which is what
        // onItemSelected's position refers to.
        for (int i = 0; i < statusArray.length; i++) {
            statusItems.add(statusArray[i]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == titleView) {
            // Created on the first tap and reused; a tap while it is open closes it.
            if (statusMenu == null) {
                statusMenu = new TitleSwitchWindow(ExamineSupplierActivity.this, statusItems, 7, "");
                statusMenu.setItemSelectListener(this);
            }
            if (statusMenu.isShowing()) {
                statusMenu.dismiss();
            } else {
                // The y offset drops the popup by half the toolbar height less 8 dp: with a 168 px
                // toolbar and 8 dp at 24 px it sits 84 - 24 = 60 px below the title.
                statusMenu.showAsDropDown(titleView, 0, toolbar.getHeight()/2- DensityUtils.dpToPixelSize(ExamineSupplierActivity.this,8.0F));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id, String category) {
        // Re-picking the current position is ignored, so no transaction is made for it.
        if (selectedIndex != position) {
            selectedIndex = position;
            // The title and selectedIndex change even when the label matches none of the branches
            // below, in which case the visible list stays.
            titleView.setText("审核供应商-" + statusItems.get(position));
            // Each branch creates its fragment once with the matching ExamineSupplierFragment
            // constant as "flag", then switches to it.
            if (statusItems.get(position).equals("全部")) {
                if(allFragment == null){
                    allFragment = new ExamineSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", ExamineSupplierFragment.FLAG_DEFAULT);
                    allFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, allFragment);
            } else if (statusItems.get(position).equals("未审核")) {
                if(pendingFragment == null){
                    pendingFragment = new ExamineSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", ExamineSupplierFragment.STATE_UNREVIEWED);
                    pendingFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, pendingFragment);
            } else if (statusItems.get(position).equals("已通过")) {
                if(passedFragment == null){
                    passedFragment = new ExamineSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", ExamineSupplierFragment.STATE_PASSED);
                    passedFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, passedFragment);
            } else if (statusItems.get(position).equals("未通过")) {
                if(failedFragment == null){
                    failedFragment = new ExamineSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", ExamineSupplierFragment.STATE_REJECTED);
                    failedFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, failedFragment);
            } else if (statusItems.get(position).equals("已进驻")) {
                if(enteredFragment == null){
                    enteredFragment = new ExamineSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", ExamineSupplierFragment.STATE_ENTERED);
                    enteredFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, enteredFragment);
            } else if (statusItems.get(position).equals("抢单失败")) {
                if(grabFailedFragment == null){
                    grabFailedFragment = new ExamineSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", ExamineSupplierFragment.STATE_GRAB_FAILED);
                    grabFailedFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, grabFailedFragment);
            } else if (statusItems.get(position).equals("抢单成功")) {
                if(grabSuccessFragment == null){
                    grabSuccessFragment = new ExamineSupplierFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", ExamineSupplierFragment.STATE_GRAB_SUCCESS);
                    grabSuccessFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, grabSuccessFragment);
            }
        }
    }

    /**
     * 切换fragment
     */
    public void switchFragment(Fragment from, Fragment to) {
        // Switching to the fragment already shown makes no transaction.
        if (currentFragment != to) {
            // Updated before the commit, so the reference already points at the new list.
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The first visit adds the fragment to ll_content; later visits only show it, so its
            // loaded list is kept while hidden.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.ll_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // "type" defaults to 0 when absent, which triggers nothing; only 40 reloads the visible
        // list.
        int messageType = intent.getIntExtra("type", 0);
        if (messageType == 40) {
            ((ExamineSupplierFragment)currentFragment).reloadFromFirstPage();
        }
    }
}
