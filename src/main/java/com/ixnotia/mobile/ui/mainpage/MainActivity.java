/*
 * Runs the app's main screen: a TabHost whose five tabs (home, shopping, follow, circle, mine) are
 * added by initTabs through a TabManager. The TabManager's onTabChanged override keeps logged-out
 * users off the follow and circle tabs, changes the toolbar for each tab, records lastTabIndex and
 * refreshes the message badge. Broadcasts drive most later work. Login rebuilds every tab with
 * fragments picked by login state, logout finishes the activity, and push or clear actions flip
 * the HAS_NEW_MESSAGE_KEY attribute that refreshMessageBadge reads. A paid order reloads the shop
 * and opens the order page. Launch extras for a first launch or a push message are acted on only
 * when the activity was not recreated from saved state.
 */
package com.ixnotia.mobile.ui.mainpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.ui.mainpage.tab.TabManager;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.fragment.NewProductFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.net.TypedCallback;
import com.ixnotia.mobile.service.InitConfigIntentService;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import com.ixnotia.mobile.ui.RegisterSucceedActivity;
import com.ixnotia.mobile.ui.circle.CircleHomeFragment;
import com.ixnotia.mobile.ui.circle.EmptyCircleFragment;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.ui.mainpage.fragment.GuestMineFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.HomeFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.MineFragment;
import com.ixnotia.mobile.ui.mainpage.loader.HomeDataLoader;
import com.ixnotia.mobile.ui.shopping.ShoppingHomeFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.utils.PushHelper;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

public class MainActivity extends BaseAQActivity {

    /**
     * Targets whatever activityClass holds, and onCreate overwrites that with the runtime class,
     * so once a subclass instance has been created this builds intents for that subclass.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, activityClass);
    }

    public static Class<? extends MainActivity> activityClass = MainActivity.class;
    public static final String TAB_HOME_TAG = "tab_home";

    public static final String TAB_MARKET_TAG = "tab_market";
    public static final String TAB_FOUND_TAG = "tab_found";

    public static final String TAB_AGENT_TAG = "tab_agent";

    public static final String TAB_SHOPPING_TAG = "tab_shopping";

    public static final String TAB_FOLLOW_TAG = "tab_follow";

    public static final String TAB_CIRCLE_TAG = "tab_circle";

    public static final String TAB_MINE_TAG = "tab_mine";

    public static int defaultTabIndex = 0;

    public static int tabCount = 0;


    public static final String ACTION_SCAN_QRCODE = "com.ixnotia.mobile.action.SCAN_QRCODE";
    public static final String ACTION_PARSE_QRCODE = "com.ixnotia.mobile.action.PARSE_QRCODE";
    public static final String ACTION_PARSE_FINISHED = "com.ixnotia.mobile.action.PARSE_FINISHED";
    public static final String ACTION_CLOSE_SCAN = "com.ixnotia.mobile.action.CLOSE_SCAN";
    public static final String ACTION_CHANGE_TAB = "com.ixnotia.mobile.action.CHANGE_TAB";

    /**
     * Receiving this action selects tab index 2, which initTabs fills with the follow tab.
     */
    public static final String SELECT_FOUND_ACTION = "select_found";
    public static final String EXTRA_BARCODE = "barcode";
    public static final String EXTRA_RESULT_CODE = "result_code";

    public static final String EXTRA_IS_FROM_PUSH = "is_from_push_msg";

    public static final String MINE_URL_KEY="mine_url";
    public static final String MINE_MYTEAM_URL_KEY="mine_myteam_url";
    public static final String MINE_SHARE_URL_KEY="mine_share_url";
    public static final String MINE_MARKET_URL_KEY="mine_market_url";
    public static final String EXTRA_IS_FIRST = "is_first";

    // set when the app is entered for the first time after registration
    private boolean isFirstLaunch = false;

    // true when this instance was created from a saved state, so launch extras were already handled
    private boolean isRecreated = false;

    /**
     * Read from the launch intent and passed on to RegisterSucceedActivity on a first launch.
     */
    public static final String USER_ID_KEY = "userid";

    public static final String VERSION_KEY_MAIN = "version_key_main";

    public static final String VERSION_KEY_MAIN_NUM = "version_key_main_num";

    public static final String IS_LOGIN_KEY = "IS_LOGIN";

