/*
 * Hosts a TabHost with five child fragments: a recent chat list, three ContactListFragment tabs
 * that differ only in their scope argument, and a new friends list. initFindView wires everything
 * in order: tabHost.setup() runs before the TabManager is built and before any tab is added, then
 * initTabs adds the tabs and the first tab, recent chat, is selected. Each tab change may
 * reconnect the IM service and then invalidates the options menu. The search bar opens
 * SearchFriendsActivity through the parent CircleHomeFragment passed to setCircleHost.
 */
package com.ixnotia.mobile.ui.circle.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnotia.im.fragment.RecentChatFragment;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.mainpage.tab.TabManager;
import com.ixnotia.mobile.ui.circle.CircleHomeFragment;
import com.ixnotia.mobile.ui.circle.activity.SearchFriendsActivity;
import com.ixnotia.mobile.utils.ImManager;

public class ContactsFragment extends BaseFragment implements View.OnClickListener {

    private TabHost tabHost;
    private TabManager tabAdapter;
    private LinearLayout searchLayout;
    private static final String TAB_RECENT_CHAT = "recent_chat";
    private static final String TAB_CONTACT_LIST_1 = "contact_list_1";
    private static final String TAB_CONTACT_LIST_2 = "contact_list_2";
    private static final String TAB_CONTACT_LIST_4 = "contact_list_4";
    private static final String TAB_NEW_FRIEND = "new_friend";

    /**
     * Set from outside through setCircleHost; onClick reads it, so it must be set before the
     * search bar can be tapped.
     */
    private CircleHomeFragment circleHost;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    protected void initFindView(View findView) {
        super.initFindView(findView);

        searchLayout = (LinearLayout) findView.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        tabHost = (TabHost) findView.findViewById(android.R.id.tabhost);
        // A TabHost outside a TabActivity needs setup() before any tab is added.
        tabHost.setup();
        tabAdapter = new TabManager(getActivity(), getChildFragmentManager(), tabHost, android.R.id.tabcontent) {
            @Override
            public void onTabChanged(String tabId) {
                super.onTabChanged(tabId);
                // For every tab other than recent chat, only the menu invalidation below runs.
                if (!TAB_NEW_FRIEND.equals(tabId)) {
                    if(TAB_RECENT_CHAT.equals(tabId)){
                        // The null check below covers the case where no fragment is found for the
                        // tag.
                        RecentChatFragment recentFragment = (RecentChatFragment) tabAdapter.getFragment(TAB_RECENT_CHAT);
                        // Reconnect the IM service when the recent chat tab is shown
                        if (recentFragment != null && !recentFragment.isDoNotDisturb()) {
                            ImManager.getInstance().connect(ContactsFragment.this.getActivity());
                        }
                    }
                }
                // Runs on every tab change, so the activity re-queries its options menu for the
                // newly selected tab.
                ActivityCompat.invalidateOptionsMenu(ContactsFragment.this.getActivity());
            }
        };
        initTabs();
        // Index 0 is the first tab added in initTabs, the recent chat tab.
        tabHost.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                Intent intent = new Intent(circleHost.getMainActivity(), SearchFriendsActivity.class);
                // The type value 7 is passed as an extra for SearchFriendsActivity to read.
                intent.putExtra("type", 7);
                startActivity(intent);
                break;
        }
    }

    public void setCircleHost(CircleHomeFragment circleHost) {
        this.circleHost = circleHost;
    }

    /**
     * The order of these calls fixes the tab indices. Each contact tab gets its own Bundle, so the
     * three scope values stay distinct.
     */
    private void initTabs() {
        addTab(TAB_RECENT_CHAT, "最近聊天", RecentChatFragment.class, new Bundle());
        Bundle args = new Bundle();
        args.putInt(ContactListFragment.SCOPE_KEY, ContactListFragment.SCOPE_DISTRIBUTORS);
        addTab(TAB_CONTACT_LIST_1, getString(R.string.contact_distributors), ContactListFragment.class, args);
        Bundle args2 = new Bundle();
        args2.putInt(ContactListFragment.SCOPE_KEY, 2);
        addTab(TAB_CONTACT_LIST_2, getString(R.string.contact_fans), ContactListFragment.class, args2);
        Bundle args4 = new Bundle();
        args4.putInt(ContactListFragment.SCOPE_KEY, 4);
        addTab(TAB_CONTACT_LIST_4, getString(R.string.contact_friend), ContactListFragment.class, args4);
        addTab(TAB_NEW_FRIEND, "新朋友", NewFriendsFragment.class, new Bundle());
    }

    private View createTabIndicator(String label) {
        // Inflated without a parent, so the indicator's layout params come from the tab widget it
        // is added to.
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_indicator_contact, null);
        TextView title = (TextView) tabIndicator.findViewById(R.id.tv_tab);
        title.setText(label);
        return tabIndicator;
    }

    private void addTab(String tag, String label, Class<? extends Fragment> clazz, Bundle args) {
        // The tag names the tab for getFragment, getCurrentTabTag and onTabChanged.
        tabAdapter.addTab(tabHost.newTabSpec(tag).setIndicator(createTabIndicator(label)), clazz, args);
    }

    /**
     * True for every tab except new friend, including recent chat; false before initFindView has
     * found the TabHost.
     */
    public boolean isContactTabSelected() {
        return tabHost != null && !TAB_NEW_FRIEND.equals(tabHost.getCurrentTabTag());
    }
}
