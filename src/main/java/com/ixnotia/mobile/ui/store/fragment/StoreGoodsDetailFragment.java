/*
 * Shows the detail page of one goods item inside GoodsDetailActivity, built from shop and item
 * JSON passed in the fragment arguments. initFindView parses that JSON, fills the header texts and
 * images, and starts three things: an auto-scrolling top banner with dot indicators, a square
 * image pager with a page counter, and child fragments for retail and wholesale or schedule
 * pricing, plus optional embedded web pages. initData depends on the views and AQuery instance
 * that initFindView sets up. The shelf button state is set at setup, refreshed when the publish
 * screen returns, and reported back to the host through checkPutawayResult. The banner loop stops
 * in onStop and the flash-sale countdown is cancelled in onDestroyView.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.adapter.BannerPagerAdapter;
import com.ixnotia.mobile.fragment.GoodsRetailFragment;
import com.ixnotia.mobile.fragment.GoodsScheduleFragment;
import com.ixnotia.mobile.fragment.WholesaleFragment;
import com.ixnotia.mobile.model.ActivityModel;
import com.ixnotia.mobile.model.DynamicPrice;
import com.ixnotia.mobile.model.GoodsItemDetailResult;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.productmanage.ProductPublishActivity;
import com.ixnotia.mobile.ui.shopping.model.TimeModel;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.ui.store.model.EnsureModel;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.utils.DateFormatter;
import com.ixnotia.mobile.utils.DateUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the page listener for the lower goods-image pager, while the top banner uses its own
 * anonymous listener. It also implements GoTopListener so the hosting activity can scroll the
 * detail back to the top.
 */
public class StoreGoodsDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, GoodsDetailActivity.GoTopListener {

    private TextView flashSaleTimeText;
    private TextView flashSaleText;
    private ImageView activityImage;

    public interface ResultCallback {
        void onResult(String JsonResult);
    }

    /**
     * Request code for the publish screen; onActivityResult reacts only to results that carry this
     * code.
     */
    public static final int REQUEST_PUBLISH = 1;
    private TextView enterShopText;
    private TextView contactSellerText;
    private BitmapDrawable defaultBitmap;
    private BannerPagerAdapter topImageAdapter;
    private ImageView categoryImage;
    private TextView majorText;
    private GoodsDetailModel goodsDetail;
    private TextView titleText;
    private TextView productNameText;
    private TextView descriptionText;
    private TextView companyNameText;
    private TextView timeRemainingText;
    private TextView outOfStockText;
    private TextView outTimeRemainingText;
    private ViewPager topImagePager;
    private LinearLayout dotLayout;
    private TextView discountText;
    private TextView salePriceText;
    private AQuery aQuery;
    /**
     * Large image URLs filled once in initFindView and shared by the banner adapter,
     * ImagePagerAdapter and the page counter, so all three agree on the page count.
     */
    private List<String> imageUrls = new ArrayList<>();
    private ImageView companyPic;
    /**
     * One indicator per banner page, in page order, so an index here is also a banner position.
     */
    private List<ImageView> dotViews = new ArrayList<>();
    /**
     * Last selected banner position, written by the banner listener and read by
     * currentPageHandler.
     */
    private int currentPage = 0;
    /**
     * Position whose dot is currently highlighted; the banner listener and autoScrollHandler both
     * overwrite it.
     */
    private int lastPage = 0;
    private BitmapDrawable avatarPlaceholder;
    private ViewGroup companyLayout;
    private WeiShop weiShop;
    private LinearLayout timeRemainingLayout;
    private int imageWidth;
    public static final String WEI_SHOP_KEY = "weishop";
    public static final String GOODS_ITEM_KEY= "goodsItem";
    /**
     * Extra read from the publish screen's result; the value 1 means the item is now on the shelf.
     */
    public static final String IS_ON_SHELVES_KEY= "IsOnShevles";
    private TextView pageIndexText;
    private TextView salesVolumeText;
    private ScrollView detailScrollView;
    private ViewPager goodsImagePager;
    private FrameLayout retailContainer;
    private FrameLayout wholesaleContainer;
    private FrameLayout scheduleContainer;
    private LinearLayout upLayout;
    private TextView upFlagText;
    private LoginManager oauthManager;
    private LinearLayout promiseLayout;
    private LayoutInflater inflater;
    /**
     * Parsed from sellAttr in initData; when that parse yields nothing it becomes a
     * first-choice-only copy of sellAttrPrice.
     */
    private DynamicPrice dynamicPrice;
    /**
     * Set only when sellAttr is non-empty, so it stays null otherwise; copyPriceProperties accepts
     * null as a source.
     */
    private DynamicPrice sellAttrPrice;
    private GoodsRetailFragment retailFragment;
    private WholesaleFragment wholesaleFragment;
    private GoodsScheduleFragment scheduleFragment;
    private LinearLayout betweenRetailWholesaleView;
    private BitmapDrawable productPlaceholder;
    private ImManager shareHelper;
    /**
     * Read from "extra_source_from" with default 0. Zero selects the retail and wholesale pricing
     * blocks; any other value selects the schedule block and allows the same-series web block.
     */
    private int sourceFrom;
    /**
     * Raw item JSON handed unchanged to WholesaleFragment, whereas the retail and schedule
     * fragments receive goodsDetail serialized again.
     */
    private String goodsItemJson = "";
    private LinearLayout flashSaleLayout;
    /**
     * Created by startFlashSaleCountdown; cancelled and cleared in onDestroyView so ticks no
     * longer write to views that are gone.
     */
    private CountDownTimer flashSaleTimer;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Kept so ImagePagerAdapter.instantiateItem can inflate its pages.
        this.inflater = inflater;