    public static final String ACTION_DOWNLOAD_LOGO = "com.ixnotia.mobile.action.DOWNLOAD_LOGO";
    public static final String ACTION_START_LOGIN = "com.ixnotia.mobile.action.START_LOGIN";

    /**
     * Boolean AppContext attribute; refreshMessageBadge treats a missing value the same as false.
     */
    public static final String HAS_NEW_MESSAGE_KEY = "has_newmessage";

    public static final String ORDER_PAY_SUCCEED_ACTION = "order_pay_succeed";

    protected TabHost tabHost;

    protected TabManager tabManager;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Index of the last tab that was accepted. A refused login-only tab switches back to it, and a
     * login rebuild reopens it.
     */
    private int lastTabIndex = 0;
    /**
     * Set by the order-payment callback when the user's identity type changed, and consumed once
     * in onResume.
     */
    private boolean needRefreshMine = false;

    protected LayoutInflater layoutInflater;

    protected RadioGroup titleGroup;
    private Intent pendingIntent = null;

    protected WeiShop weiShop;

    public MainActivity instance;

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Computed before anything else so that the launch-extra checks in initViews can skip a
        // first-launch or push intent that was already handled before the activity was recreated.
        isRecreated = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        // Keeps buildIntent pointing at the class actually running.
        activityClass = this.getClass();
        instance = this;
        // Login and Logout are handled in onBroadcastReceived: logout finishes the activity, and
        // login rebuilds the tabs.
        registerAction("com.ixnotia.mobile.action.Login");
        registerAction("com.ixnotia.mobile.action.Logout");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        layoutInflater = inflater;
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.widget_toolbar_home, container, false);
    }

    public void goSecondTab(View view) {
        // Index 1 is the shopping tab in initTabs order.
        tabHost.setCurrentTab(1);
    }

    @Override
    protected void initViews() {
        super.initViews();

        weiShop = AppContext.getInstance().getLoginUser();
        // The toolbar's own navigation icon is cleared, and the ll_navigation view below becomes
        // the entry to the message center.
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageCenter();
            }
        });

        navigationView = findViewById(R.id.ll_navigation);
        tabLeftIcon = (ImageView) findViewById(R.id.iv_tab_left);
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageCenter();
            }
        });
        messageDot = findViewById(R.id.iv_message_dot);

        searchView = findViewById(R.id.ff_search_view);
        searchHint = (TextView) findViewById(R.id.tv_search_hint);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NewSearchActivity.class);
                // Searches started from either the shopping tab or the follow tab are tagged with
                // the same "shopping" origin.
                if (tabHost.getCurrentTabTag().equals(TAB_SHOPPING_TAG)) {
                    intent.putExtra("extra_from", "shopping");
                } else if (tabHost.getCurrentTabTag().equals(TAB_FOLLOW_TAG)) {
                    intent.putExtra("extra_from", "shopping");
                }
                startActivity(intent);
            }
        });
        // On the first initViews, tabHost is still null at this point, so this call only hides
        // navigationView. Later calls, such as the one at the end of onTabChanged, show it again
        // for tabs 0 to 2.
        refreshMessageBadge();
        titleGroup = (RadioGroup) toolbar.findViewById(R.id.title_group);
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CircleHomeFragment circleFragment= (CircleHomeFragment) tabManager.getFragment(TAB_CIRCLE_TAG);

                // The two radio buttons switch the circle fragment between page 0 (circle) and
                // page 1 (contacts).
                switch (checkedId) {
                    case R.id.rb_circle:
                        circleFragment.switchPage(0);
                        break;
                    case R.id.rb_contacts:
                        circleFragment.switchPage(1);
                        break;
                    default:
                        break;
                }
            }
        });

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost not hosted by a TabActivity needs setup() before any tab can be added.
        tabHost.setup();

        initTabs();

        tabHost.setCurrentTab(0);

        // Only the original launch intent can set this, so a recreated activity does not show the
        // registration screen a second time.
        isFirstLaunch = !isRecreated && getIntent().getBooleanExtra(EXTRA_IS_FIRST, false);
        Boolean checkVersion = (Boolean) AppContext.getInstance().getAttribute("check_version");
        // The check_version attribute in AppContext limits runStartupTask to the first
        // MainActivity that finds the flag unset.
        if (checkVersion == null || !checkVersion) {
            AppContext.getInstance().runStartupTask();
            AppContext.getInstance().setAttribute("check_version", true);
        }
        registerAction(SELECT_FOUND_ACTION);
        registerAction("com.ixnotia.mobile.action.REFRESH_LOGO");
        registerAction(ACTION_DOWNLOAD_LOGO);
        registerAction("com.ixnotia.mobile.action.PUSH_MESSAGE");
        registerAction("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER");
        registerAction(ORDER_PAY_SUCCEED_ACTION);
        // For a launch from a push message, the message is broadcast again so the badge updates,
        // and then the screen PushHelper maps to its type is opened.
        if (!isRecreated && getIntent().getBooleanExtra(MainActivity.EXTRA_IS_FROM_PUSH, false)) {
            int type = getIntent().getIntExtra("type", 0);
            Intent sendIntent = new Intent();
            sendIntent.setAction("com.ixnotia.mobile.action.PUSH_MESSAGE");
            sendIntent.putExtra("type", type);
            sendIntent.putExtra("model", getIntent().getStringExtra("model"));
            sendBroadcast(sendIntent);
            startActivity(PushHelper.buildIntentForType(this, type));
        }
    }

    @Override
    protected void initData3() {
        super.initData3();
        // The config service runs only when a non-empty ticket exists.
        if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            startInitConfigService(InitConfigIntentService.defaultInfoId);
        }
    }

    @Override
    protected void onResume() {
        if (isFirstLaunch) {
            // Cleared before the activity starts so that returning to this screen does not open
            // RegisterSucceedActivity again.
            isFirstLaunch = false;
            Intent intent = new Intent(this, RegisterSucceedActivity.class);
            intent.putExtra(USER_ID_KEY, getIntent().getStringExtra(USER_ID_KEY));
            startActivity(intent);
        }
        if (needRefreshMine) {
            Fragment fragment = tabManager.getFragment(TAB_MINE_TAG);
            // The mine tab holds a GuestMineFragment when no user is logged in, so the refresh
            // runs only for a MineFragment.
            if (fragment instanceof MineFragment) {
                ((MineFragment) fragment).onRefresh();
            }
            needRefreshMine = false;
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        pendingIntent = intent;
        if (pendingIntent != null) {
            try {
                // Selects the tab index carried in the "tab" extra, or tab 0 when the extra is
                // absent.
                tabHost.setCurrentTab(pendingIntent.getIntExtra("tab", 0));
            } catch (Exception ex) {
                // an invalid tab index leaves the current tab selected
            }
            pendingIntent = null;
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        if ("com.ixnotia.mobile.action.Logout".equals(intent.getAction())) {
            finish();
        }

        if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())) {
            // Tabs are torn down and rebuilt because initTabs picks the follow, circle and mine
            // fragments by login state.
            tabHost.clearAllTabs();
            tabManager = null;

            weiShop = AppContext.getInstance().getLoginUser();
            startInitConfigService(InitConfigIntentService.defaultInfoId);

            int position = lastTabIndex;
            initTabs();
            // TabHost ignores setCurrentTab for the index that is already current, so each branch
            // first moves to a different tab to force a real change and a run of onTabChanged. For
            // example, position 1 goes 2 then 1, position 0 goes 1 then 0, and position 3 goes 1
            // then 3.
            if (position > 0) {
                if (position==1){
                    tabHost.setCurrentTab(2);
                    tabHost.setCurrentTab(position);
                }else {
                    tabHost.setCurrentTab(1);
                    tabHost.setCurrentTab(position);
                }
            } else {
                tabHost.setCurrentTab(1);
                tabHost.setCurrentTab(position);
            }

        }

        // From here only one action is handled per broadcast.
        if (ACTION_DOWNLOAD_LOGO.equals(intent.getAction())) {
            loadUserAvatar();
        } else if (SELECT_FOUND_ACTION.equals(intent.getAction())) {
            tabHost.setCurrentTab(2);
        } else if ("com.ixnotia.mobile.action.REFRESH_LOGO".equals(intent.getAction())) {
            refreshMessageBadge();
        } else if (intent.getAction().equals("com.ixnotia.mobile.action.PUSH_MESSAGE")) {
            // The flag is set before the badge is refreshed, because refreshMessageBadge reads it.
            AppContext.getInstance().setAttribute(HAS_NEW_MESSAGE_KEY, true);
            refreshMessageBadge();
        } else if (intent.getAction().equals("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER")) {
            AppContext.getInstance().setAttribute(HAS_NEW_MESSAGE_KEY, false);
            refreshMessageBadge();
        } else if (intent.getAction().equals(ORDER_PAY_SUCCEED_ACTION)) {
            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("tiket", AppContext.getInstance().getTicket());
            // The shop reload runs asynchronously, and the order page below opens without waiting
            // for it.
            new HomeDataLoader(this).loadWeiShop(maps, new TypedCallback<WeiShop>() {
                @Override
                public void onResult(CallResponse response, WeiShop weiShop) {
                    if (weiShop != null) {
                        // A change in identity type marks the mine tab for a refresh on the next
                        // onResume, and the stored user is then updated to the new type.
                        needRefreshMine = AppContext.getInstance().getLoginUser().getIdentityType() != weiShop.getIdentityType();
                        AppContext.getInstance().getLoginUser().setIdentityType(weiShop.getIdentityType());
                    }
                }
            });
            String url = UrlConfig.getUrl(this, "OKWWAPURL_ORDER_DETAIL");
            // The order page URL comes from the OKWWAPURL_ORDER_DETAIL template, with its
            // {orderno} placeholder filled from the broadcast's orderId extra.
            url = url.replaceAll("\\{orderno\\}", intent.getStringExtra("orderId"));
            Intent newIntent = new Intent(this, WebExActivity.class);
            newIntent.putExtra("url", url);
            newIntent.putExtra("change_href", true);
            startActivity(newIntent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the user that onSaveInstanceState stored under "saveData", and puts it into
        // AppContext when it is present.
        LoginUser loginUser = (LoginUser) savedInstanceState
                .getSerializable("saveData");
        if (loginUser != null) {
            AppContext.getInstance().setLoginUser(loginUser);
            weiShop = loginUser;
        }

        // With no user after the restore, the app goes to LoginActivity with NEW_TASK and
        // CLEAR_TOP.
        if (AppContext.getInstance().getLoginUser() == null) {
            Intent newIntent = new Intent(MainActivity.this, LoginActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
        } else {
            // With a user present, the tabs are cleared and the views and data are built again
            // from scratch.
            tabHost.setCurrentTab(0);
            tabHost.clearAllTabs();
            tabManager.clearTabs();
            initViews();
            initData3();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "saveData" key that onRestoreInstanceState reads.
        outState.putSerializable("saveData", AppContext.getInstance()
                .getLoginUser());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back exits only when it is pressed again within 2000 ms of the toast. For example, a
            // press at 10000 shows the toast; a press at 11500 (a gap of 1500) exits; a press at
            // 12500 instead (a gap of 2500) shows the toast again. A gap of exactly 2000 exits.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, R.string.msg_exit_app, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ExitingAppManager.getInstance().exitApp(this);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // the menu key is consumed
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    protected View createTabIndicator(int titleRes, int iconRes) {
        // Inflated with no parent so the TabHost supplies the layout parameters when it attaches
        // the indicator.
        View indicatorView = LayoutInflater.from(this).inflate(R.layout.item_tab_indicator_bottom, null);

        Drawable icon = getResources().getDrawable(iconRes);
        // The icon's bounds are set to a 30dp square.
        icon.setBounds(0, 0, NetworkUtils.dip2px(this, 30.0f), NetworkUtils.dip2px(this, 30.0f));
        ((ImageView) indicatorView.findViewById(R.id.iv_tab)).setImageDrawable(icon);
        ((TextView) indicatorView.findViewById(R.id.tv_tab)).setText(titleRes);

        return indicatorView;
    }

    private void startInitConfigService(int infoId) {
        Intent intent = new Intent(this, InitConfigIntentService.class);
        intent.putExtra("INFO_ID", InitConfigIntentService.defaultInfoId);
        startService(intent);
    }


    private void loadUserAvatar() {
        LoginUser user = AppContext.getInstance().getLoginUser();
        if (user != null) {
            // A missing photo becomes an empty URL, and the request is given ic_avatar as its
            // fallback.
            String avatarUrl = user.getPhoto() != null ? user.getPhoto() : "";
            BitmapAjaxCallback bitmapAjaxCallback = new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    if (bm != null) {
                        // The image is squared to its shorter side, capped at 40dp, and rounded.
                        // For a 300×200 bitmap the first resize is asked for 200. If 40dp is 80
                        // px, the second resize is asked for the smaller of the new size and 80.
                        int scale = Math.min(bm.getWidth(), bm.getHeight());
                        Bitmap bm1 = NetworkUtils.resizeBitmap(bm, scale);
                        if (bm1 != null) {
                            scale = Math.min(bm1.getWidth(), bm1.getHeight());
                            int backgroundScale = NetworkUtils.dip2px(MainActivity.this, 40.0f);
                            scale = Math.min(scale, backgroundScale);
                            Bitmap bm2 = NetworkUtils.resizeBitmap(bm1, scale);
                            // If the second resize fails, the first result is rounded instead.
                            if (bm2 == null) {
                                bm2 = bm1;
                            }
                            bm1 = NetworkUtils.toRoundBitmap(bm2, bm2.getWidth());
                            if (bm1 != null) {
                                AppContext.getInstance().setBitmap(bm1);
                            }
                        }
                        // If any step of the processing gives null, the rounded default avatar is
                        // stored in its place.
                        if (bm1 == null) {
                            Bitmap defaultBm = ((BitmapDrawable) getResources()
                                    .getDrawable(R.drawable.ic_avatar)).getBitmap();
                            if (defaultBm != null) {
                                AppContext.getInstance().setBitmap(NetworkUtils.toRoundBitmap(defaultBm, defaultBm.getWidth()));
                            }
                        }
                        // REFRESH_LOGO is sent only when a bitmap arrived; this activity answers
                        // it by refreshing the message badge.
                        Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_LOGO");
                        sendBroadcast(intent);
                    }
                }
            };
            bitmapAjaxCallback.url(avatarUrl).fileCache(true).memCache(true)
                    .ratio(1.0f).fallback(R.drawable.ic_avatar);
            // The ImageView exists only as the request's target; the result reaches the app
            // through AppContext.setBitmap.
            ImageView imageView = new ImageView(this);
            aQuery.id(imageView).image(bitmapAjaxCallback);
        }
    }

    public void doShareMyShop(View v) {
        // The numeric user id is turned into a String by concatenation.
        String weishopId = AppContext.getInstance().getLoginUser().getUserId() + "";
        SocialShare share = new SocialShare(MainActivity.this, weishopId,
                AppContext.getInstance().getTicket(), 0, null);
        share.share(new LoadingDialog(this));
    }

    protected ImageView tabLeftIcon;
    protected View navigationView;
    protected View messageDot;
    protected View searchView;
    protected TextView searchHint;

    protected void refreshMessageBadge() {
        if (tabHost == null) {
            navigationView.setVisibility(View.INVISIBLE);
            return;
        }
        // Tabs 0 to 2 (home, shopping, follow) show the message entry and its dot; the circle and
        // mine tabs hide it. This matches the condition in openMessageCenter.
        if (tabHost.getCurrentTab() == 0 || tabHost.getCurrentTab() == 1 || tabHost.getCurrentTab() == 2) {
            navigationView.setVisibility(View.VISIBLE);
            tabLeftIcon.setImageResource(R.drawable.ic_tb_message);
            Boolean msgFlag = (Boolean) AppContext.getInstance().getAttribute(HAS_NEW_MESSAGE_KEY);
            if (msgFlag != null && msgFlag) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.INVISIBLE);
            }
        } else {
            navigationView.setVisibility(View.INVISIBLE);
        }
    }

    protected void openMessageCenter() {
        if (tabHost.getCurrentTab() < 3) {
            // The broadcast clears HAS_NEW_MESSAGE_KEY through onBroadcastReceived before the
            // message center opens.
            Intent intent = new Intent("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER");
            sendBroadcast(intent);
            startActivity(new Intent(this, MessageCenterActivity.class));
        }
    }

    protected void initTabs() {
        tabManager = new TabManager(this, getSupportFragmentManager(), tabHost,
                android.R.id.tabcontent) {
            @Override
            public void onTabChanged(String tabId) {
                // Logged-out users are sent back to lastTabIndex and taken to login. Because the
                // method returns before calling super, lastTabIndex and the toolbar stay
                // unchanged.
                if (tabId.equals(TAB_CIRCLE_TAG) || (tabId.equals(TAB_FOLLOW_TAG))) {
                    if (AppContext.getInstance().getLoginUser() == null) {
                        tabHost.setCurrentTab(lastTabIndex);
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return;
                    }
                }
                super.onTabChanged(tabId);
                // The app title is used unless a branch below replaces it: circle clears it, and
                // mine uses tab_mine.
                String tabTitle = getString(R.string.app_title);
                if (tabId.equals(TAB_HOME_TAG)) {
                    toolbar.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    titleGroup.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.INVISIBLE);
                } else if (tabId.equals(TAB_SHOPPING_TAG)) {
                    toolbar.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.INVISIBLE);
                    titleGroup.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                    searchHint.setText("搜索产品、店铺");
                } else if (tabId.equals(TAB_FOLLOW_TAG)) {
                    toolbar.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.INVISIBLE);
                    titleGroup.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                    searchHint.setText("搜索产品、店铺");
                } else if (tabId.equals(TAB_CIRCLE_TAG)) {
                    tabTitle = "";
                    // An IM connection is requested every time the circle tab is entered.
                    ImManager.getInstance().connect(MainActivity.this);
                    toolbar.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    titleGroup.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.INVISIBLE);
                } else if (tabId.equals(TAB_MINE_TAG)) {
                    tabTitle = getString(R.string.tab_mine);
                    toolbar.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    titleGroup.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.INVISIBLE);
                }
                setTitle(tabTitle);

                // Recorded only after an accepted change, so a refused tab never becomes the tab
                // to return to.
                lastTabIndex = tabHost.getCurrentTab();
                refreshMessageBadge();
            }
        };
        // The order of addTab calls fixes indices 0 to 4 (home, shopping, follow, circle, mine),
        // and the hard-coded indices in this class depend on that order.
        Bundle args = new Bundle();
        // Home and mine get the current weiShop as a fastjson string under "weishop".
        args.putString("weishop", JSON.toJSONString(weiShop));
        tabManager.addTab(tabHost.newTabSpec(TAB_HOME_TAG)
                        .setIndicator(createTabIndicator(R.string.tab_home_page, R.drawable.bg_tab_home_page)),
                HomeFragment.class, args);

        Bundle shopping=new Bundle();
        tabManager.addTab(tabHost.newTabSpec(TAB_SHOPPING_TAG)
                        .setIndicator(createTabIndicator(R.string.tab_shopping, R.drawable.bg_tab_shopping)),
                ShoppingHomeFragment.class, shopping);
        // Logged-out users get EmptyCircleFragment for the follow tab as well as for the circle
        // tab.
        if (AppContext.getInstance().getLoginUser() != null) {
            Bundle args2 = new Bundle();
        tabManager.addTab(tabHost.newTabSpec(TAB_FOLLOW_TAG)
                        .setIndicator(createTabIndicator(R.string.tab_follow, R.drawable.bg_tab_follow)),
                NewProductFragment.class, args2);
        } else {
            Bundle args2 = new Bundle();
            tabManager.addTab(tabHost.newTabSpec(TAB_FOLLOW_TAG)
                            .setIndicator(createTabIndicator(R.string.tab_follow, R.drawable.bg_tab_follow)),
                    EmptyCircleFragment.class, args2);
        }

        if(AppContext.getInstance().getLoginUser()!=null) {
            Bundle args4 = new Bundle();
            tabManager.addTab(tabHost.newTabSpec(TAB_CIRCLE_TAG)
                            .setIndicator(createTabIndicator(R.string.tab_circle, R.drawable.bg_tab_circle)),
                    CircleHomeFragment.class, args4);
        }else{
            Bundle args3 = new Bundle();
            tabManager.addTab(tabHost.newTabSpec(TAB_CIRCLE_TAG)
                            .setIndicator(createTabIndicator(R.string.tab_circle, R.drawable.bg_tab_circle)),
                    EmptyCircleFragment.class, args3);
        }
        if(AppContext.getInstance().getLoginUser()!=null) {
            Bundle args3 = new Bundle();
            args3.putString("weishop", JSON.toJSONString(weiShop));
            tabManager.addTab(tabHost.newTabSpec(TAB_MINE_TAG)
                            .setIndicator(createTabIndicator(R.string.tab_mine, R.drawable.bg_tab_mine)),
                    MineFragment.class, args3);
            tabManager.loadFragment(TAB_MINE_TAG, true);
        }else{
            Bundle args3 = new Bundle();
            tabManager.addTab(tabHost.newTabSpec(TAB_MINE_TAG)
                            .setIndicator(createTabIndicator(R.string.tab_mine, R.drawable.bg_tab_mine)),
                    GuestMineFragment.class, args3);
            tabManager.loadFragment(TAB_MINE_TAG, true);
        }
    }
}
