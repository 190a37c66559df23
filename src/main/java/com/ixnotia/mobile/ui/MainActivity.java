/*
 * Main screen that holds four bottom tabs in a TabHost driven by a TabPagerAdapter, a left
 * navigation drawer, and a right drawer listing product categories. It also owns an action bar
 * whose search, category and refresh items depend on the current tab and on the drawers. onCreate
 * reads the cached function list, builds the drawers and tabs, then starts AQuery network loads.
 * Their nested callback classes write back into this activity's lists, adapters and tab fragments.
 * Broadcasts reaching onReceive drive QR code lookup, tab badges, logo and title refreshes and a
 * goods count. The static nested helpers keep a reference to the activity and use its
 * package-private fields directly, so onCreate must set those fields before any helper runs.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.adapter.FragmentTabAdapter;
import com.ixnotia.mobile.dao.PushMessageDao;
import com.ixnotia.mobile.fragment.FlashSaleFragment;
import com.ixnotia.mobile.ui.mainpage.fragment.HomeFragment;
import com.ixnotia.mobile.fragment.PublishFragment;
import com.ixnotia.mobile.fragment.ShareFragment;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CloudCategory;
import com.ixnotia.mobile.model.InterfaceModel;
import com.ixnotia.mobile.model.KeyValue;
import com.ixnotia.mobile.model.PushMessage;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.util.CacheUtils;
import com.ixnotia.mobile.util.DeviceInfoProvider;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.util.ResponseParser;
import com.ixnotia.mobile.util.SheetDialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.AdapterView;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxCallback;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.ui.productmanage.ProductPublishActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    /** 扫描二维码的广播 */
    public static final String ACTION_SCAN_QRCODE = "com.ixnotia.mobile.action.SCAN_QRCODE";

    /** 解析扫描操作获得的二维码的广播 */
    public static final String ACTION_PARSE_QRCODE = "com.ixnotia.mobile.action.PARSE_QRCODE";

    /** 完成对二维码解析操作的广播 */
    public static final String ACTION_PARSE_FINISHED = "com.ixnotia.mobile.action.PARSE_FINISHED";

    /** 关闭扫描的界面的广播 */
    public static final String ACTION_CLOSE_SCAN = "com.ixnotia.mobile.action.CLOSE_SCAN";

    public static final String ACTION_CHANGE_TAB = "com.ixnotia.mobile.action.CHANGE_TAB";

    /** 条码文本 */
    public static final String EXTRA_BARCODE = "barcode";

    /**
     * Key under which getQRCodeInfoCallback stores Activity.RESULT_OK in the ACTION_PARSE_FINISHED
     * broadcast on a successful lookup. The failure broadcast sent at the end of that method
     * carries no such extra.
     */
    public static final String EXTRA_RESULT_CODE = "result_code";
    /**
     * 功能数据更改的广播
     */
    public static final String ACTION_FUNCTION_DATA_CHANGED = "functionDataChanged";

    /**
     * Bundle key used by onSaveInstanceState to store the current tab's tag, and by onCreate to
     * restore that tab.
     */
    private static final String TAG_TAB = "tab";

    /**
     * Tabs are added in the order home, flash sale, share, publish, so their indexes are 0 to 3.
     * onPrepareOptionsMenu, setTabBadge and the publish indicator lookup all rely on that order.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_SHARE = "share";
    private static final String TAG_FLASH_SALE = "flash_sale";
    private static final String TAG_PUBLISH = "publish";
    /**
     * Written in onCreate from the default display's metrics and left static so other screens can
     * read them. They stay 0 until the first onCreate.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * Set in onCreate before categoryAdapter is created, because CategoryListAdapter inflates its
     * rows through it.
     */
    protected LayoutInflater inflater;
    /**
     * Package-private so DrawerItemClickListener can close the right drawer through the activity.
     */
    DrawerLayout drawerLayout;
    private ViewGroup leftDrawer;
    ViewGroup rightDrawer;
    private ActionBarDrawerToggle drawerToggle;
    TabHost tabHost;
    private FragmentTabAdapter tabAdapter;

    private PushMessageDao pushMessageDao;

    /**
     * A non-static inner class, so CategoryListAdapter has to create it with activity.new
     * ViewHolder().
     */
    class ViewHolder extends BaseListAdapter.BaseViewHolder {
        ImageView icon;
        TextView title;
    }

    private ListView drawerListView;

    SimpleDateFormat dateFormat;
    AQuery aQuery;

    /**
     * Shop taken from AppContext in onCreate and replaced on the login broadcast. It is serialized
     * to JSON for the tab arguments and for the category intents.
     */
    WeiShop weiShop;
    /**
     * Synthetic "all" entry with id "0". WeiDianCallback puts this same instance first in
     * categories, and CategoryListAdapter recognizes it by reference.
     */
    CloudCategory allCategory;

    BaseListAdapter<CloudCategory> categoryAdapter;

    View footerView;
    LinearLayout ticketView;

    private MenuItem searchItem;
    private MenuItem categoryItem;

    MenuItem refreshItem;

    /**
     * Last known function list. It is seeded from the cache in onCreate and replaced by
     * InterfacesCallback, which compares each response against it to spot functions that are new.
     */
    List<InterfaceModel> interfaceModels = new ArrayList<InterfaceModel>();

    /**
     * Rebuilt in place by WeiDianCallback. DrawerItemClickListener looks up entries in it by click
     * position.
     */
    List<CloudCategory> categories = new ArrayList<CloudCategory>();
    /**
     * Functions present in the latest response but absent from the previous list.
     * InterfacesCallback clears and refills it on each successful call.
     */
    List<InterfaceModel> newInterfaces = new ArrayList<InterfaceModel>();

    /**
     * 当前显示的tab的名称(tag)
     */
    String currentTag = "";

    /**
     * Bound to the main looper, so refreshUi can be called from any thread while the fragment
     * refresh still runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Removes the two image cache paths under the storage root before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        //删除缓存图片
        FileCacheUtil.deleteFile(FileCacheUtil.getStorageRoot(getApplicationContext()) + "cache_share_image");
        FileCacheUtil.deleteFile(FileCacheUtil.getStorageRoot(getApplicationContext()) + "cache_upload_image");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen size comes from the window's default display, which overwrites the fields of
        // dm.
        DisplayMetrics dm = new DisplayMetrics();
        dm = getApplicationContext().getResources().getDisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 屏幕宽度
        screenWidth = dm.widthPixels;
        // 屏幕高度
        screenHeight = dm.heightPixels;

        aQuery = new AQuery(this);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        // Seeds interfaceModels from the cache under V2FoundActivity's key. When nothing is cached
        // the list stays empty, which makes the first InterfacesCallback mark no function as new.
        List<InterfaceModel> list = CacheUtils.readList(this,
                V2FoundActivity.getCacheKey(), InterfaceModel.class);
        if (list!=null) {
            interfaceModels.clear();
            interfaceModels.addAll(list);
        }

        // The flash sale request is only sent with a token. It starts before tabAdapter exists,
        // which is why FlashSaleInterfacesCallback checks tabAdapter for null.
        if (AppContext.getInstance().getToken() != null) {
            loadFlashSaleInterfaces();
        }
        // Makes the action bar show its overflow button even on devices that have a hardware menu
        // key.
        disablePermanentMenuKey();
        pushMessageDao = new PushMessageDao(this);
        inflater = getLayoutInflater();

        weiShop = AppContext.getInstance().getWeiShop();

        // Without a shop, the login screen is started, but onCreate still goes on to build the
        // whole UI.
        if (weiShop != null) {
            getSupportActionBar().setTitle(weiShop.getUserName());
        } else {
            LoginHelper.login(this);
        }

        // Must run before the options menu is built and before onPostCreate, since both read
        // drawerLayout and drawerToggle.
        initDrawer();

        // setup() is required before adding tabs to a TabHost that is not hosted by a TabActivity.
        tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setup();

        tabAdapter = new TabPagerAdapter(this, this, getSupportFragmentManager(), tabHost, android.R.id.tabcontent);

        drawerListView = (ListView) findViewById(R.id.right_drawer_listview);

        Bundle bundle = null;
        String weiShopJson = JSON.toJSONString(weiShop);

        //主页
        bundle = new Bundle();
        // Only the home tab also receives the token. The publish tab further down gets an empty
        // bundle.
        bundle.putString("weishop", weiShopJson);
        bundle.putString("weishoptoken", AppContext.getInstance().getToken());
        tabAdapter.addTab(
                tabHost.newTabSpec(TAG_HOME)
                        .setIndicator(
                                createTabIndicator(R.string.title_home,
                                        R.drawable.ic_tab_buy)), HomeFragment.class,
                bundle);
        //限时抢购
        bundle = new Bundle();
        bundle.putString("weishop", weiShopJson);
        tabAdapter.addTab(
                tabHost.newTabSpec(TAG_FLASH_SALE)
                        .setIndicator(
                                createTabIndicator(R.string.title_flash_sale,
                                        R.drawable.ic_tab_flash_sale)), FlashSaleFragment.class,
                bundle);
        //分享
        bundle = new Bundle();
        bundle.putString("weishop", weiShopJson);
        tabAdapter.addTab(
                tabHost.newTabSpec(TAG_SHARE)
                        .setIndicator(
                                createTabIndicator(R.string.title_share,
                                        R.drawable.ic_tab_share)), ShareFragment.class,
                bundle);

        //发布
        bundle = new Bundle();
        tabAdapter.addTab(
                tabHost.newTabSpec(TAG_PUBLISH)
                        .setIndicator(
                                createTabIndicator(R.string.title_publish,
                                        R.drawable.ic_tab_add)), PublishFragment.class,
                bundle);
        // Child 3 is the publish indicator because it was the fourth tab added. Replacing its
        // click listener means a tap runs PublishTabClickListener instead of the TabWidget's own
        // tab selection.
        View publishView = tabHost.getTabWidget().getChildAt(3);
        publishView.setClickable(true);
        publishView.setOnClickListener(new PublishTabClickListener(this));

        // After a recreation, the tab that onSaveInstanceState stored under TAG_TAB is selected
        // again.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString(TAG_TAB));
        }

        // The sheet dialog appears only while the AppContext flag is missing or false. Setting the
        // flag right after showing it keeps later onCreate calls on the same AppContext from
        // showing it again.
        Boolean checkVersion = (Boolean) AppContext.getInstance().getAttribute("check_version");

        if (checkVersion == null || !checkVersion) {
            SheetDialog dialog = new SheetDialog(this, DeviceInfoProvider.getDeviceInfo());
            // The dialog cannot be dismissed with the back key.
            dialog.setCancelable(false);
            dialog.show();
            AppContext.getInstance().setAttribute("check_version", true);
        }

        // Starts over the still empty categories list. WeiDianCallback fills it later.
        categoryAdapter = new CategoryListAdapter(this, this, categories);

        // The footer holds the ticket layout. It is added before setAdapter because older ListView
        // versions only accept footers added before the adapter is set.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_drawer_right, null);
        ticketView = (LinearLayout) footerView.findViewById(R.id.ll_ticketView);


        // ticket layout (right drawer footer)
        drawerListView.addFooterView(footerView);
        drawerListView.setAdapter(categoryAdapter);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));

        allCategory = new CloudCategory();
        allCategory.setCateId("0");
        allCategory.setCateName("全部");
        allCategory.setImageUrl(getBaseContext().getResources().getString(R.drawable.ic_user_qrcode));

        // Both requests are asynchronous. Their callbacks fill the right drawer and the cached
        // function list once responses arrive.
        loadWeiDianProducts();
        loadInterfaces();

        // The QR parse action and the goods count action are handled in onReceive.
        registerAction(ACTION_PARSE_QRCODE);
        registerAction(ACTION_FUNCTION_DATA_CHANGED);
        // 商品数量角标广播
        registerAction("action_count");
        registerAction("newFunctionDataChanged");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tag rather than the index, so the restore in onCreate looks the tab up by
        // name.
        outState.putString(TAG_TAB, tabHost.getCurrentTabTag());
    }

    @Override
    protected void initData() {
        super.initData();
        setActionBarMode(5);
    }

    /**
     * Sets the content view and, when AppContext already has a logo bitmap, shows it in the action
     * bar. The REFRESH_LOGO broadcast repeats the logo step later.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main);
        Bitmap logoBitmap = AppContext.getInstance().getLogoBitmap();
        if (logoBitmap != null) {
            BitmapDrawable logo = new BitmapDrawable(getResources(), logoBitmap);
            getSupportActionBar().setLogo(logo);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Search and category are hidden while the left drawer is open. DrawerToggle invalidates
        // the menu on open and close so this is rebuilt each time.
        boolean drawerOpen = drawerLayout.isDrawerOpen(leftDrawer);

        searchItem = menu.findItem(R.id.action_search);

        searchItem.setVisible(!drawerOpen);

        categoryItem = menu.findItem(R.id.action_category);

        categoryItem.setVisible(!drawerOpen);


        refreshItem = menu.findItem(R.id.action_refresh);
        // A custom action view does not route its clicks to onOptionsItemSelected, so the refresh
        // button needs its own listener on the view.
        MenuItemCompat.getActionView(refreshItem).setOnClickListener(new RefreshClickListener(this));
        // Refresh is hidden by default. On the flash sale tab, which TabPagerAdapter records in
        // currentTag, it is shown and search is hidden instead.
        refreshItem.setVisible(false);

        if (TAG_FLASH_SALE.equals(currentTag)) {
            refreshItem.setVisible(true);
            searchItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The category item is hidden on tab 1 (flash sale) and tab 2 (share), so it can only show
        // on home and publish.
        menu.findItem(R.id.action_category).setVisible(tabHost.getCurrentTab() != 2 && tabHost.getCurrentTab() != 1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button and opens or closes the left drawer. If the left
        // drawer is not open while the right one is, the right one is closed.
        if (drawerToggle.onOptionsItemSelected(item)) {
            if (!drawerLayout.isDrawerOpen(leftDrawer) && drawerLayout.isDrawerOpen(rightDrawer)) {
                drawerLayout.closeDrawer(rightDrawer);
            }
            return true;
        }

        int id = item.getItemId();

            // This branch is reached only when the toggle did not consume the click.
            if (id == android.R.id.home) {
                if (drawerLayout.isDrawerOpen(rightDrawer)) {
                    drawerLayout.closeDrawer(rightDrawer);
                }
            } else if (id == R.id.action_search) {

                Intent intent = new Intent(this, SearchTypeActivity.class);
                startActivity(intent);
            } else if (id == R.id.action_category) {
                // The category item closes the left drawer and then toggles the right one, so at
                // most the category drawer stays open.
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer);
                }
                if (drawerLayout.isDrawerOpen(rightDrawer)) {
                    drawerLayout.closeDrawer(rightDrawer);
                } else {
                    drawerLayout.openDrawer(rightDrawer);
                }
            }

            // Handled items also fall through to the superclass, so its handling still runs
            // afterwards.
            return super.onOptionsItemSelected(item);

    }

    public void refreshUi() {
        // Posts RefreshRunnable to the main handler instead of refreshing directly.
        mainHandler.post(new RefreshRunnable(this));
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so the drawer indicator is updated for it.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up the drawer layout and both drawer panels and attaches a DrawerToggle as the drawer
     * listener. onOptionsItemSelected and the menu code use the fields set here.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (ViewGroup) findViewById(R.id.left_drawer);
        rightDrawer = (ViewGroup) findViewById(R.id.right_drawer);
        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.drawer_open,
                R.string.drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

        if (!TextUtils.isEmpty(newFilter)) {
            String filter = "Query so far: " + newFilter;
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty query starts nothing, yet still returns true, so the event counts as handled.
        if (!TextUtils.isEmpty(query)) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("weiseller", query);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PARSE_QRCODE.equals(intent.getAction())) {
            String barcode = intent.getStringExtra(EXTRA_BARCODE);
            if (!TextUtils.isEmpty(barcode)) {
                // The same parameter rule is used in loadWeiDianProducts: the token is sent as
                // "tiket" when present, otherwise from=1.
                Map<String, Object> params = new HashMap<String, Object>();
                if (TextUtils.isEmpty(AppContext.getInstance().getToken())) {
                    params.put("from", 1);
                } else {
                    params.put("tiket", AppContext.getInstance().getToken());
                }
                params.put("urlstr", barcode);
                // AQuery calls getQRCodeInfoCallback on this activity by name through reflection,
                // so that method must stay public with the (String, String, AjaxStatus) signature.
                // The progress call shows a progress indicator while the request runs.
                aQuery.progress(this)
                        .ajax("http://app.shop.example/api/v1/UserInfo/DimensionsCode.aspx", params, String.class, this,
                                "getQRCodeInfoCallback");
            }
        } else if ("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE".equals(intent.getAction())) {
            // The home badge is only updated while another tab is showing. Its shown state comes
            // from the DAO's unread count.
            if (tabHost.getCurrentTab() != 0) {
                setTabBadge(0, pushMessageDao.getUnreadCount() > 0);
            }
        } else if ("com.ixnotia.mobile.action.CHANGE_PUSH_REMIND".equals(intent.getAction())) {
            if (tabHost.getCurrentTab() != 0) {
                int remind = intent.getIntExtra("REMIND", 0);
                setTabBadge(0, remind > 0);
            }
        } else if ("com.ixnotia.mobile.action.REFRESH_LOGO".equals(intent.getAction())) {
            Bitmap logoBitmap = AppContext.getInstance().getLogoBitmap();
            if (logoBitmap != null) {
                BitmapDrawable logo = new BitmapDrawable(getResources(), logoBitmap);
                getSupportActionBar().setLogo(logo);
            }
        } else if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())) {
            // After a login, the category list is reloaded and the title is switched to the newly
            // logged-in shop's name.
            loadWeiDianProducts();
            weiShop = AppContext.getInstance().getLoginWeiShop();
            // 登录微店后，获取最新的微店名称
            setTitle(weiShop.getUserName());
            getSupportActionBar().setTitle(weiShop.getUserName());
        } else if ("action_count".equals(intent.getAction())) {
            // The count text lives inside the refresh item's action view. A count of 0, which is
            // also the default when the extra is missing, hides it. Any other count is shown as
            // text.
            TextView goodsTv = (TextView) refreshItem.getActionView().findViewById(R.id.tv_tip_goods_count);
            int goodsCount = intent.getIntExtra("extra_count", 0);
            if (goodsCount == 0) {
                goodsTv.setVisibility(View.GONE);
            } else {
                goodsTv.setVisibility(View.VISIBLE);
                goodsTv.setText(goodsCount + "");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When message_id is absent the default of -1 applies and the home tab is selected.
        // Otherwise the stored push message is opened.
        long id = intent.getLongExtra("message_id", -1);
        if (id != -1) {
            PushMessage message = pushMessageDao.getMessage(id);
            // A message still marked for reminding has the mark cleared. The refresh broadcast
            // then lets onReceive recompute the home badge from the unread count.
            if (message.getRemind() != 0) {
                pushMessageDao.updateRemind((int) id, 0);
                Intent changePushInfo = new Intent();
                changePushInfo.setAction("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE");
                sendBroadcast(changePushInfo);
            }

            // A message without a URL is shown in a simple dialog. One with a URL opens in
            // WebActivity.
            if (TextUtils.isEmpty(message.getUrl())) {
                String title = message.getTitle();
                String content = message.getContent();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setNegativeButton(android.R.string.ok, null);
                builder.setMessage(content);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                String url = message.getUrl();
                Intent webIntent = new Intent(this, WebActivity.class);
                webIntent.putExtra("url", url);
                startActivity(webIntent);
            }
        } else {
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * Inflates one tab indicator with its icon above the text. The icon is sized to a 24dp square,
     * for example 48 by 48 pixels at density 2.0.
     */
    private View createTabIndicator(int textResId, int drawableResId) {
        View indicator = LayoutInflater.from(this).inflate(
                R.layout.item_tab_indicator, null);
        Drawable drawable = getResources().getDrawable(drawableResId);
        int size = DisplayUtils.dp2px(this, 24.0F);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
        // icon would not have the intended size.
        drawable.setBounds(0, 0, size, size);
        TextView tab = (TextView) indicator.findViewById(R.id.tv_tab);
        tab.setCompoundDrawables(null, drawable, null, null);
        tab.setText(textResId);

        return indicator;
    }

    /**
     * Clears ViewConfiguration's permanent menu key flag through reflection, so the system
     * believes there is no hardware menu key. Any exception, such as the field not existing on a
     * platform version, is ignored and leaves behaviour unchanged.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
            Field f = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (f != null) {
                f.setAccessible(true);
                f.setBoolean(viewConfiguration, false);
            }
        } catch (Exception e) {
        }
    }

    private void setTabBadge(int index, boolean visible) {
        // The badge is the iv_tab_tip view inside the indicator inflated by createTabIndicator for
        // that tab index.
        View imageView = tabHost.getTabWidget().getChildAt(index).findViewById(R.id.iv_tab_tip);
        if (visible) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
        /**
         * Status "1" and "2" send a successful finish broadcast, close the scanner, open a screen
         * and return. Status "3" or "4" opens the returned value in WebActivity, then falls
         * through. Every path other than "1" and "2", including a null response, ends with a
         * finish broadcast that carries no result code.
         */
        public void getQRCodeInfoCallback(String url, String json, AjaxStatus status) {
            CallResponse response = ResponseParser.parse(url, json, status);
            if (response != null) {
                if ("1".equals(response.getStatusReson())) {
                    Intent result = new Intent(ACTION_PARSE_FINISHED);
                    result.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_OK);
                    sendBroadcast(result);

                    Intent closeScan = new Intent(ACTION_CLOSE_SCAN);
                    sendBroadcast(closeScan);

                    WeiShop weiShop = JSON.parseObject(response.getResult(), WeiShop.class);
                    // Identity type 1 opens the small store screen. Any other type opens
                    // GoodsActivity with the raw result and itype 1003.
                    if (weiShop.getIdentityType() == 1) {
                        Intent intent = new Intent(this, MySmallStoreActivity.class);
                        intent.putExtra("weishop", response.getResult());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, GoodsActivity.class);
                        intent.putExtra("weishop", response.getResult());
                        intent.putExtra("itype", 1003);
                        startActivity(intent);
                    }
                    return;
                } else if ("2".equals(response.getStatusReson())) {
                    Intent result = new Intent(ACTION_PARSE_FINISHED);
                    result.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_OK);
                    sendBroadcast(result);

                    Intent closeScan = new Intent(ACTION_CLOSE_SCAN);
                    sendBroadcast(closeScan);

                    Intent intent = new Intent(this, MySmallStoreGoodsDetailActivity.class);
                    intent.putExtra("goodsItem", response.getResult());
                    startActivity(intent);
                    return;
                } else if ("3".equals(response.getStatusReson()) || "4".equals(response.getStatusReson())) {
                    KeyValue item = response.getResult(KeyValue.class);
                    if (item != null) {
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("url", item.getValue());
                        startActivity(intent);
                    }
                }
            }

            Intent intent = new Intent(ACTION_PARSE_FINISHED);
            sendBroadcast(intent);
        }

        private void loadWeiDianProducts() {
            Map<String, Object> params = new HashMap<String, Object>();
            if (TextUtils.isEmpty(AppContext.getInstance().getToken())) {
                params.put("from", 1);
            } else {
                params.put("tiket", AppContext.getInstance().getToken());
            }

            // Without a shop, only login is started and no request is sent. The login broadcast
            // calls this method again afterwards.
            if (AppContext.getInstance().getWeiShop() == null) {
                LoginHelper.login(this);
            } else {
                if (AppContext.getInstance().getWeiShop() != null) {
                    params.put("weino", AppContext.getInstance().getWeiShop().getUserId());
                }
                params.put("Op", "maxlist");
                // WeiDianCallback fills the right drawer's categories from this response.
                aQuery.ajax("http://app.shop.example/api/v2/Products/WeiDian.aspx", params, String.class, new WeiDianCallback(this));
            }
        }

        private void loadInterfaces() {
            Map<String, Object> params = new HashMap<String, Object>();
            // Sent without a token, unlike the product request. InterfacesCallback handles the
            // response.
            params.put("from", 1);
            params.put("itype", 1001);

            aQuery.ajax("http://app.shop.example/api/v2/User/GetInterfaces.ashx", params, String.class, new InterfacesCallback(this));
        }

        private void loadFlashSaleInterfaces() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("from", 1);
            // The same endpoint as loadInterfaces with a different itype. The response feeds the
            // flash sale tab's URL.
            params.put("itype", 1003);
            aQuery.ajax("http://app.shop.example/api/v2/User/GetInterfaces.ashx", params, String.class, new FlashSaleInterfacesCallback(this));
        }

    /**
     * 切换主页的tab
     */
    public void selectTab(int index) {
        // Takes an index in tab order, where 0 is home and 3 is publish.
        tabHost.setCurrentTab(index);
    }

    public boolean hasNewInterface() {
        // Reads the cache rather than interfaceModels, so it reflects the last list
        // InterfacesCallback saved. It returns true on the first model flagged new, and false when
        // nothing is cached.
        List<InterfaceModel> models = CacheUtils.readList(this,
                V2FoundActivity.getCacheKey(), InterfaceModel.class);
        boolean result = false;
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                if(models.get(i).isNew()){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 标签页（adapter.TabPagerAdapter：标签和内容区里的 ViewPager 联动）；切换标签时记下当前标签并刷新菜单
     */
    static class TabPagerAdapter extends com.ixnotia.mobile.adapter.TabPagerAdapter {
        private final MainActivity activity;

        TabPagerAdapter(MainActivity activity, Context context, FragmentManager fm, TabHost tabHost, int containerId) {
            super(context, activity, fm, tabHost, containerId);
            this.activity = activity;
        }

        @Override
        public void onTabChanged(String tabId) {
            super.onTabChanged(tabId);
            activity.currentTag = tabId;
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * “发布”标签：不切换标签，直接打开商品发布页（未登录时先登录）
     */
    static class PublishTabClickListener implements View.OnClickListener {
        private final MainActivity activity;

        PublishTabClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // No shop means login first. Otherwise the publish screen opens directly, without the
            // publish tab ever being selected.
            if (AppContext.getInstance().getWeiShop() == null) {
                LoginHelper.login(activity);
            } else {
                activity.startActivity(new Intent(activity, ProductPublishActivity.class));
            }
        }
    }

    /**
     * 右侧抽屉的分类列表：图标和分类名
     */
    static class CategoryListAdapter extends BaseListAdapter<CloudCategory> {
        private final MainActivity activity;

        CategoryListAdapter(MainActivity activity, Context context, List<CloudCategory> categories) {
            this.activity = activity;
            // Hands the list to BaseListAdapter. Later changes made by WeiDianCallback are
            // announced with notifyDataSetChanged.
            updateItems(categories);
        }

        @Override
        protected View createItemView(int position, ViewGroup parent) {
            // Each row uses the platform's activity_list_item layout, with its icon and text1
            // views.
            return activity.inflater.inflate(android.R.layout.activity_list_item, parent, false);
        }

        @Override
        protected BaseViewHolder createViewHolder(View view) {
            ViewHolder holder = activity.new ViewHolder();
            holder.icon = (ImageView) view.findViewById(android.R.id.icon);
            holder.title = (TextView) view.findViewById(android.R.id.text1);
            return holder;
        }

        @Override
        protected void bindView(View view, BaseViewHolder viewHolder, CloudCategory item) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.title.setText(item.getCateName());
            // A reference comparison works here because WeiDianCallback always inserts the same
            // allCategory instance.
            if (item == activity.allCategory) {
                // “全部” carries no image address, only the local icon
                holder.icon.setImageResource(R.drawable.ic_user_qrcode);
            } else {
                // Other categories load their image from the network with AQuery, with both its
                // memory and file caches turned on.
                activity.aQuery.id(holder.icon).image(item.getImageUrl(), true, true);
            }
        }
    }

    /**
     * 点击分类：关闭抽屉，打开该分类的商品
     */
    static class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private final MainActivity activity;

        DrawerItemClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ticket footer sits after the categories, so its position equals
            // categories.size(). With 3 categories, a footer click arrives as position 3 and is
            // ignored here.
            if (position < 0 || position >= activity.categories.size()) {
                return;
            }
            activity.drawerLayout.closeDrawer(activity.rightDrawer);
            Intent intent = new Intent(activity, GoodsActivity.class);
            // The category and the current shop are passed as JSON strings under GoodsActivity's
            // extra keys.
            intent.putExtra(GoodsActivity.EXTRA_CATEGORY, JSON.toJSONString(activity.categories.get(position)));
            intent.putExtra(GoodsActivity.EXTRA_WEISHOP, JSON.toJSONString(activity.weiShop));
            activity.startActivity(intent);
        }
    }

    /**
     * 刷新按钮（限时抢购页）
     */
    static class RefreshClickListener implements View.OnClickListener {
        private final MainActivity activity;

        RefreshClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.refreshUi();
        }
    }

    /**
     * 重新加载限时抢购页
     */
    static class RefreshRunnable implements Runnable {
        private final MainActivity activity;

        RefreshRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Fetches the flash sale fragment by tag. It only refreshes when that fragment exists
            // and is a FlashSaleFragment.
            Fragment fragment = activity.tabAdapter.getFragment(TAG_FLASH_SALE);
            if (fragment instanceof FlashSaleFragment) {
                ((FlashSaleFragment) fragment).refresh();
            }
        }
    }

    /**
     * 抽屉开关：打开或关闭后刷新菜单（抽屉打开时隐藏搜索和分类）
     */
    static class DrawerToggle extends ActionBarDrawerToggle {
        private final MainActivity activity;

        DrawerToggle(MainActivity activity, Activity host, DrawerLayout drawerLayout, int openRes, int closeRes) {
            super(host, drawerLayout, openRes, closeRes);
            this.activity = activity;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Invalidating the menu makes onCreateOptionsMenu read the new left drawer state and
            // show or hide search and category.
            activity.supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * 微店的大类（旧接口 {IsSuc, Value}）：“全部”在前，其后是各大类
     */
    static class WeiDianCallback extends AjaxCallback<String> {
        private final MainActivity activity;

        WeiDianCallback(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Parse errors are printed and leave result null. On any failure the previous list and
         * adapter stay untouched.
         */
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            Result<List<CloudCategory>> result = null;
            try {
                result = JSON.parseObject(object, new TypeReference<Result<List<CloudCategory>>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null || !result.getIsSuc()) {
                return;
            }
            // On success the list becomes the "all" entry followed by the server's categories. A
            // null value list leaves only the "all" entry.
            activity.categories.clear();
            activity.categories.add(activity.allCategory);
            if (result.getValue() != null) {
                activity.categories.addAll(result.getValue());
            }
            activity.categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能列表（接口类型 1001）：与缓存比较，新出现的标为新功能，存入缓存并通知功能数据已变
     */
    static class InterfacesCallback extends AjaxCallback<String> {
        private final MainActivity activity;

        InterfacesCallback(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Each function in the response is matched to the previous list by ID. A known function
         * keeps its old new-flag. An unknown one is flagged new and collected in newInterfaces,
         * but only when a previous list existed, so the very first load flags nothing.
         */
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            Result<List<InterfaceModel>> result = null;
            try {
                result = JSON.parseObject(object, new TypeReference<Result<List<InterfaceModel>>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null || !result.getIsSuc() || result.getValue() == null) {
                return;
            }
            activity.newInterfaces.clear();
            for (InterfaceModel model : result.getValue()) {
                boolean known = false;
                for (InterfaceModel old : activity.interfaceModels) {
                    if (old.getID() == model.getID()) {
                        known = true;
                        model.setNew(old.isNew());
                        break;
                    }
                }
                // For example, with cached IDs 1 and 2 and a response of 1, 2 and 5, only 5 is
                // flagged and collected, while 1 and 2 keep their earlier flags.
                if (!known && !activity.interfaceModels.isEmpty()) {
                    model.setNew(true);
                    activity.newInterfaces.add(model);
                }
            }
            activity.interfaceModels.clear();
            activity.interfaceModels.addAll(result.getValue());
            // The merged list replaces the cache that hasNewInterface and onCreate read.
            // Afterwards the function data changed broadcast is sent.
            CacheUtils.saveList(activity, V2FoundActivity.getCacheKey(), activity.interfaceModels);
            activity.sendBroadcast(new Intent(ACTION_FUNCTION_DATA_CHANGED));
        }
    }

    /**
     * 限时抢购功能（接口类型 1003）：第一个功能的网页显示在限时抢购标签页
     */
    static class FlashSaleInterfacesCallback extends AjaxCallback<String> {
        private final MainActivity activity;

        FlashSaleInterfacesCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            Result<List<InterfaceModel>> result = null;
            try {
                result = JSON.parseObject(object, new TypeReference<Result<List<InterfaceModel>>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty list or a missing tabAdapter also ends the callback, since there is no URL
            // or no tab to pass it to.
            if (result == null || !result.getIsSuc() || result.getValue() == null || result.getValue().isEmpty()
                    || activity.tabAdapter == null) {
                return;
            }
            // Only the first function's wap URL is used. When the flash sale fragment does not
            // exist yet, the URL is dropped.
            Fragment fragment = activity.tabAdapter.getFragment(TAG_FLASH_SALE);
            if (fragment instanceof FlashSaleFragment) {
                ((FlashSaleFragment) fragment).setUrl(result.getValue().get(0).getIWapUrl());
            }
        }
    }
}