        return inflater.inflate(R.layout.fragment_goods_detail, container, false);
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        // Bound to the activity and used for every remote image load in this fragment and its
        // adapter.
        aQuery = new AQuery(getActivity());
        ((GoodsDetailActivity)getActivity()).setGoTopListener(this);
        final Bundle arguments = getArguments();
        // A parse failure is only printed, and setup continues with whatever fields were assigned
        // before the failure.
        try {
            weiShop = JSON.parseObject(arguments.getString(WEI_SHOP_KEY), WeiShop.class);
            goodsItemJson = arguments.getString(GOODS_ITEM_KEY);
            goodsDetail = JSON.parseObject(arguments.getString(GOODS_ITEM_KEY), GoodsDetailModel.class);
            // When the shop has no photo, the item's shop image takes its place.
            if (weiShop != null) // a guest has no shop
                weiShop.setPhoto(TextUtils.isEmpty(weiShop.getPhoto()) ? goodsDetail.getWeiImg() : weiShop.getPhoto());
            sourceFrom = arguments.getInt("extra_source_from", 0);
            // Parsed only when present, so an item without sell attributes leaves sellAttrPrice
            // null.
            if(!TextUtils.isEmpty(goodsDetail.getSellAttr())){
                sellAttrPrice = JSON.parseObject(goodsDetail.getSellAttr(), DynamicPrice.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        contactSellerText = (TextView) rootView.findViewById(R.id.tv_contact_seller);
        enterShopText = (TextView) rootView.findViewById(R.id.tv_enter_shop);
        // The enter-shop text and the company block both open the same shop through openShop with
        // the item's weiNo.
        enterShopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsDetail != null) {
                    openShop(goodsDetail.getWeiNo());
                }
            }
        });

        contactSellerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chat with the seller that carries the item id, title and first image
                // URL, or an empty string when the item has no images.
                shareHelper.openChatWithGoods(getActivity(), String.valueOf(goodsDetail.getWeiNo()), goodsDetail.getWeiName(), goodsDetail.getWeiImg(),
                        String.valueOf(goodsDetail.getProductId()), goodsDetail.getTitle(),
                        (goodsDetail.getImgList() != null && !goodsDetail.getImgList().isEmpty()) ? goodsDetail.getImgList().get(0) : "");

            }
        });

        //  Company info
        companyLayout = (LinearLayout) rootView.findViewById(R.id.ll_provider_company);
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsDetail != null)
                    openShop(goodsDetail.getWeiNo());
            }
        });

        defaultBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        categoryImage = (ImageView) rootView.findViewById(R.id.iv_supType);
        majorText = (TextView) rootView.findViewById(R.id.tv_major);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        productNameText = (TextView) rootView.findViewById(R.id.tv_product_name);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_description);
        companyNameText = (TextView) rootView.findViewById(R.id.tv_companyName);
        timeRemainingText = (TextView) rootView.findViewById(R.id.tv_time_remaining);
        dotLayout = (LinearLayout) rootView.findViewById(R.id.ll_dotLayout);
        timeRemainingLayout = (LinearLayout) rootView.findViewById(R.id.ll_time_remaining);

        topImagePager = (ViewPager) rootView.findViewById(R.id.vp_image);
        // Keeps up to five pages on each side alive, so banner pages are not rebuilt while the
        // loop cycles.
        topImagePager.setOffscreenPageLimit(5);
        topImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection, manual or automatic, cancels the pending step and schedules a
                // new one 2 s later from this position. A swipe therefore delays the next
                // automatic advance by a full 2 seconds.
                currentPage = position;

                autoScrollHandler.removeMessages(0);
                Message loopMsg = Message.obtain();
                loopMsg.what = 0;
                loopMsg.obj = position;
                autoScrollHandler.sendMessageDelayed(loopMsg, 2000);

                // Moves the highlight only while lastPage is a valid dot index, so an empty dot
                // list is never indexed.
                if (lastPage < dotViews.size()) {
                    dotViews.get(lastPage).setBackgroundResource(R.drawable.dot_normal);
                    dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
                }
                lastPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The banner and its dots are built only when the item has an image list; imageUrls takes
        // the large variants.
        if (goodsDetail.getImgList() != null) {
            imageUrls.clear();
            imageUrls.addAll(goodsDetail.getImgListLarge());

            topImageAdapter = new BannerPagerAdapter(getChildFragmentManager(), imageUrls, aQuery, defaultBitmap.getBitmap());

            topImagePager.setAdapter(topImageAdapter);

            // Must follow the adapter creation because the dot count comes from
            // topImageAdapter.getCount().
            initDotIndicators();
        }

        discountText = (TextView) rootView.findViewById(R.id.tv_discount);
        salePriceText = (TextView) rootView.findViewById(R.id.tv_sale_price);
        activityImage = (ImageView) rootView.findViewById(R.id.iv_activity_img);
        promiseLayout = (LinearLayout) rootView.findViewById(R.id.ll_promise);
        companyPic = (ImageView) rootView.findViewById(R.id.iv_companyPic);

        outOfStockText = (TextView) rootView.findViewById(R.id.tv_notice_out_of_stock);
        outTimeRemainingText = (TextView) rootView.findViewById(R.id.tv_notice_out_time_remaining);

        // The category badge is hidden when the item has no badge URL.
        if (!TextUtils.isEmpty(goodsDetail.getIdentityCategoryImg())) {
            aQuery.id(categoryImage).image(goodsDetail.getIdentityCategoryImg());
        } else {
            categoryImage.setVisibility(View.GONE);
        }
        majorText.setText(goodsDetail.getBusContent());
        titleText.setText(goodsDetail.getTitle());

        productNameText.setText(goodsDetail.getTitle());
        descriptionText.setText(goodsDetail.getMinTitle());
        companyNameText.setText(goodsDetail.getWeiName());

        avatarPlaceholder = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_avatar);
        productPlaceholder = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);

        // Loads the shop avatar with memory and file caching, a fade-in for network loads, and the
        // ic_avatar bitmap shown until the image arrives.
        aQuery.id(companyPic).image(goodsDetail.getWeiImg(), true, true, imageWidth,
                R.drawable.ic_avatar, avatarPlaceholder.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
        // Seeds the auto-scroll loop at position 0. Each handled message schedules the next one,
        // so the loop runs until onStop removes the pending message.
        Message loopMsg = Message.obtain();
        loopMsg.what = 0;
        loopMsg.obj = 0;
        autoScrollHandler.sendMessageDelayed(loopMsg, 2000);

        // Page index
        pageIndexText = (TextView) rootView.findViewById(R.id.tv_page_index);

        // Sales Volume
        salesVolumeText = (TextView) rootView.findViewById(R.id.tv_sales_volume);
        detailScrollView = (ScrollView) rootView.findViewById(R.id.sc_goods_detail);
        // Goods detail image
        goodsImagePager = (ViewPager) rootView.findViewById(R.id.vp_goods_image);
        ViewGroup.LayoutParams layoutParams = goodsImagePager.getLayoutParams();
        // Sizes the goods pager to the full screen width with an equal height, giving square
        // pages.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = layoutParams.width;
        goodsImagePager.setLayoutParams(layoutParams);
        final ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        goodsImagePager.setAdapter(imagePagerAdapter);
        goodsImagePager.setCurrentItem(0);
        goodsImagePager.setOnPageChangeListener(this);
        goodsImagePager.setEnabled(false);
        // The counter starts at page 1; onPageSelected keeps it current afterwards.
        pageIndexText.setText("1/" + imageUrls.size());
        // Sales are hidden when the count is empty or zero; "12", for example, shows the label, a
        // line break and 12.
        if (TextUtils.isEmpty(goodsDetail.getSellNum()) || Integer.valueOf(goodsDetail.getSellNum()) == 0) {
            salesVolumeText.setVisibility(View.GONE);
        } else {
            salesVolumeText.setText("销量" + "\n" + goodsDetail.getSellNum());
        }
        retailContainer = (FrameLayout) rootView.findViewById(R.id.fl_retail);
        wholesaleContainer = (FrameLayout) rootView.findViewById(R.id.fl_wholesale);
        scheduleContainer = (FrameLayout) rootView.findViewById(R.id.fl_schedule);
        betweenRetailWholesaleView = (LinearLayout) rootView.findViewById(R.id.view_between_wholesale_retail);
        // The source value picks which pricing block is shown; showRetailFragment also decides on
        // the wholesale block.
        if (sourceFrom == 0) {
            showRetailFragment();
        } else {
            showScheduleFragment();
        }

        // up layout
        upLayout = (LinearLayout) rootView.findViewById(R.id.ll_up);
        upFlagText = (TextView) rootView.findViewById(R.id.tv_up_flag);
        // Sets the shelf button only for a logged-in user whose info is loaded and only for items
        // that can be shelved. Otherwise the layout keeps its XML state. The button is disabled
        // with the "down" text when the item belongs to the user or is already shelved; in all
        // other cases it is enabled with the "up" text.
        if (AppContext.getInstance().getToken() != null && AppContext.getInstance().getUserInfo() != null) {
            if (goodsDetail.getIsCanShevles() == 1) {
                if (goodsDetail.getWeiNo() == AppContext.getInstance().getUserInfo().getUserId() || goodsDetail.getIsOnShevles() == 1) {
                    upLayout.setEnabled(false);
                    upFlagText.setText(R.string.search_putaway_down);
                } else {
                    upLayout.setEnabled(true);
                    upFlagText.setText(R.string.search_putaway_up);
                }
            }
        }
        upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a token the user is sent to login. With one, a shelvable item opens the
                // publish flow and any other item shows a message dialog.
                if (!TextUtils.isEmpty(AppContext.getInstance().getToken())) {
                    if (goodsDetail.getIsCanShevles() == 1) {
                        if (goodsDetail.getIsCanShevles() != 1) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confirmDialog.show();
                            confirmDialog.setHeaderVisible(false);
                            confirmDialog.setCancelVisible(false);
                            confirmDialog.setCallbackEnabled(false);

                            String isCanShevlesMsg = goodsDetail.getIsCanShevlesMsg();
                            confirmDialog.setBodyText(TextUtils.isEmpty(isCanShevlesMsg) ? getResources().getString(R.string.cant_on_shelf) : isCanShevlesMsg);

                        } else {
                            // Passes the product id and owner id and waits for REQUEST_PUBLISH, so
                            // onActivityResult can refresh the button.
                            Intent intent = new Intent(getActivity(), ProductPublishActivity.class);
                            intent.putExtra("productID", goodsDetail.getProductId());
                            intent.putExtra("productOwnerId", goodsDetail.getWeiNo());
                            startActivityForResult(intent, REQUEST_PUBLISH);
                        }
                    } else {
                        // Uses the server's reason when one is given, or a built-in default
                        // message otherwise.
                        String isCanShevlesMsg = goodsDetail.getIsCanShevlesMsg();
                        String msg = TextUtils.isEmpty(isCanShevlesMsg) ? "该商品不支持上架！" : isCanShevlesMsg;
                        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                        builder.setMessage(msg);
                        builder.setTitle("提示");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }
        });

        // web
        if (!TextUtils.isEmpty(goodsDetail.getWebUrl())) {
            // The item's description page is embedded only when a web URL is present.
            initWebView(rootView);
        }

        // 同行换款
        if (sourceFrom != 0 && !TextUtils.isEmpty(goodsDetail.demandProductUrl)) {
            // The same-series page is embedded only for a non-zero source that also has a demand
            // URL.
            initSameSeriesWeb(rootView);
        }
        flashSaleLayout = (LinearLayout) rootView.findViewById(R.id.ll_flash_sale);
        flashSaleTimeText = (TextView) rootView.findViewById(R.id.tv_flash_sale_time);
        flashSaleText = (TextView) rootView.findViewById(R.id.tv_flash_sale_text);
        // With an activity, its state image is loaded and the countdown started; without one, both
        // flash-sale labels are hidden.
        if(goodsDetail.activityModel != null){
            if(goodsDetail.activityModel.getStateImage() != null) {
                // Requests the image at 200 dp converted to pixels and falls back to
                // ic_flash_sale.
                aQuery.id(activityImage).image(goodsDetail.activityModel.getStateImage(), true, true, DensityUtils.dip2px(getActivity(), 200),
                        R.drawable.ic_flash_sale);
            }
            startFlashSaleCountdown();
        } else {
            flashSaleText.setVisibility(View.GONE);
            flashSaleTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the schedule fragment once and reuses it on later calls. Its arguments carry
     * goodsDetail as JSON and the source value, and it is shown in fl_schedule under a fixed tag.
     */
    private void showScheduleFragment() {
        scheduleContainer.setVisibility(View.VISIBLE);

        if (scheduleFragment == null) {
            scheduleFragment = new GoodsScheduleFragment();
            Bundle args = new Bundle();
            args.putString("extra_property", JSON.toJSONString(goodsDetail));
            args.putInt("extra_source_from", sourceFrom);
            scheduleFragment.setArguments(args);
        }

        FragmentUtil.showFragment(getActivity(), getChildFragmentManager(), R.id.fl_schedule, scheduleFragment, "schedulefragment");
    }

    /**
     * Always shows the retail fragment. The wholesale fragment and the divider between the two
     * appear only for batch items; otherwise the divider is hidden.
     */
    private void showRetailFragment() {
        retailContainer.setVisibility(View.VISIBLE);

        if (retailFragment == null) {
            retailFragment = new GoodsRetailFragment();
            Bundle args = new Bundle();
            args.putString("extra_property", JSON.toJSONString(goodsDetail));
            args.putInt("extra_source_from", sourceFrom);
            retailFragment.setArguments(args);
        }

        FragmentUtil.showFragment(getActivity(), getChildFragmentManager(), R.id.fl_retail, retailFragment, "retailfragment");

        if (goodsDetail.isBatch()){
            wholesaleContainer.setVisibility(View.VISIBLE);
            betweenRetailWholesaleView.setVisibility(View.VISIBLE);
            if (wholesaleFragment == null) {
                wholesaleFragment = new WholesaleFragment();
                Bundle args = new Bundle();
                args.putString("extra_property", goodsItemJson);
                wholesaleFragment.setArguments(args);
            }
            FragmentUtil.showFragment(getActivity(), getChildFragmentManager(), R.id.fl_wholesale, wholesaleFragment, "wholesalefragment");

        } else {
            betweenRetailWholesaleView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a DetailWebFragment for the item's web URL into fl_web_container.
     */
    private void initWebView(View rootView) {
        final FrameLayout container = (FrameLayout) rootView.findViewById(R.id.fl_web_container);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        DetailWebFragment fragment = new DetailWebFragment();

        transaction.add(R.id.fl_web_container, fragment);
        transaction.commit();
        Bundle args = new Bundle();
        args.putString("url", goodsDetail.getWebUrl());
        fragment.setArguments(args);
        fragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The container is revealed only once loading passes 90 percent, so an
                // almost-finished page is what appears first.
                if (newProgress > 90) {
                    container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onCloseWindow(WebView window) {

            }
        });
    }

    /**
     * Follows the same pattern as initWebView, but for the demand URL in fl_web_same_serias.
     */
    private void initSameSeriesWeb(View rootView) {
        final FrameLayout container = (FrameLayout) rootView.findViewById(R.id.fl_web_same_serias);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        DetailWebFragment fragment = new DetailWebFragment();

        transaction.add(R.id.fl_web_same_serias, fragment);
        transaction.commit();
        Bundle args = new Bundle();
        args.putString("url", goodsDetail.demandProductUrl);
        fragment.setArguments(args);
        fragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress > 90) {
                    container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onCloseWindow(WebView window) {

            }
        });
    }


    @Override
    protected void initData() {
        initEnsureItems();
        shareHelper = ImManager.getInstance();
        if (goodsDetail != null) {
            dynamicPrice = JSON.parseObject(goodsDetail.getSellAttr(), DynamicPrice.class);
        }
        // When sellAttr yields nothing, a fresh DynamicPrice receives the first-choice chain
        // copied from sellAttrPrice.
        if (dynamicPrice == null) {
            dynamicPrice = new DynamicPrice();
            copyPriceProperties(sellAttrPrice, dynamicPrice);
        }

    }

    /**
     * For each guarantee, appends an 11 dp square icon followed by a 12 sp label. The label's 3 dp
     * left and 20 dp right padding spaces the pairs across the row. Views are appended without
     * clearing, so each call adds another full set.
     */
    private void initEnsureItems() {
        List<EnsureModel> ensureModels = goodsDetail.getEnsure();
        if (ensureModels != null) {
            for (int i = 0; i < ensureModels.size(); i++) {
                ImageView ensureIcon = new ImageView(getActivity());
                ensureIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                int iconWidth = DensityUtils.dip2px(getActivity(), 11);
                ensureIcon.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconWidth));
                aQuery.id(ensureIcon).image(ensureModels.get(i).getUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
                TextView ensureText = new TextView(getActivity());
                ensureText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ensureText.setPadding(DensityUtils.dip2px(getActivity(), 3), 0, DensityUtils.dip2px(getActivity(), 20), 0);
                ensureText.setText(ensureModels.get(i).getName());
                ensureText.setTextSize(12);
                ensureText.setTextColor(getResources().getColor(R.color.mystore_header_title));
                promiseLayout.addView(ensureIcon);
                promiseLayout.addView(ensureText);
            }
        }
    }

    /**
     * Drives the banner loop. Each message carries the position just shown; the handler advances
     * one page, or wraps to 0 after the last dot, and posts the next message after 2 s. With 3
     * dots, obj 0 shows page 1 and schedules obj 1, while obj 2 shows page 0 and schedules obj 0.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                int current = (int) msg.obj;
                lastPage = current;

                if (lastPage == dotViews.size() - 1) {
                    topImagePager.setCurrentItem(0);

                    Message loopMsg = Message.obtain();
                    loopMsg.what = 0;
                    loopMsg.obj = 0;
                    autoScrollHandler.sendMessageDelayed(loopMsg, 2000);
                } else {
                    topImagePager.setCurrentItem(current + 1);

                    Message loopMsg = Message.obtain();
                    loopMsg.what = 0;
                    loopMsg.obj = current + 1;
                    autoScrollHandler.sendMessageDelayed(loopMsg, 2000);
                }
            }

        }
    };

    /**
     * Moves the banner back to the last selected position whenever it receives a message.
     */
    private Handler currentPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            topImagePager.setCurrentItem(currentPage);
        }
    };

    @Override
    public void onStop() {
        // Removing the pending message ends the banner loop, because every step schedules the next
        // one.
        if (autoScrollHandler != null)
            autoScrollHandler.removeMessages(0);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (flashSaleTimer != null) {
            flashSaleTimer.cancel();
            flashSaleTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * 初始化滚动条点指示
     */
    private void initDotIndicators() {

        // Builds one dot per banner page with only the first dot highlighted, matching the
        // banner's initial position 0.
        dotLayout.removeAllViews();

        for (int i = 0; i < topImageAdapter.getCount(); i++) {
            ImageView imageDot = new ImageView(getActivity());
            // Dot size and margins are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.setMargins(4, 2, 4, 2);
            imageDot.setLayoutParams(params);
            imageDot.setBackgroundResource(R.drawable.dot_normal);

            dotViews.add(imageDot);

            if (i == 0) {
                dotViews.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
            dotLayout.addView(dotViews.get(i));
        }
    }

    /**
     * Copies the property name and only the first property value (cloned), then recurses into that
     * value's nested price property so the result is a single-path chain. For example, color [red,
     * blue] with red nesting size [S, M] becomes color [red] nesting size [S]. A null source or an
     * empty name leaves the target unchanged.
     */
    private void copyPriceProperties(DynamicPrice source, DynamicPrice target) {
        if (source != null) {
            if (!TextUtils.isEmpty(source.getPropertyName())) {
                target.setPropertyName(source.getPropertyName());
                if (source.getPropertyValuesList().size() > 0) {
                    DynamicPrice.PropertyValues sourceValues = source.getPropertyValuesList().get(0);
                    target.getPropertyValuesList().clear();
                    target.getPropertyValuesList().add(sourceValues.clone());
                    if (sourceValues.getPriceProperty() != null && !sourceValues.getPriceProperty().isEmpty()) {
                        DynamicPrice subTarget = new DynamicPrice();
                        copyPriceProperties(sourceValues.getPriceProperty(), subTarget);
                        if (target.getPropertyValuesList().size() > 0) {
                            // Replaces the nested property carried over by the clone with the
                            // trimmed sub-chain.
                            target.getPropertyValuesList().get(0).setPriceProperty(subTarget);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a WeiShop that carries only the user id and passes it as JSON under WEI_SHOP_KEY,
     * which StoreActivity receives as its shop.
     */
    public void openShop(int userId) {
        WeiShop weiShop = new WeiShop();
        weiShop.setUserId(userId);

        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra(WEI_SHOP_KEY, JSON.toJSONString(weiShop));
        startActivity(intent);
    }

    public GoodsDetailModel getGoodsDetail() {
        return goodsDetail;
    }

    /**
     * Formats the remaining time into the countdown string resource; the null check skips the
     * update before the views exist.
     */
    public void updateCountdown(long timeRemaining) {

        if (timeRemainingText != null) {
            timeRemainingText.setText(String.format(getResources().getString(R.string.tv_time_remaining), DateFormatter.formatTime(timeRemaining)));
        }
    }

    /**
     * Switches the countdown to the ended text and replaces the out-of-stock notice with the
     * ended-time notice.
     */
    public void showActivityEnded() {
        if (timeRemainingText != null) {
            timeRemainingText.setText(R.string.out_time_remaining);
            outOfStockText.setVisibility(View.INVISIBLE);
            outTimeRemainingText.setVisibility(View.VISIBLE);
            outTimeRemainingText.setText(R.string.out_time_remaining_tips);
        }

    }

    /**
     * Only when isPriceTj equals GOODSTYPE[1], returns the first TjInfo whose proChain matches the
     * model text. Every other case returns null.
     */
    public GoodsItemDetailResult.TjInfo findPromotionTj(GoodsItemDetailResult goodsItemDetailResult) {
        if (goodsItemDetailResult.getIsPriceTj() != null && goodsItemDetailResult.getIsPriceTj().equals(GoodsItemDetailResult.GOODSTYPE[1])) {
            for (GoodsItemDetailResult.TjInfo tjInfo: goodsItemDetailResult.getPriceTj()) {
                if (tjInfo.getProChain().equals(goodsItemDetailResult.getModelTextForSalesPromotion())) {
                    return tjInfo;
                }
            }
        }
        return null;
    }

    @Override
    public void onGoTop() {
        detailScrollView.scrollTo(0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Shows a 1-based position over the total; position 2 of 5 images displays "3/5".
        pageIndexText.setText((position + 1) + "/" + imageUrls.size());
    }

    /**
     * A view-based pager in which each page is inflated, loaded through AQuery and removed again
     * in destroyItem. isViewFromObject compares by identity because instantiateItem returns the
     * page view itself.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_goods_detail_image, null);
            ImageView goodsImage = (ImageView) view.findViewById(R.id.iv_goods_image);

            aQuery.id(goodsImage).image(imageUrls.get(position), true, true, 0,
                    R.drawable.ic_product, productPlaceholder.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                    // Opens the viewer with the full large-image list, starting at the tapped
                    // page; the cast requires that list to be an ArrayList.
                    intent.putStringArrayListExtra("extra_images", (ArrayList<String>) goodsDetail.getImgListLarge());
                    intent.putExtra("extra_position", position);
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Applies the same button rule as initFindView, but reads the shelf state from the
     * IS_ON_SHELVES_KEY extra. A missing extra reads as -1 and counts as not shelved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_PUBLISH == requestCode) {
                if (data != null) {
                    if (goodsDetail.getWeiNo() == AppContext.getInstance().getUserInfo().getUserId() || data.getIntExtra(IS_ON_SHELVES_KEY, -1) == 1) {
                        upLayout.setEnabled(false);
                        upFlagText.setText(R.string.search_putaway_down);
                    } else {
                        upLayout.setEnabled(true);
                        upFlagText.setText(R.string.search_putaway_up);
                    }
                }
            }
        }
    }

    /**
     * Compares the button text with the "down" string and, on a match, sets RESULT_OK on the host
     * so its caller learns the item is shelved or owned.
     */
    public void checkPutawayResult() {

        String downText = getResources().getString(R.string.search_putaway_down);
        if (upFlagText.getText().equals(downText)) {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Runs only when server, begin and end times are all present. State 1 counts toward the end
     * time and state 0 toward the begin time. Any other state leaves the duration at 0, so the
     * timer finishes at once and hides the layout.
     */
    private void startFlashSaleCountdown() {

        if (goodsDetail.activityModel.getServerTime() != null && goodsDetail.activityModel.getEndTime() != null && goodsDetail.activityModel.getBeginTime() != null) {
            flashSaleText.setVisibility(View.VISIBLE);
            flashSaleTimeText.setVisibility(View.VISIBLE);
            long remainTime = 0;
            if(goodsDetail.activityModel.getState() == 1) {
                flashSaleText.setText("距结束：");
                remainTime = DateUtils.getDiffMillis(goodsDetail.activityModel.getServerTime(), goodsDetail.activityModel.getEndTime());
            } else if(goodsDetail.activityModel.getState() == 0) {
                flashSaleText.setText("距开始：");
                remainTime = DateUtils.getDiffMillis(goodsDetail.activityModel.getBeginTime(), goodsDetail.activityModel.getServerTime());
            }

            flashSaleTimer = new CountDownTimer(remainTime, 1000) {

                public void onTick(long millisUntilFinished) {
                    TimeModel timeModel = DateUtils.toDhms(millisUntilFinished);

                    // Folds days into hours; 1 day, 2 h, 3 min and 4 s shows "26:03:04".
                    flashSaleTimeText.setText(String.format("%1$02d:%2$02d:%3$02d", (timeModel.getDay() * 24) + timeModel.getHour(),
                                    timeModel.getMinute(), timeModel.getSecond()));
                }

                // Hides the whole flash-sale block when the countdown runs out.
                public void onFinish() {
                    flashSaleLayout.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    public ActivityModel getActivityModel() {
        return goodsDetail.activityModel;
    }

    /**
     * A web fragment whose page can resize its own container through a JavaScript bridge
     * registered as "external".
     */
    public static class DetailWebFragment extends WebFragment {
        public RelativeLayout webContainer;
        /**
         * While false, height requests from the page are ignored.
         */
        public boolean heightAdjustEnabled = true;
        @Override
        protected View getContentView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.fragment_goodsdetail_shejiao_web, null);
        }

        @Override
        protected void initFindView(View rootView) {
            super.initFindView(rootView);
            webContainer = (RelativeLayout) rootView.findViewById(R.id.rl_web);
            MyWebAppInterface myWebAppInterface = new MyWebAppInterface(getActivity(), mWebView) {
                @JavascriptInterface//不能丢
                @Override
                public void adjustHeight(final float height) {
                    // Ignores the request when resizing is turned off or the fragment has no
                    // activity; bridge calls come from a non-UI thread, so the resize is posted to
                    // the UI thread.
                    if (!heightAdjustEnabled || DetailWebFragment.this.getActivity() == null)
                        return;
                    DetailWebFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the fragment may detach
                            // between the bridge call and this run.
                            if (!DetailWebFragment.this.isAdded())
                                return;
                            // Converts the page's CSS height to device pixels; 300 at density 2.0
                            // gives 600 px.
                            int h = (int) (height * DetailWebFragment.this.getActivity().getResources().getDisplayMetrics().density);
                            ViewGroup.LayoutParams params = webContainer.getLayoutParams();
                            params.height = h;
                            webContainer.setLayoutParams(params);
                        }
                    });
                }
            };
            // Pages reach the bridge as external.adjustHeight(height).
            mWebView.addJavascriptInterface(myWebAppInterface, "external");
        }

    }
}
