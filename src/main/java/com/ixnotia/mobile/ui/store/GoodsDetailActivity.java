/*
 * Shows one product's details on a two-page vertical pager and sends the bottom-bar buttons to the
 * retail, wholesale, area or agent purchase, schedule, supply or exchange screens. Page 0 is a
 * native detail fragment and page 1 is a web page. initViews reads the product id, shop number,
 * source and share extras from the launching intent and wires the views. initData3 then posts
 * these values to the goods-detail API; on success it stores the parsed GoodsDetailModel in a
 * field that the adapter, the click handlers and refreshView all read, raises the page count from
 * 0 to 2, and lets refreshView decide which buttons show. The purchase paths serialize that model
 * to JSON for the next screen.
 */
package com.ixnotia.mobile.ui.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.adapter.BasePagerFragmentAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ShareProductModel;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.channelManagement.SupplyAgentActivity;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.fragment.StoreGoodsDetailFragment;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.VerticalViewPager;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class GoodsDetailActivity extends BaseAQActivity implements View.OnClickListener, VerticalViewPager.OnPageChangeListener {

    /**
     * A missing product id defaults to -1, which loadGoodsDetail treats as bad data and closes the
     * screen.
     */
    public static final String EXTRA_PRO_ID = "extra_proid";
    /**
     * A missing shop number defaults to -1 and is still sent to the detail API and the share
     * payload.
     */
    public static final String EXTRA_PRO_WEI_NO = "extra_pro_weino";
    //分享关联页面id
    public static final String EXTRA_SHARE_PAGE_ID = "extra_sharepageid";
    //分享人id
    public static final String EXTRA_SHARE_PAGE_PRODUCER="extra_sharepageproducer";
    //分享是否是首次分享
    public static final String EXTRA_SHARE_ONE="extra_shareone";
    /**
     * 是否可以兑换
     */
    public static final String IS_CAN_EXCHANGE_KEY="IS_CAN_EXCHANGE";
    /**
     * The title may hold HTML, which is reduced to plain text before it is shown; refreshView
     * later replaces it with the model's title.
     */
    public static final String TITLE_KEY = "title";
    /**
     * When true, refreshView adds spl=1 to the web URL and scrolls straight to the web page.
     */
    public static final String IS_NEED_SHOW_COMMENT_KEY= "isNeedShowComment";
    public static final String GOODS_ITEM_KEY ="goodsItem";
    /**
     * Values 1 and 2 switch the bottom bar to the area/agent layout, and 2 also sends purchase and
     * schedule to AreaPurchaseActivity; any other value shows the retail layout.
     */
    public static final String EXTRA_SOURCE_FROM = "extra_source_from";
    /**
     * Set only by the purchase and schedule clicks, so other paths forward 0 or whatever value was
     * set last.
     */
    public static final String EXTRA_PURCHASE_OR_SCHEDULE = "extra_purchase_or_schedule";
    public static final int TYPE_PURCHASE = 1;
    public static final int TYPE_SCHEDULE = 2;
    public VerticalViewPager viewPager;
    private GoodsDetailPagerAdapter pagerAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Stays 0 until the detail loads, so the adapter reports no pages and no fragment is built
     * before goodsDetail exists.
     */
    private int pageCount = 0;
    /**
     * Both fragments are assigned in the adapter's getItem and stay null until their page is
     * created.
     */
    private StoreGoodsDetailFragment detailFragment;
    private WebFragment webFragment;
    private int productId;
    private int weiNo;
    private LinearLayout bottomLayout;
    private LinearLayout goTopLayout;
    private ImageView goTopImage;
    private GoTopListener goTopListener;
    private WeiShop weiShop;
    /**
     * Page 1's fragment reads this into its bundle when it is created; a fragment that already
     * exists gets the URL through loadUrl in refreshView.
     */
    private String wapUrl = "";
    private boolean needShowComment = false;
    private GoodsDetailModel goodsDetail;

    private LinearLayout retailLayout,areaAndAgentLayout;
    private Button retailButton;
    private Button wholesaleButton;
    private Button exchangeButton;
    private Button purchaseButton;
    private Button scheduleButton;
    private Button supplyButton;
    private int sourceFrom;
    private int purchaseOrSchedule;
    private Double price;
    /**
     * The three share values default to 0, and 0 means the extra was absent, so they are added to
     * the request only when nonzero.
     */
    private Integer sharePageProducer=0;
    private Integer shareOne=0;
    private Integer sharePageId=0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_mystore_goods_detail, container, false);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
    }

    /**
     * 点击购物车
     * @param view
     */
    public void onShopCartcallBack(View view){
            startActivity(new Intent(GoodsDetailActivity.this,ShoppingCartActivity.class));
    }

    /**
     * 分享
     * @param view
     */
    public void onSharecallBack(View view){

        // The product id comes from the loaded model and the shop number from the intent; the
        // model travels as a JSON string together with the current ticket.
        ShareProductModel model = new ShareProductModel();
        model.pid = goodsDetail.getProductId();
        model.shopNo = weiNo;
        SocialShare share = new SocialShare(GoodsDetailActivity.this, JSON.toJSONString(model), AppContext.getInstance().getTicket(), 1, null);
        share.share(new LoadingDialog(GoodsDetailActivity.this));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void initViews() {
        super.initViews();
        // A random shop from the app context, handed to the detail fragment as JSON.
        weiShop = AppContext.getInstance().getRandomWeiShop();
        Intent intent = getIntent();
        // Without an intent, productId keeps the field default 0, not -1, so the detail request
        // still goes out.
        if (intent != null) {
            sourceFrom = intent.getIntExtra(EXTRA_SOURCE_FROM,0);
            productId = intent.getIntExtra(EXTRA_PRO_ID, -1);
            weiNo = intent.getIntExtra(EXTRA_PRO_WEI_NO, -1);
            needShowComment = intent.getBooleanExtra(IS_NEED_SHOW_COMMENT_KEY, false);
            sharePageProducer=intent.getIntExtra(EXTRA_SHARE_PAGE_PRODUCER,0);
            shareOne=intent.getIntExtra(EXTRA_SHARE_ONE,0);
            sharePageId=intent.getIntExtra(EXTRA_SHARE_PAGE_ID,0);
            String title = intent.getStringExtra(TITLE_KEY);
            if (!TextUtils.isEmpty(title)) {
                setTitle(Html.fromHtml(title).toString());
            }
        }
        // The adapter is attached while pageCount is 0, so the pager stays empty until the load
        // succeeds.
        pagerAdapter = new GoodsDetailPagerAdapter(getSupportFragmentManager());

        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        // the layout's 购买 is the store screen's (MySmallStoreGoodsDetailActivity); here 零售/批发 buy
        findViewById(R.id.btn_buy).setVisibility(View.GONE);
        goTopLayout = (LinearLayout) findViewById(R.id.ll_go_top);
        goTopImage = (ImageView) findViewById(R.id.iv_go_top);
        // Scrolls back to page 0 with animation, then notifies any listener registered through
        // setGoTopListener.
        goTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0,true);
                if(goTopListener!= null){
                    goTopListener.onGoTop();
                }
            }
        });
        // refreshView makes one of these two bars visible, depending on sourceFrom.
        retailLayout= (LinearLayout) findViewById(R.id.ll_retail);
        areaAndAgentLayout= (LinearLayout) findViewById(R.id.ll_area_and_agent);

        // Each of the six buttons is dispatched by view id in onClick.
        retailButton = (Button) findViewById(R.id.btn_retail);
        retailButton.setOnClickListener(this);
        wholesaleButton = (Button) findViewById(R.id.btn_wholesale);
        wholesaleButton.setOnClickListener(this);
        scheduleButton = (Button) findViewById(R.id.btn_schedule);
        scheduleButton.setOnClickListener(this);
        purchaseButton = (Button) findViewById(R.id.btn_purchase);
        purchaseButton.setOnClickListener(this);
        supplyButton=(Button)findViewById(R.id.btn_supply);
        supplyButton.setOnClickListener(this);
        exchangeButton=(Button)findViewById(R.id.btn_exchange);
        exchangeButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No parameters go to the base request; the detail request is built in loadGoodsDetail.
        return null;
    }

    @Override
    protected Object getProgressView() {
        // Null until loadGoodsDetail creates the dialog.
        return loadingDialog;
    }

    /**
     * 购买处理
     * @param activityClass 指向的activity
     */
    private void openPurchasePage(Class activityClass){
        new ConfirmDialog(this).requestWindowFeature(Window.FEATURE_NO_TITLE);
        String message = "";
        if (goodsDetail.getIsOnSale() != 1) {
            message = TextUtils.isEmpty(goodsDetail.getNoSaleReason()) ? getResources().getString(R.string.cant_on_sale) : goodsDetail.getNoSaleReason();

            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(GoodsDetailActivity.this);
            builder.setMessage(message);
            builder.setTitle("提示");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else {
            // Sold-out activity item: the retail button was already disabled on load, and the
            // other buttons also stop here.
            if (goodsDetail.activityModel != null && goodsDetail.activityModel.getActId() > 0 && goodsDetail.inventory == 0) {
                return;
            }
            Intent intent = new Intent(GoodsDetailActivity.this, activityClass);
            intent.putExtra(EXTRA_SOURCE_FROM,sourceFrom);
            intent.putExtra("extra_property", JSON.toJSONString(goodsDetail));
            intent.putExtra(EXTRA_PURCHASE_OR_SCHEDULE,purchaseOrSchedule);
            if (goodsDetail.activityModel != null && goodsDetail.activityModel.getActId() > 0) {
                // The activity price is added only while the activity state is 1; for example,
                // actId 5 with state 0 opens the page without actprice.
                if (goodsDetail.activityModel.getState() == 1) {
                    intent.putExtra("actprice", goodsDetail.activityModel.getActPrice());
                }
            }
            GoodsDetailActivity.this.startActivity(intent);

        }
    }
    /**
     * Only greys the button when type is not 1; a 1 leaves the current background as it is and
     * restores nothing.
     */
    private void setButtonStyle(View button, int type) {
        if (1 != type) {
            button.setBackgroundResource(R.drawable.btn_deep_grey);
        }
    }
    @Override
    protected void initData3() {
        super.initData3();
        // Relies on initViews having already read productId and the other extras.
        loadGoodsDetail();
    }

    private void loadGoodsDetail() {
        // -1 is the default for a missing id, so the user sees a toast and the screen closes.
        if (productId == -1) {
            ToastUtils.show(GoodsDetailActivity.this, "商品数据异常");
            finish();
        } else {
            loadingDialog = new LoadingDialog(GoodsDetailActivity.this);
            loadingDialog.setMessage("正在获取商品信息...请稍候...");
            // Cancelling the wait closes the screen, because nothing can be shown without the
            // detail.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GoodsDetailActivity.this.finish();
                }
            });
            Map<String, Object> data = new HashMap<>();
            // Logged-in users send the ticket with from 0; guests send from 1 and no ticket.
            if(AppContext.getInstance().getTicket() != null){
                data.put("tiket",AppContext.getInstance().getTicket());
                data.put("from",0);
            }else{
                data.put("from",1);
            }
            data.put("weiNo",weiNo);
            data.put("productId",productId);
            data.put("source", sourceFrom);
            if(sharePageProducer !=0){
                data.put("sharePageProducer",sharePageProducer);
            }
            if(shareOne!=0){
                data.put("shareOne",shareOne);
            }
            if(sharePageId!=0){
                data.put("sharePageId",sharePageId);
            }
            request(new AQUtil.RequestModel( ApiUrls.GOODS_DETAIL, data), new AQUtil.ResponseCallback() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onSuccess(CallResponse response) {

                    // A null result closes the screen before any view is touched.
                    goodsDetail = response.getResult(GoodsDetailModel.class);
                    if (goodsDetail == null) {
                        finish();
                        return;
                    }
                    // Set before refreshView calls notifyDataSetChanged, so the adapter then
                    // reports both pages.
                    pageCount = 2;
                    // Activity item with zero stock: the retail button is greyed, labelled as sold
                    // out and disabled.
                    if (goodsDetail.activityModel != null && goodsDetail.activityModel.getActId() > 0) {
                        if (goodsDetail.inventory == 0) {
                            retailButton.setBackground(getResources().getDrawable(R.drawable.btn_grey));
                            retailButton.setText("已抢光");
                            retailButton.setTextColor(getResources().getColor(R.color.white));
                            retailButton.setEnabled(false);
                        }
                    }
                    // Not on sale: the button is only greyed and stays enabled, so a tap reaches
                    // openPurchasePage and shows the reason dialog.
                    if (goodsDetail.getIsOnSale() != 1) {
                        retailButton.setBackground(getResources().getDrawable(R.drawable.btn_grey));

                    }
                    refreshView();
                }

                @Override
                public void onError(int status, String error) {
                    finish();
                    refreshView();
                }
            });
        }
    }

    private void refreshView() {
        // Also reached after a failed load, when goodsDetail can still be null.
        if(goodsDetail != null) {
            // isCanShevles other than 1 greys both the schedule and the wholesale buttons.
            setButtonStyle(scheduleButton, goodsDetail.getIsCanShevles());
            setButtonStyle(wholesaleButton, goodsDetail.getIsCanShevles());
            setTitle(goodsDetail.getTitle());
            pagerAdapter.notifyDataSetChanged();
            if (needShowComment) {
                wapUrl = addSplParam(goodsDetail.getWapUrl());
                viewPager.setCurrentItem(1, true);
            } else {
                wapUrl = goodsDetail.getWapUrl();
            }
            if (webFragment != null) {
                webFragment.loadUrl(wapUrl);
            }
            // Source 1: a non-agent swaps purchase for supply and an agent gets schedule. Source
            // 2: a store gets schedule.
            if(sourceFrom == 2 || sourceFrom == 1){
                areaAndAgentLayout.setVisibility(View.VISIBLE);
                if(!goodsDetail.isAgent&&sourceFrom == 1){
                    purchaseButton.setVisibility(View.GONE);
                    supplyButton.setVisibility(View.VISIBLE);
                }else if(goodsDetail.isAgent&&sourceFrom == 1){
                    scheduleButton.setVisibility(View.VISIBLE);
                }else if(goodsDetail.isStore&&sourceFrom == 2){
                    scheduleButton.setVisibility(View.VISIBLE);
                }
            }else{
                retailLayout.setVisibility(View.VISIBLE);
            }
            // Batch and booking flags can reveal wholesale or schedule in either bar layout.
            if(goodsDetail.isBatch()){
                wholesaleButton.setVisibility(View.VISIBLE);
            }
            if(goodsDetail.isBook()){
                scheduleButton.setVisibility(View.VISIBLE);
            }
            //是否可以兑换  0 不可以  1可以
            if(goodsDetail.getIsCanExchange()==1&&goodsDetail.getIsOnSale()==1){
                retailButton.setVisibility(View.VISIBLE);
                exchangeButton.setVisibility(View.VISIBLE);
            }else if(goodsDetail.getIsCanExchange()==1&&goodsDetail.getIsOnSale()==0){
                retailButton.setVisibility(View.GONE);
                exchangeButton.setVisibility(View.VISIBLE);
            }else if(goodsDetail.getIsCanExchange()==0&&goodsDetail.getIsOnSale()==1){
                retailButton.setVisibility(View.VISIBLE);
                exchangeButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retail:
                // Of these cases only retail checks for a non-empty ticket and sends guests to
                // login.
                if(!TextUtils.isEmpty(AppContext.getInstance().getTicket())){
                    openPurchasePage(RetailPurchaseActivity.class);
                }else{
                    startActivity(new Intent(GoodsDetailActivity.this,LoginActivity.class));
                }
                break;
            case R.id.btn_wholesale:
                openPurchasePage(WholeSaleActivity.class);
                break;
            case R.id.btn_purchase:
                // Purchase and schedule open the same screen and differ only in the TYPE value
                // they pass.
                purchaseOrSchedule = TYPE_PURCHASE;
                if(sourceFrom == 2) {
                    openPurchasePage(AreaPurchaseActivity.class);
                }else{
                    openPurchasePage(AgentPurchaseActivity.class);
                }
                break;
            case R.id.btn_schedule: {
                purchaseOrSchedule = TYPE_SCHEDULE;
                if(sourceFrom == 2) {
                    openPurchasePage(AreaPurchaseActivity.class);
                }else{
                    openPurchasePage(AgentPurchaseActivity.class);
                }
                break;
            }
            case R.id.btn_supply: {
                // The model's demandId is passed as the agent id for the supply screen.
                Intent intent=new Intent(GoodsDetailActivity.this,SupplyAgentActivity.class);
                intent.putExtra("extra_agent_id",goodsDetail.demandId);
                startActivity(intent);
                break;
            }
            case R.id.btn_exchange: {
                // Exchange opens the retail screen directly, without the on-sale and stock checks
                // in openPurchasePage, and marks it with exchange flag 1.
                Intent intent = new Intent(GoodsDetailActivity.this, RetailPurchaseActivity.class);
                intent.putExtra(EXTRA_SOURCE_FROM, sourceFrom);
                intent.putExtra("extra_property", JSON.toJSONString(goodsDetail));
                intent.putExtra(EXTRA_PURCHASE_OR_SCHEDULE, purchaseOrSchedule);
                intent.putExtra(IS_CAN_EXCHANGE_KEY,1);
                // Unlike openPurchasePage, the activity price is passed for any actId above 0,
                // whatever the activity state.
                if (goodsDetail.activityModel != null && goodsDetail.activityModel.getActId() > 0) {
                    intent.putExtra("actprice", goodsDetail.activityModel.getActPrice());
                }
                GoodsDetailActivity.this.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Picks the separator from whether a query already exists; for example "a.html" becomes
     * "a.html?spl=1" and "a.html?id=3" becomes "a.html?id=3&spl=1".
     */
    private String addSplParam(String url) {
        String param = "&spl=1";
        if (url.contains("?")) {
            url += param;
        } else {
            param = "?spl=1";
            url += param;
        }
        return url;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        System.out.println("position = "+ position);
        if(position == 0){
            goTopLayout.setVisibility(View.GONE);
        }else if(position == 1){
            goTopLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reports pageCount pages and builds each fragment on demand. It stores them in the activity's
     * fields so that refreshView and finish can reach them.
     */
    public class GoodsDetailPagerAdapter extends BasePagerFragmentAdapter {

        public GoodsDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null, but with a count of 2 no other position is
            // requested.
            BaseFragment fragment = null;
            if (position == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_source_from", sourceFrom);
                // The detail page gets the source, the shop and the loaded model, the last two as
                // JSON strings.
                bundle.putString("weishop", JSON.toJSONString(weiShop));
                bundle.putString(GOODS_ITEM_KEY, JSON.toJSONString(goodsDetail));
                detailFragment = new StoreGoodsDetailFragment();
                detailFragment.setArguments(bundle);
                fragment = detailFragment;
            } else if (position == 1) {
                Bundle bundle = new Bundle();
                // The URL is read from wapUrl at the moment the page is built.
                bundle.putString("url", wapUrl);
                bundle.putBoolean("setpadding", true);
                webFragment = new GoodsWebFragment();
                webFragment.setArguments(bundle);
                fragment = webFragment;
            }
            return fragment;
        }
    }

    /**
     * Same as WebFragment but inflates fragment_webview_2, with no parent view.
     */
    public static class GoodsWebFragment extends WebFragment {
        @Override
        protected View getContentView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.fragment_webview_2, null);
        }
    }

    /**
     * Notified after the go-top button has scrolled the pager back to page 0.
     */
    public interface GoTopListener {
        void onGoTop();
    }

    public void setGoTopListener(GoTopListener listener) {
        goTopListener = listener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop_cart, menu);

        MenuItem cartItem = menu.findItem(R.id.action_shop_cart);

        // The toolbar cart requires a non-empty ticket and sends guests to the login screen
        // instead.
        MenuItemCompat.getActionView(cartItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(AppContext.getInstance().getTicket())){
                    startActivity(new Intent(GoodsDetailActivity.this,ShoppingCartActivity.class));
                }else{
                    startActivity(new Intent(GoodsDetailActivity.this,LoginActivity.class));
                }
            }
        });

        return true;
    }

    @Override
    public void finish() {
        // Runs on every close, including load failure and a cancelled wait, and asks the detail
        // page to check its result only if page 0 was ever created.
        if(detailFragment != null){
            detailFragment.checkPutawayResult();
        }
        super.finish();
    }
}
