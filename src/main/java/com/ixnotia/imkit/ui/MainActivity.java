/*
 * Main screen with three tabs (conversations, contacts, more) managed by TabManager on the
 * activity's TabHost. The selected tab survives recreation through TAB_KEY in the saved state, and
 * a launching or new intent carrying TAB_KEY with one of the tag constants selects that tab. Back
 * must be pressed twice within two seconds to exit.
 */
package com.ixnotia.imkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.fragment.ContactListFragment;
import com.ixnotia.imkit.fragment.ConversationListFragment;
import com.ixnotia.imkit.fragment.MoreFragment;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.ui.mainpage.tab.TabManager;

public class MainActivity extends BaseActivity {
    public static final String TAB_KEY = "key_tab";
    public static final String SESSION_LIST_TAG = "session_list";
    public static final String CONTACT_LIST_TAG = "contact_list";
    public static final String MORE_TAG = "more";

    private TabHost tabHost;
    private TabManager tabManager;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tabHost is assigned only in initViews, so this relies on super.onCreate having run it.
        // The intent's tab is applied after the saved one, so an explicit request wins.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_KEY));
        }

        if (getIntent().hasExtra(TAB_KEY)) {
            tabHost.setCurrentTabByTag(getIntent().getStringExtra(TAB_KEY));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets an already running instance switch tabs when it is relaunched with TAB_KEY.
        if (intent.hasExtra(TAB_KEY)) {
            tabHost.setCurrentTabByTag(intent.getStringExtra(TAB_KEY));
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(TAB_KEY, tabHost.getCurrentTabTag());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabManager = new TabManager(this, getSupportFragmentManager(),
                tabHost, android.R.id.tabcontent);
        tabManager.addTab(tabHost.newTabSpec(SESSION_LIST_TAG).setIndicator("消息"),
                ConversationListFragment.class, null);
        tabManager.addTab(tabHost.newTabSpec(CONTACT_LIST_TAG).setIndicator("通讯录"),
                ContactListFragment.class, null);
        tabManager.addTab(tabHost.newTabSpec(MORE_TAG).setIndicator("更多"),MoreFragment.class, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: with the last press at 0, a press at 10000 ms gives 10000 > 2000, so a
            // toast shows and 10000 is stored; a press at 11500 then gives 1500, so the activity
            // finishes. A gap of exactly 2000 ms also finishes.
            if ((currentTime - lastBackPressTime) > (2 * 1000)) {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            } else {
                this.finish();
            }
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
           // The menu key is consumed and does nothing.
           ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
