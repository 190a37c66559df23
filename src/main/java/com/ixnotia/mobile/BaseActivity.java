/*
 * Builds each screen's window as a FrameLayout root that holds a vertical LinearLayout, with a
 * header above a content container. The header is a custom view or, by default, a themed Toolbar
 * with a centred title TextView. onCreate runs the subclass hooks in a fixed order. The overridden
 * setContentView methods put content into the container and install the root once, guarded by
 * contentSet. A Toolbar found inside the content takes over from the header. Titles are mirrored
 * into titleView, actions passed to registerAction share one IntentFilter and one receiver, and
 * lifecycle callbacks are forwarded to a handler that AppManager creates.
 */
package com.ixnotia.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 所有界面的基类：标题栏（toolbar）加内容，按顺序调用各个钩子，并统一注册广播。
 * <p>
 * 创建顺序：preInit → 标题栏（createHeaderView，默认为一个 Toolbar）→ 内容（createContentView /
 * inflateContent 返回的 View 放在标题栏下面；或 setupLayout / initLayout / setupView / setContentLayout /
 * initContentView / setupActionBar 自己调用 setContentView）→ createGuideView（盖在最上层）→
 * initViews / initView / bindViews → initTitle → initData / initData3 / loadData / setupData → startLoading。
 * 同一个钩子的几个名字都会被调用，子类覆盖其中哪一个都可以。
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the last value passed to attachToolbar, so it is null when the header has no Toolbar;
     * attachedToolbar keeps the last non-null bar instead.
     */
    protected Toolbar toolbar;
    /** 标题栏中间的标题 */
    protected TextView titleView;
    /**
     * Assigned at the start of buildLayout, so it is null during preInit.
     */
    protected LayoutInflater inflater;

    /**
     * May be null, so every forwarding call below checks it first.
     */
    private AppManager.LifecycleCallback lifecycleHandler;
    /**
     * The outermost view, handed to super.setContentView once; the guide overlay is added to it
     * after the header/content column so it draws on top.
     */
    private FrameLayout rootView;
    private View headerView;
    /**
     * Null until buildLayout creates it, so setContentView calls made before then (for example in
     * preInit) fall through to the platform methods.
     */
    private FrameLayout contentContainer;
    /**
     * Ensures rootView is passed to super.setContentView exactly once, whether a hook's
     * setContentView installs it or buildLayout does.
     */
    private boolean contentSet;
    /**
     * Set by requestFeature(FEATURE_NO_TITLE) during preInit and read in buildLayout to hide the
     * header.
     */
    private boolean noTitle;
    /**
     * True only while super.onPostCreate runs; onTitleChanged reads it to leave titleView alone.
     */
    private boolean postCreating;
    /**
     * -1 means no options were requested; any value of 0 or more is applied whenever a toolbar
     * gets attached.
     */
    private int displayOptions = -1;
    private ToolbarHelper toolbarHelper;
    /**
     * Lets setupToolbar ignore a bar that is already the support action bar.
     */
    private Toolbar attachedToolbar;

    private IntentFilter actionFilter;
    private boolean receiverRegistered;
    /**
     * One receiver serves every registered action, and each intent reaches all five hook methods
     * in this order. A subclass that overrides more than one of them therefore sees the same
     * intent more than once.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
            BaseActivity.this.onReceive(context, intent);
            handleBroadcast(context, intent);
            onReceiveBroadcast(context, intent);
            onGoodsChanged(context, intent);
            if (isOrderedBroadcast()) {
                abortBroadcast(); // 界面收下的码不再交给后面的接收者(QRCodeReceiver 会另开页面)
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity registers with AppManager before anything else, and the handler is created
        // right after; the handler may be null.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        lifecycleHandler = AppManager.getInstance().createLifecycleHandler(this);

        // preInit runs before buildLayout so window features requested there come before any
        // content is set, and so noTitle is known when the header is built.
        preInit();
        buildLayout();

        // View hooks run after buildLayout, so content is already in place and titleView and
        // toolbar are resolved.
        initViews();
        initView();
        bindViews();
        initTitle();

        // Data hooks run after initTitle; startLoading is the last subclass hook.
        initData();
        initData3();
        loadData();
        setupData();
        startLoading();

        // The handler's onCreate runs after every subclass hook has finished.
        if (lifecycleHandler != null) {
            lifecycleHandler.onCreate();
        }
    }

    /**
     * The content container gets height 0 with weight 1, so it fills whatever space the header
     * leaves.
     */
    private void buildLayout() {
        inflater = getLayoutInflater();
        rootView = new FrameLayout(this);
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A null header falls back to the default Toolbar, which also sets titleView.
        headerView = createHeaderView(inflater, main);
        if (headerView == null) {
            headerView = createDefaultToolbar();
        }
        main.addView(headerView);
        contentContainer = new FrameLayout(this);
        main.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // A custom header provides its title by containing a TextView with id R.id.title; the
        // default toolbar has already set titleView.
        if (titleView == null) {
            View title = headerView.findViewById(R.id.title);
            if (title instanceof TextView) {
                titleView = (TextView) title;
            }
        }
        // A custom header may wrap its Toolbar in other views, so findToolbar searches it; a
        // header with no Toolbar leaves toolbar null.
        attachToolbar(headerView instanceof Toolbar ? (Toolbar) headerView : findToolbar(headerView));
        // The header is hidden with GONE, so the weighted container takes the full height.
        if (noTitle) {
            headerView.setVisibility(View.GONE);
        }

        // createContentView is asked first and inflateContent only if that returns null. A
        // returned view goes through the overridden setContentView into the container.
        View content = createContentView(inflater, contentContainer);
        if (content == null) {
            content = inflateContent(inflater, contentContainer);
        }
        if (content != null) {
            setContentView(content);
        } else {
            // Reached only when both content hooks return null. All six layout hooks are then
            // called, and any of them may call setContentView itself.
            setupLayout();
            initLayout();
            setupView();
            setContentLayout();
            initContentView();
            setupActionBar();
        }
        // When no hook set content, the root is still installed, leaving the header over an empty
        // container.
        if (!contentSet) {
            super.setContentView(rootView);
            contentSet = true;
        }

        // The guide is added after the column and, with FrameLayout's default match-parent params,
        // covers header and content.
        View guide = createGuideView(inflater, rootView);
        if (guide != null) {
            rootView.addView(guide);
        }
    }

    private Toolbar createDefaultToolbar() {
        // The dark overlay gives the bar light icons, while the popup theme keeps overflow menus
        // light.
        Toolbar bar = new Toolbar(new ContextThemeWrapper(this, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        bar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.actionBarSize, R.attr.colorPrimary});
        // If actionBarSize is not resolved, the height falls back to WRAP_CONTENT (-2). The
        // minimum height then becomes 0 because of the check below.
        int height = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A missing colorPrimary gives colour 0, which means a transparent background.
        bar.setBackgroundColor(a.getColor(1, 0));
        a.recycle();
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        bar.setMinimumHeight(height > 0 ? height : 0);
        // The title is a white, single-line, 18sp TextView centred in the bar, and creating it
        // assigns titleView as a side effect.
        titleView = new TextView(this);
        titleView.setId(R.id.title);
        titleView.setSingleLine(true);
        titleView.setTextSize(18);
        titleView.setTextColor(0xffffffff);
        bar.addView(titleView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return bar;
    }

    /**
     * Depth-first search that checks the view itself, then its children in order, and returns the
     * first Toolbar found or null.
     */
    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void attachToolbar(Toolbar bar) {
        // toolbar is overwritten even with null, but attachedToolbar only changes for a real bar.
        toolbar = bar;
        if (bar == null) {
            return;
        }
        attachedToolbar = bar;
        try {
            setSupportActionBar(bar);
        } catch (IllegalStateException e) {
            // the window theme already supplies an action bar
        }
        // If setSupportActionBar threw, this is the window's own action bar rather than bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow is always turned on; onOptionsItemSelected turns its click into
            // onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (titleView != null) {
                // With a custom title view, the action bar's own title is hidden so the title does
                // not show twice.
                actionBar.setDisplayShowTitleEnabled(false);
            }
            if (displayOptions >= 0) {
                // setDisplayOptions replaces every display flag. Stored options therefore override
                // the two settings above; for example, DISPLAY_SHOW_TITLE alone turns the Up arrow
                // off again.
                actionBar.setDisplayOptions(displayOptions);
            }
        }
        if (titleView != null) {
            // Seeds the title view with the current activity title; later changes arrive through
            // onTitleChanged.
            titleView.setText(getTitle());
        }
    }

    /**
     * 内容放在标题栏下面。内容自带 Toolbar 时，用它代替基类的标题栏。
     */
    @Override
    public void setContentView(View view) {
        if (contentContainer == null) {
            super.setContentView(view);
            return;
        }
        // Each call replaces whatever content was there before.
        contentContainer.removeAllViews();
        contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Toolbar own = findToolbar(view);
        // A Toolbar inside the content replaces the base header; setupToolbar hides the header and
        // attaches this bar.
        if (own != null) {
            setupToolbar(own);
        }
        // The first content call also installs the root, so a layout hook that calls
        // setContentView stops buildLayout from installing it again.
        if (!contentSet) {
            super.setContentView(rootView);
            contentSet = true;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (contentContainer == null) {
            super.setContentView(layoutResID);
            return;
        }
        // Inflated against the container for its layout params but not attached, then routed
        // through the View overload.
        setContentView(getLayoutInflater().inflate(layoutResID, contentContainer, false));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (contentContainer == null) {
            super.setContentView(view, params);
            return;
        }
        view.setLayoutParams(params);
        setContentView(view);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Activity 在这里把未变的标题再交给 onTitleChanged：界面自己写进标题栏的字不被它盖掉
        postCreating = true;
        super.onPostCreate(savedInstanceState);
        // Cleared after the platform's pass, so later setTitle calls update titleView again.
        postCreating = false;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null && !postCreating) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so the lifecycle handler hears about it as it does
            // for the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- 钩子（同一个钩子的几个名字都会被调用） ----

    /** 设置界面之前（在这里 requestFeature） */
    protected void preInit() {
    }

    /** 标题栏，返回 null 时用默认的 Toolbar */
    protected View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** 标题栏下面的内容 */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Asked only when createContentView returns null.
     */
    protected View inflateContent(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** 自己调用 setContentView 的布局钩子 */
    protected void setupLayout() {
    }

    /**
     * Like the other layout hooks, this is called only when neither content hook returned a view.
     */
    protected void initLayout() {
    }

    protected void setupView() {
    }

    protected void setContentLayout() {
    }

    protected void initContentView() {
    }

    protected void setupActionBar() {
    }

    /** 盖在整个界面上面的视图（引导、菜单、加载中） */
    protected View createGuideView(LayoutInflater inflater, ViewGroup parent) {
        // A non-null view is stacked above the whole screen and fills the root.
        return null;
    }

    /**
     * The view hooks initViews, initView and bindViews run in that order, all after the layout
     * exists.
     */
    protected void initViews() {
    }

    protected void initView() {
    }

    protected void bindViews() {
    }

    /**
     * Runs after the view hooks and before the data hooks.
     */
    protected void initTitle() {
    }

    protected void initData() {
    }

    protected void initData3() {
    }

    protected void loadData() {
    }

    protected void setupData() {
    }

    /**
     * The last subclass hook in onCreate, called after the four data hooks.
     */
    protected void startLoading() {
    }

    // ---- 窗口和标题栏 ----

    public void requestFeature(int featureId) {
        // Must be called before content is set (in preInit), because window features have to be
        // requested before setContentView. FEATURE_NO_TITLE also hides the base header.
        if (featureId == Window.FEATURE_NO_TITLE) {
            noTitle = true;
        }
        supportRequestWindowFeature(featureId);
    }

    /**
     * Alias for requestFeature, as is setupWindowFeature.
     */
    protected void applyWindowStyle(int featureId) {
        requestFeature(featureId);
    }

    protected void setupWindowFeature(int featureId) {
        requestFeature(featureId);
    }

    /**
     * 标题栏的显示选项（ActionBar.DISPLAY_*）。
     */
    protected void setActionBarOptions(int options) {
        // Stored first so that options set before a toolbar exists are applied by attachToolbar
        // later. They are applied at once only when both an action bar and a toolbar are present.
        displayOptions = options;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && toolbar != null) {
            actionBar.setDisplayOptions(options);
        }
    }

    /**
     * Each of these five setters simply forwards to setActionBarOptions.
     */
    protected void setActionBarMode(int options) {
        setActionBarOptions(options);
    }

    protected void setTitleType(int options) {
        setActionBarOptions(options);
    }

    protected void setShowMode(int options) {
        setActionBarOptions(options);
    }

    protected void setViewState(int options) {
        setActionBarOptions(options);
    }

    protected void setDisplayMode(int options) {
        setActionBarOptions(options);
    }

    /** 用界面自己布局中的 Toolbar 作标题栏 */
    protected void setupToolbar(Toolbar bar) {
        // Ignores null and the bar already attached. Otherwise it hides the base header and points
        // titleView at the bar's R.id.title TextView, or null if there is none. It relies on
        // headerView, so it must run after buildLayout.
        if (bar != null && bar != attachedToolbar) {
            headerView.setVisibility(View.GONE);
            View title = bar.findViewById(R.id.title);
            titleView = title instanceof TextView ? (TextView) title : null;
            attachToolbar(bar);
        }
    }

    protected void setToolbar(Toolbar bar) {
        setupToolbar(bar);
    }

    protected void initToolbar(Toolbar bar) {
        setupToolbar(bar);
    }

    public ToolbarHelper getToolbarHelper() {
        // Created lazily, one per activity; getTitleBar returns the same instance.
        if (toolbarHelper == null) {
            toolbarHelper = new ToolbarHelper();
        }
        return toolbarHelper;
    }

    public ToolbarHelper getTitleBar() {
        return getToolbarHelper();
    }

    public FragmentManager getFragmentHelper() {
        return getSupportFragmentManager();
    }

    /**
     * 登录状态变化后刷新菜单。
     */
    protected void refreshLoginState() {
        // supportInvalidateOptionsMenu makes the options menu get built again.
        supportInvalidateOptionsMenu();
    }

    public class ToolbarHelper {
        public void setTitle(CharSequence title) {
            // Goes through Activity.setTitle, which calls onTitleChanged, so titleView is updated
            // too.
            BaseActivity.this.setTitle(title);
        }

        public void setHomeAsUpEnabled(boolean enabled) {
            // Does nothing when the window has no action bar.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
            }
        }
    }

    // ---- 广播 ----

    protected void registerAction(String action) {
        if (actionFilter == null) {
            actionFilter = new IntentFilter();
            actionFilter.setPriority(1); // 有序广播(扫出的码)先到界面，再到清单里的接收者
        }
        // A duplicate action returns early, so the receiver is not registered again.
        if (actionFilter.hasAction(action)) {
            return;
        }
        actionFilter.addAction(action);
        // The system keeps the filter as it was at registration. The receiver is therefore
        // unregistered and registered again with the larger filter, for example {a} and then {a,
        // b}, and stays registered exactly once.
        if (receiverRegistered) {
            unregisterReceiver(actionReceiver);
        }
        registerReceiver(actionReceiver, actionFilter);
        receiverRegistered = true;
    }

    protected void registerBroadcastAction(String action) {
        registerAction(action);
    }

    protected void addBroadcastAction(String action) {
        registerAction(action);
    }

    protected void registerReceiverAction(String action) {
        registerAction(action);
    }

    /** 收到 registerAction 注册的广播 */
    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    /**
     * Despite its name, this is an activity hook; the receiver calls it and the other four hooks
     * for every action, so subclasses must check intent.getAction() themselves.
     */
    protected void onReceive(Context context, Intent intent) {
    }

    protected void handleBroadcast(Context context, Intent intent) {
    }

    protected void onReceiveBroadcast(Context context, Intent intent) {
    }

    protected void onGoodsChanged(Context context, Intent intent) {
    }

    // ---- 生命周期转给 AppManager 的处理器 ----

    @Override
    protected void onStart() {
        // Each forwarding callback runs super first and then notifies the handler.
        super.onStart();
        if (lifecycleHandler != null) {
            lifecycleHandler.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (lifecycleHandler != null) {
            lifecycleHandler.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHandler != null) {
            lifecycleHandler.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHandler != null) {
            lifecycleHandler.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleHandler != null) {
            lifecycleHandler.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the handler and AppManager are told and before
        // super.onDestroy. The flag is cleared so that no second unregister happens.
        if (receiverRegistered) {
            unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
        if (lifecycleHandler != null) {
            lifecycleHandler.onDestroy();
        }
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (lifecycleHandler != null) {
            // The handler is notified before super.onBackPressed, which may finish the activity.
            lifecycleHandler.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (lifecycleHandler != null) {
            // The handler is only told that a new intent arrived; it does not receive the Intent.
            lifecycleHandler.onNewIntent();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (lifecycleHandler != null) {
            lifecycleHandler.onWindowFocusChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleHandler != null) {
            lifecycleHandler.onSaveState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (lifecycleHandler != null) {
            lifecycleHandler.onRestoreState();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (lifecycleHandler != null) {
            lifecycleHandler.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (lifecycleHandler != null) {
            lifecycleHandler.onTrimMemory();
        }
    }
}
