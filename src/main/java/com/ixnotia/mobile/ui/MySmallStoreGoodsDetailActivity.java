/*
 * Shows one product of the user's own wei shop as a vertical two-page pager, with buy, share and
 * cart actions. initViews takes the shop from AppContext and the product from the intent's JSON
 * extra, closing the screen if either is missing. loadData then fetches the full detail, and until
 * it arrives pageCount is 0 and the pager stays empty. The buy button checks stock against the
 * active cart (the device-keyed local cart without a ticket, the user cart otherwise), adds one
 * unit, bumps the badge and broadcasts GOODS_CHANGE, which onGoodsChanged answers by refreshing
 * the menu. Products whose IsPromotion is 1001 also run a countdown that updates the detail
 * fragment every second.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.fragment.GoodsDetailFragment;
import com.ixnotia.mobile.model.GoodsItem;
import com.ixnotia.mobile.model.GoodsItemDetailResult;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.share.ShareBuilderFactory;
import com.ixnotia.mobile.share.ShareContent;
import com.ixnotia.mobile.share.ShareController;
import com.ixnotia.mobile.utils.DateUtils;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.LoginRedirect;
import com.ixnotia.mobile.widget.FragmentPagerBase;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.ShareDialog;
import com.ixnotia.mobile.widget.VerticalViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MySmallStoreGoodsDetailActivity extends BaseActivity implements GoodsDetailFragment.BuyTextListener {
    /**
     * Intent extra holding the product as JSON. The pager adapter reuses this key for the detail
     * result it hands the fragment.
     */
    public static final String KEY_GOODS_ITEM = "goodsItem";
    /**
     * When set, the end of the countdown moves the pager to the second page instead of ending the
     * promotion display.
     */
    public static final String KEY_SHOW_COMMENT = "isNeedShowComment";
    public VerticalViewPager viewPager;
    private WeiShop weiShop;
    GoodsItem goodsItem;
    GoodsItemDetailResult detailResult;
    Button shareButton;
    Button buyButton;
    private LoadingDialog progressDialog;
    private AQuery aq;
    CartCountManager userCartHelper;
    CartStore localCartHelper;
    GoodsDetailPagerAdapter pagerAdapter;
    private TextView cartBadge;
    ImageView cartAnimView;
    GoodsDetailFragment detailFragment;
    private WebFragment webFragment;
    /**
     * Number of pager pages. It stays 0 until the detail request succeeds, because both pages read
     * detailResult.
     */
    int pageCount = 0;
    ShareDialog shareDialog;
    private ShareController shareHelper;
    boolean showComment = false;

    /**
     * Popup built lazily by createMoreMenu. It is set back to null when an item closes it, so the
     * next call builds a fresh one.
     */
    PopupWindow moreMenu = null;

    boolean showSalesPromotion = false;
    /**
     * Whether the product is collected; it changes only after a collect request that does not
     * return the error text.
     */
    boolean collected = false;
    ViewGroup moreMenuView = null;
    private View collectItem = null;
    private CountDownTimer countDownTimer = null;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mystore_goods_detail);
    }

    @Override
    protected void initViews() {
        super.initViews();
        weiShop = AppContext.getInstance().getWeiShop();

        // With no shop the screen closes and the login flow starts. The early return leaves every
        // later field unset, which is why loadData checks these fields again.
        if (weiShop == null) {
            finish();
            LoginHelper.login(this);
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            goodsItem = JSON.parseObject(intent.getStringExtra(KEY_GOODS_ITEM), GoodsItem.class);
            showComment = intent.getBooleanExtra(KEY_SHOW_COMMENT, false);
        }

        // A missing extra leaves goodsItem null, so the screen shows an error toast and closes.
        if (goodsItem == null) {
            Toast.makeText(this, R.string.shopping_net_error, Toast.LENGTH_SHORT).show();

            finish();
            return;
        }

        shareHelper = ShareBuilderFactory.createController(this, 3);
        setTitle(goodsItem.getName());
        pagerAdapter = new GoodsDetailPagerAdapter(getSupportFragmentManager());

        // The adapter starts with zero pages; loadData fills it once the detail arrives.
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        registerAction("com.ixnotia.mobile.action.GOODS_CHANGE");
        if (AppContext.getInstance().getTicket() != null) {
            userCartHelper = new CartCountManager(this, DisplayUtils.getUserId());
        }
        // 不论是否登录都要初始化本地
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        localCartHelper = new CartStore(this, androidId);

        progressDialog = new LoadingDialog(this);
        aq = new AQuery(this);

        // 闪动动画
        cartAnimView = (ImageView) findViewById(R.id.iv_shopping_anim);

        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();

            }
        });

        buyButton = (Button) findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is chosen by the ticket: the local cart for anonymous use, the user
                // cart otherwise. The product comes from the first fragment in the manager.
                checkAndAddToCart(AppContext.getInstance().getTicket() == null ? localCartHelper : userCartHelper,
                        getCurrentItem());
            }
        });
        // the layout's 购物车 is GoodsDetailActivity's (onShopCartcallBack); here the menu's cart opens it
        findViewById(R.id.btn_cart).setVisibility(View.GONE);
    }

    final void share() {

        // Sharing needs a token, which is checked separately from the ticket used by the carts;
        // without one the user is sent to log in.
        if (AppContext.getInstance().getToken() == null) {
            LoginRedirect.redirect(this);
            return;
        }
        if (weiShop != null) {
            ShareContent sc = ShareBuilderFactory.createContent(shareHelper);

            sc.setTitle(getString(R.string.app_name) + " - " + weiShop.getUserName());
            // The product's own wap URL comes first and the detail's is the fallback; the target
            // stays null if neither is set.
            String wapUrl = null;
            if (!TextUtils.isEmpty(goodsItem.getWapUrl())) {
                wapUrl = goodsItem.getWapUrl();
            } else if (!TextUtils.isEmpty(detailResult.getWapUrl())) {
                wapUrl = detailResult.getWapUrl();
            }

            sc.setText(String.format(getResources().getString(R.string.name_price), goodsItem.getName(),
                    goodsItem.getPrice()));
            sc.setTargetUrl(wapUrl);

            // The image prefers the detail's picture and falls back to the product's, the reverse
            // of the URL order.
            if (!TextUtils.isEmpty(detailResult.getImage()))
                sc.setImageUri(Uri.parse(detailResult.getImage()));
            else if (!TextUtils.isEmpty(goodsItem.getImage()))
                sc.setImageUri(Uri.parse(goodsItem.getImage()));

            shareHelper.share(this, sc, getString(R.string.title_share_myproduct));
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // initViews may already have closed the screen with one of these missing, so no request is
        // made.
        if (weiShop == null || goodsItem == null) {
            finish();
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        // Anonymous calls send "from"=1, while logged-in calls send the ticket under "tiket".
        if (AppContext.getInstance().getTicket() == null) {
            params.put("from", 1);
        } else {
            params.put("tiket", AppContext.getInstance().getTicket());
        }

        params.put("weiNo", weiShop.getUserId());
        params.put("pronum", goodsItem.getProNum());
        // Shows the progress view while the request runs.
        aq.progress(R.id.ll_progress_bar);
        aq.ajax("http://app.shop.example/api/v2/Products/GetProductInfo.ashx", params, String.class,
                new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {

                Result<GoodsItemDetailResult> result = JSON.parseObject(object,
                        new TypeReference<Result<GoodsItemDetailResult>>() {
                        });

                // Without a usable detail neither page can be built, so the screen closes.
                if (result == null || !result.getIsSuc()) {
                    Toast.makeText(MySmallStoreGoodsDetailActivity.this, R.string.no_connect_server, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    return;
                }

                detailResult = result.getValue();

                // Computed before notifyDataSetChanged, because the adapter puts this flag into
                // the detail fragment's arguments when it creates the fragment.
                showSalesPromotion = "1".equals(detailResult.getForN());
                // 判断该商品是否限时秒杀商品
                if (detailResult.IsPromotion == 1001) {
                    pageCount = 2;

                    pagerAdapter.notifyDataSetChanged();

                    startCountdownFromEndTime();
                } else {
                    pageCount = 2;

                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onGoodsChanged(Context context, Intent intent) {
        if ("com.ixnotia.mobile.action.GOODS_CHANGE".equals(intent.getAction())) {
            // FIXME 判断是否登录
            userCartHelper = new CartCountManager(this, DisplayUtils.getUserId());
            // Invalidating the menu reruns onPrepareOptionsMenu, which reads the counts into the
            // badge again.
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void registerAction(String action) {
        super.registerAction(action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFinishing()) {
            return false; // closed in initViews (no wei shop): the carts were never set up
        }
        getMenuInflater().inflate(R.menu.goods, menu);

        final MenuItem shopingCart = menu.findItem(R.id.action_shopping_cart);

        // Taps on a custom action view do not reach onOptionsItemSelected by themselves, so this
        // listener forwards them; here that call only reaches the base class.
        View view = MenuItemCompat.getActionView(shopingCart);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onOptionsItemSelected(shopingCart);

            }
        });
        cartBadge = (TextView) view.findViewById(R.id.tv_tip_goods_count);

        // The badge starts from the active cart's count and is hidden at zero.
        if (cartBadge != null) {
            if (AppContext.getInstance().getTicket() == null) {
                cartBadge.setText("" + localCartHelper.getGoodsCount());
                if (localCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                cartBadge.setText("" + userCartHelper.getGoodsCount());
                if (userCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }

            }
        }

        return true;
    }

    private PopupWindow createMoreMenu(Context context) {
        // Built once and cached. setCollectState applies the current collected flag to the new
        // view.
        if (moreMenu == null) {
            moreMenuView = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.activity_good_detail_top_right_corner, null);

            collectItem = moreMenuView.findViewById(R.id.ll_item_1);

            View item = moreMenuView.findViewById(R.id.ll_item_1);

            item.setOnClickListener(createMenuClickListener());

            item = moreMenuView.findViewById(R.id.ll_item_2);
            item.setOnClickListener(createMenuClickListener());

            item = moreMenuView.findViewById(R.id.ll_item_3);
            item.setOnClickListener(createMenuClickListener());

            setCollectState(collected);

            // The popup is 100dp wide, and the true flag makes it focusable.
            moreMenu = new PopupWindow(moreMenuView, DisplayUtils.dip2px(this, 100.0F),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            moreMenu.setTouchable(true);
            moreMenu.setOutsideTouchable(true);

            // A background drawable is set so that outside touches can dismiss the popup on older
            // Android versions.
            moreMenu.setBackgroundDrawable(new PaintDrawable());
        }
        return moreMenu;
    }

    private void setCollectVisible(boolean visible) {
        if (collectItem != null) {
            collectItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setCollectState(boolean collected) {
        if (collectItem != null) {
            ImageView iv = (ImageView) collectItem.findViewById(R.id.iv_icon);
            iv.setBackgroundResource(collected ? R.drawable.ic_collect_selected : R.drawable.ic_collect);
        }
    }

    private View.OnClickListener createMenuClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Item 1 toggles collect, item 2 only closes the popup, and item 3 closes it and
                // scrolls to the second page.
                switch (v.getId()) {
                    case R.id.ll_item_1: {
                        // Collecting needs a ticket and a loaded detail; without a ticket the user
                        // is sent to log in.
                        if (AppContext.getInstance().getTicket() == null) {
                            Toast.makeText(MySmallStoreGoodsDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                            LoginHelper.login(MySmallStoreGoodsDetailActivity.this);
                            return;
                        }
                        if (detailResult == null)
                            return;
                        // Sends the opposite of the current state, so a collected product gets
                        // uncollected.
                        if (collected) {
                            fetchProNotice(false);
                        } else {
                            fetchProNotice(true);
                        }
                        break;
                    }
                    case R.id.ll_item_2:{
                        if (moreMenu != null) {
                            moreMenu.dismiss();
                            moreMenu = null;
                        }


                        break;
                    }
                    case R.id.ll_item_3: {
                        if (moreMenu != null) {
                            moreMenu.dismiss();
                            moreMenu = null;
                        }

                        // Page 1 is the web page, and it exists only once pageCount is 2.
                        viewPager.setCurrentItem(1, true);
                        break;
                    }
                    default:
                }
            }
        };
    }

    final void fetchProNotice(final boolean isCollect) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tiket", AppContext.getInstance().getTicket());
        param.put("ProductId", goodsItem.getId());
        // Sends itype "1001" to collect and "1002" to uncollect, along with the ticket and product
        // id.
        param.put("itype", isCollect ? "1001" : "1002");
        aq.ajax("http://app.shop.example/api/v2/Products/GetProNotice.ashx", param, String.class,
                new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // A response that arrives after the screen has started closing is dropped.
                if (isFinishing()) {
                    return;
                }

                Result<String> result = JSON.parseObject(object, new TypeReference<Result<String>>() {
                });

                String msg = "";
                // The toast shows the server's message on success, or a fixed error text
                // otherwise. The collected state changes only when the shown text differs from
                // that error text.
                if (result == null || !result.getIsSuc()) {
                    msg = "网络错误";
                } else
                    msg = result.getValue();

                Toast.makeText(MySmallStoreGoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                if (!"网络错误".equals(msg)) {
                    collected = isCollect;
                    setCollectState(collected);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (cartBadge != null) {
            // Made visible first because an earlier pass may have hidden it at zero.
            cartBadge.setVisibility(View.VISIBLE);
            if (AppContext.getInstance().getTicket() == null) {
                cartBadge.setText("" + localCartHelper.getGoodsCount());
                if (localCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                cartBadge.setText("" + userCartHelper.getGoodsCount());
                if (userCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }

            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void incrementCartBadge() {
        if (cartBadge != null) {
            // Works from the displayed number, so a badge reading "2" becomes "3". It does not
            // show a hidden badge; the menu refresh triggered by the broadcast does that.
            int count = Integer.parseInt(cartBadge.getText().toString()) + 1;

            cartBadge.setText("" + count);
        }
    }

    private void checkAndAddToCart(SQLiteOpenHelper helper, PurchasedItem item) {
        // The helper is cast using the same ticket test the caller used to pick it.
        if (AppContext.getInstance().getTicket() == null) {
            int currentCount = ((CartStore) helper).getItemCount(item);

            // Rejects the add when the cart already holds as many as the stock, or when the stock
            // is 0. For example, stock 3 with 3 already in the cart shows the no-stock toast.
            if (currentCount >= item.getStockCount() || item.getStockCount() == 0) {

                Toast.makeText(this, R.string.shopping_no_stackcount, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            int currentCount = ((CartCountManager) helper).getItemCount(item);
            if (currentCount >= item.getStockCount() || item.getStockCount() == 0) {
                Toast.makeText(this, R.string.shopping_no_stackcount, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The overlay image plays the add animation and hides itself when the animation ends.
        cartAnimView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shopping_show_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cartAnimView.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cartAnimView.startAnimation(animation);
        // The item is fetched from the fragment again before it is added.
        addItemToCart(getCurrentItem());
        incrementCartBadge();

        // Broadcasts the cart change, which this activity also receives through onGoodsChanged.
        Intent intent = new Intent();
        intent.setAction("com.ixnotia.mobile.action.GOODS_CHANGE");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick reaches the fragment after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (shareDialog != null)
            shareDialog.dismiss();
    }

    private void addItemToCart(PurchasedItem item) {
        // Lowers the item's own stock by one before adding a single unit to the active cart; for
        // example, a stock of 5 becomes 4.
        item.setStockCount(item.getStockCount() - 1);
        if (AppContext.getInstance().getTicket() == null) {
            localCartHelper.addItem(item, 1);

        } else {
            userCartHelper.addItem(item, 1);
        }
    }

    final PurchasedItem getCurrentItem() {

        // Assumes the first fragment in the manager is the detail page, and returns null when no
        // fragment has been added yet.
        if (getSupportFragmentManager().getFragments().size() > 0) {
            detailFragment = (GoodsDetailFragment) getSupportFragmentManager().getFragments().get(0);
            if (detailFragment != null)
                return detailFragment.getPurchasedItem();
        }
        return null;
    }

    final void startCountdownFromEndTime() {
        // Formatting the current time and parsing it back drops the milliseconds and uses the same
        // pattern the end time must follow. A parse failure ends the promotion display instead of
        // starting a countdown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        try {
            String curTimeStr = sdf.format(new Date());
            Date curDate = sdf.parse(curTimeStr);
            Date endDate = sdf.parse(detailResult.getEndTime());
            long remainingMillis = DateUtils.getDiffMillis(curDate, endDate);

            startCountDown(remainingMillis);
        } catch (Exception e) {
            detailFragment.endPromotion();
            e.printStackTrace();
            Log.e("倒计时", "出错了，请检查");
        }

    }

    private void startCountDown(long remainingMillis) {
        // Ticks once a second with the time left.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Splits the remaining time into parts; for example, 90061000 ms gives 1 day, 1
                // hour, 1 minute and 1 second.
                long day = millisUntilFinished / 86400000;
                long hour = millisUntilFinished % 86400000 / 3600000;
                long minute = millisUntilFinished % 3600000 / 60000;
                long second = millisUntilFinished % 60000 / 1000;
                detailFragment.showCountdown(day, hour, minute, second);
            }

            @Override
            public void onFinish() {
                // With comments requested the pager moves to page 1; otherwise the pager refreshes
                // and the promotion display ends.
                if (showComment) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    pagerAdapter.notifyDataSetChanged();
                    detailFragment.endPromotion();
                }
            }
        };
        countDownTimer.start();
    }

    public class GoodsDetailPagerAdapter extends FragmentPagerBase {

        public GoodsDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the detail page, built from the loaded detail. It also becomes
            // detailFragment, which the countdown updates.
            if (position == 0) {
                Bundle bundle = new Bundle();

                bundle.putString(MySmallStoreActivity.WEISHOP_KEY, JSON.toJSONString(weiShop));
                // Under KEY_GOODS_ITEM this passes the full detail result, not the product from
                // the intent.
                bundle.putString(KEY_GOODS_ITEM, JSON.toJSONString(detailResult));
                bundle.putBoolean("isShowSalesPromotionLayout", showSalesPromotion);
                detailFragment = new GoodsDetailFragment();
                detailFragment.setBuyTextListener(MySmallStoreGoodsDetailActivity.this);

                detailFragment.setArguments(bundle);
                return detailFragment;
            } else if (position == 1) {

                // Position 1 shows the detail's wap images URL in a web page.
                Bundle bundle = new Bundle();
                bundle.putString("url", detailResult.getWapImagesUrl());
                webFragment = new WebFragment();
                webFragment.setArguments(bundle);
                return webFragment;
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    public void setBuyButtonText(String text) {
        buyButton.setText(String.format(getResources().getString(R.string.buy_now), text));
    }
}
