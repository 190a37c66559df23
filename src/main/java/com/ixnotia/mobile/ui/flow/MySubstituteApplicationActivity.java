/*
 * Hosts the user's substitute applications behind a status filter chosen from a dropdown title in
 * the toolbar. Each status maps to one SubstituteListFragment, created on first use, whose
 * "extra_state" argument selects the list. Fragments are switched with hide/show inside ll_content
 * rather than replaced, so each keeps its state, and currentFragment tracks the visible one. An
 * options menu item opens a second popup whose entry starts the QR authorization screen. Both
 * popups report to the same onItemSelected and are told apart by the tag given when they were
 * built.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.QrAuthorizationActivity;
import com.ixnotia.mobile.ui.flow.fragment.SubstituteListFragment;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.window.TitleSwitchWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的代申请页面
 */
public class MySubstituteApplicationActivity extends BaseActivity implements View.OnClickListener,
        TitleSwitchWindow.TitleSelectListener {

    /**
     * Tags passed to each TitleSwitchWindow and handed back in onItemSelected to tell the title
     * popup from the menu popup.
     */
    private final static String TITLE_WINDOW = "title_window";
    private final static String MENU_WINDOW = "menu_window";

    public static final String ACTION_REFRESH_LIST = "action_refresh_list";

    private TextView dropDownTitle;
    private TitleSwitchWindow titleWindow;
    private TitleSwitchWindow menuWindow;
    /**
     * Starts at 0 for the initial "all" list; onItemSelected ignores a pick of the index already
     * selected.
     */
    private int selectedTitleIndex = 0;
    private List<String> titleItems = new ArrayList<>();
    private List<String> menuItems = new ArrayList<>();

    /**
     * Each status fragment is created at most once and then reused by switchFragment, so switching
     * back keeps the list as it was.
     */
    private SubstituteListFragment allFragment;
    private SubstituteListFragment confirmFragment;
    private SubstituteListFragment enteredFragment;
    private SubstituteListFragment returnedFragment;
    private SubstituteListFragment unpaidFragment;
    private SubstituteListFragment pendingFragment;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_my_substitute_application);
    }

    @Override
    protected void initViews() {
        super.initViews();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (allFragment == null) {
            allFragment = new SubstituteListFragment();
            Bundle args = new Bundle();
            // State -1 is the value used for the unfiltered "all" list; the other statuses use 0
            // to 4 in onItemSelected.
            args.putInt("extra_state", -1);
            allFragment.setArguments(args);
        }
        // currentFragment must point at the fragment just added so that the first switchFragment
        // hides it.
        currentFragment = allFragment;
        transaction.add(R.id.ll_content, allFragment);
        transaction.commit();
        // The title becomes a clickable TextView with a down arrow inside the toolbar. Without a
        // toolbar, dropDownTitle stays null and the title list cannot be opened.
        if (toolbar != null) {//添加下拉框
            setTitle("");
            dropDownTitle = new TextView(this);
            Drawable down = getResources().getDrawable(R.drawable.ic_title_arrow_down);
            // setCompoundDrawables draws nothing for a drawable without bounds (unlike the
            // WithIntrinsicBounds variant), so the arrow's bounds are set from its minimum size
            // first.
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            dropDownTitle.setCompoundDrawables(null, null, down, null);
            toolbar.addView(dropDownTitle);
            dropDownTitle.setText("我的代申请-全部");
            dropDownTitle.setTextColor(Color.WHITE);
            dropDownTitle.setTextSize(18);
            dropDownTitle.setOnClickListener(this);
        }
    }

    @Override
    protected void initData3() {
        super.initData3();
        // Entries are copied in array order, so a popup position indexes titleItems directly;
        // onItemSelected matches on the entry text, so its branches depend on these exact strings.
        String[] states = getResources().getStringArray(R.array.spinner_my_substitute_application);
        for (int i = 0; i < states.length; i++) {
            titleItems.add(states[i]);
        }
        String[] menu = getResources().getStringArray(R.array.spinner_my_substitute_application_menu);
        for (int i = 0; i < menu.length; i++) {
            menuItems.add(menu[i]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater()
                .inflate(R.menu.my_substitute, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_my_substitute) {
            // Built on the first menu click, after initData3 has filled menuItems; later clicks
            // toggle the same window.
            if (menuWindow == null) {
                menuWindow = new TitleSwitchWindow(this,
                        menuItems, 7, MENU_WINDOW);
                menuWindow.setItemSelectListener(this);
            }
            if (menuWindow.isShowing()) {
                menuWindow.dismiss();
            } else {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = menuWindow.getWidth();
                // The x offset is the screen width minus the popup width minus 8dp, measured from
                // the toolbar's left edge. For example, 1080 - 400 - 24 (8dp at 3x) = 656, which
                // leaves the popup's right edge 24px from the screen edge.
                menuWindow.showAsDropDown(toolbar, metrics.widthPixels - width -
                        DensityUtils.dpToPx(this, 8), 0);
            }
        }
        // Returns true for every item, so any item other than action_my_substitute is consumed
        // without doing anything.
        return true;
    }

    @Override
    public void onClick(View v) {
        // dropDownTitle exists only when a toolbar was found in initViews, so without a toolbar
        // this branch is never reached.
        if (v == dropDownTitle) {//点击标题视图
            if (titleWindow == null) {
                titleWindow = new TitleSwitchWindow(this,
                        titleItems, 7, TITLE_WINDOW);
                titleWindow.setItemSelectListener(this);
            }
            if (titleWindow.isShowing()) {
                titleWindow.dismiss();
            } else {
                // Moves the popup down by half the toolbar height less 8dp, converted by
                // DensityUtils, from the bottom of the title view.
                titleWindow.showAsDropDown(dropDownTitle, 0, toolbar.getHeight() / 2 -
                        DensityUtils.dpToPixelSize(this, 8));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id, String popuWindowTag) {
        String[] titleIndex = getResources()
                .getStringArray(R.array.spinner_my_substitute_application);
        if (popuWindowTag.equals(TITLE_WINDOW)) {//标题选择弹出窗口
            // Choosing the position that is already active changes nothing, neither the title nor
            // the fragment.
            if (selectedTitleIndex != position) {
                selectedTitleIndex = position;
                dropDownTitle.setText("我的代申请-" + titleItems.get(position));
                // Status text maps to a state code: 全部 -1, 未填写 0, 待供应商确认 1, 打回 2, 待付款 3, 已进驻 4. A
                // title outside this chain still updates the title text and selectedTitleIndex but
                // keeps the current fragment.
                if (titleItems.get(position).equals("全部")) {
                    if (allFragment == null) {
                        allFragment = new SubstituteListFragment();
                        Bundle args = new Bundle();
                        args.putInt("extra_state", -1);
                        allFragment.setArguments(args);
                    }
                    switchFragment(currentFragment, allFragment);
                } else if (titleItems.get(position).equals("未填写")) {
                    if (pendingFragment == null) {
                        pendingFragment = new SubstituteListFragment();
                        Bundle args = new Bundle();
                        args.putInt("extra_state", 0);
                        pendingFragment.setArguments(args);
                    }
                    switchFragment(currentFragment, pendingFragment);
                } else if (titleItems.get(position).equals("待供应商确认")) {
                    if (confirmFragment == null) {
                        confirmFragment = new SubstituteListFragment();
                        Bundle args = new Bundle();
                        args.putInt("extra_state", 1);
                        confirmFragment.setArguments(args);
                    }
                    switchFragment(currentFragment, confirmFragment);
                } else if (titleItems.get(position).equals("已进驻")) {
                    if (enteredFragment == null) {
                        enteredFragment = new SubstituteListFragment();
                        Bundle args = new Bundle();
                        args.putInt("extra_state", 4);
                        enteredFragment.setArguments(args);
                    }
                    switchFragment(currentFragment, enteredFragment);
                } else if (titleItems.get(position).equals("打回")) {
                    if (returnedFragment == null) {
                        returnedFragment = new SubstituteListFragment();
                        Bundle args = new Bundle();
                        args.putInt("extra_state", 2);
                        returnedFragment.setArguments(args);
                    }
                    switchFragment(currentFragment, returnedFragment);
                } else if (titleItems.get(position).equals("待付款")) {
                    if (unpaidFragment == null) {
                        unpaidFragment = new SubstituteListFragment();
                        Bundle args = new Bundle();
                        args.putInt("extra_state", 3);
                        unpaidFragment.setArguments(args);
                    }
                    switchFragment(currentFragment, unpaidFragment);
                }
            }
        } else if (popuWindowTag.equals(MENU_WINDOW)) {//右上角菜单弹出窗口
            // Only this exact entry does anything; any other menu entry is ignored here.
            if (menuItems.get(position).equals("我要代别人申请")) {
                startActivity(new Intent(this, QrAuthorizationActivity.class));
            }
        }
    }

    /**
     * Callers pass currentFragment as from. currentFragment is updated before the transaction, and
     * a target that is already visible is skipped so it is not hidden. Fragments are hidden but
     * never removed, so every one visited stays in the manager.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adding a fragment that is already added throws IllegalStateException, so the first
            // visit adds it and later visits only show it.
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(from).add(R.id.ll_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }
}
