/*
 * Builds the "mine" tab: a user header, role-dependent menu sections, reward statistics and order
 * and product counts, with each tap routed to another screen. initFindView binds the views, reads
 * the shop passed in the arguments, wires the click, refresh and status listeners and registers
 * the broadcast actions that onReceive handles. initData then loads the counts and asks
 * SupplierApplyFlow to refresh the application status. Its onStatusRefreshed callback fetches shop
 * info, copies the identity type onto the login user held by AppContext and calls
 * updateMenuVisibility, which shows or hides sections and starts the reward requests.
 * Pull-to-refresh and several broadcasts repeat parts of this chain.
 */
package com.ixnotia.mobile.ui.mainpage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.DistributionSumModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.net.NetApi;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.MarketManagementActivity;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import com.ixnotia.mobile.ui.NewClientActivity;
import com.ixnotia.mobile.ui.NewProductActivity;
import com.ixnotia.mobile.ui.PaymentDetailsActivity;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.brandagent.MyBrandAgentActivity;
import com.ixnotia.mobile.ui.channelManagement.MyEmployeeAccountListActivity;
import com.ixnotia.mobile.ui.channelManagement.MyInvestmentDemandListActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierActivity;
import com.ixnotia.mobile.ui.flow.ExamineVerifierActivity;
import com.ixnotia.mobile.ui.flow.MySubstituteApplicationActivity;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.factory.ExamineFactoryActivity;
import com.ixnotia.mobile.ui.landingShop.MyDevelopLandingShopActivity;
import com.ixnotia.mobile.ui.mainpage.loader.HomeDataLoader;
import com.ixnotia.mobile.ui.mainpage.widget.AlternativeRelativeLayout;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.productmanage.ProductManageActivity;
import com.ixnotia.mobile.ui.rebate.ExcitationActivity;
import com.ixnotia.mobile.ui.rebate.MyCustomerActivity;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.ui.verifier.DevelopMyAgentActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.window.QrCodeWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the swipe-refresh listener, the click listener for every view in the array built in
 * initFindView, and the status listener of its own SupplierApplyFlow.
 */
public class MineFragment extends BaseAQFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, SupplierApplyFlow.StatusListener {
    /**
     * Created on the first QR tap in showQrCodeDialog and reused on later taps.
     */
    private QrCodeWindow qrCodeDialog;
    /**
     * Checked in onActivityResult: a RESULT_OK reply with this code passes its "count" extra to
     * setCountText.
     */
    private final int REQUEST_COUNT = 4097;

    /**
     * Public request code; on a RESULT_OK reply onActivityResult only asks flowPresenter to
     * refresh the status.
     */
    public static final int REQUEST_REFRESH = 6;
    /**
     * Request code for MyInformationActivity, started from the user_info row; on RESULT_OK the
     * title and shop name are reread from the login user.
     */
    public static final int REQUEST_USER_INFO = 8;

    /**
     * Key of the shop JSON string in this fragment's arguments, and the extra name used when the
     * shop is handed to StoreActivity.
     */
    public static final String WEISHOP_KEY = "weishop";
    public static final String DUKE_KEY = "duke";

    private View userInfoView;
    private ImageView headImage;
    private ImageView qrcodeImage;
    private TextView shopNameText;
    private TextView shopNumText;
    private TextView benefitSmallHeartText;
    private TextView benefitIntegralText;
    private TextView benefitDifferentialText;
    private TextView benefitIncentiveText;
    private TextView consumerMotivationText;
    private TextView consumeSmallHeartText;
    private TextView consumeIntegralText;
    private TextView consumeDifferentialText;
    private TextView moneySumsText;
    private TextView distributionSumsText;
    private TextView supplierSumsText;
    private View contentLayout;
    /**
     * Cast to BitmapDrawable because onReceive needs its Bitmap as the preset image while the
     * avatar reloads.
     */
    private BitmapDrawable defaultAvatar;
    private TextView qrcodeText;
    private TextView shoppingCartText;
    private TextView collectionText;
    private TextView walletText;
    private RelativeLayout myShopLayout;
    private RelativeLayout productManageLayout;
    //我的订单布局
    private RelativeLayout myOrderLayout;
    //会员及会员店动态
    private RelativeLayout memberNoticeLayout;
    //销售渠道管理布局
    private LinearLayout saleManagerLayout;
    //销售渠道管理的文字显示
    private TextView channelText;
    /**
     * Shown in both distributor branches of updateMenuVisibility.
     */
    private TextView distributionText;
    //我的供应商、我的经销商、我的顾客的图片显示
    private LinearLayout distributionManageLayout;
    //发展布局的三个图标
    private RelativeLayout developDistributorLayout;
    private RelativeLayout developSupplierLayout;
    private RelativeLayout developClientLayout;
    //我的经销商、我的供应商、我的顾客布局
    private RelativeLayout myDistributorLayout;
    private RelativeLayout mySupplierLayout;
    private RelativeLayout myClientLayout;
    //新品
    private RelativeLayout upSupplierLayout;
    //新客户
    private RelativeLayout downDistributionLayout;

    /**
     * Like the other AlternativeRelativeLayout rows, these two are first hidden and then asked to
     * updateVisibility in updateMenuVisibility.
     */
    private AlternativeRelativeLayout getOrderLayout;
    private AlternativeRelativeLayout getShopLayout;
    //订单采购单圆点警示
    private ImageView postOrdersDot;
    //我的求购单布局
    private RelativeLayout myPostOrdersLayout;

    //我是认证商
    private LinearLayout verifiedLayout;
    /**
     * Their taps go to flowPresenter.openByStatusType with 1 and 2 rather than to a fixed screen.
     */
    private AlternativeRelativeLayout supplierInLayout;
    private AlternativeRelativeLayout serviceApplyLayout;

    //认证圈
    private LinearLayout zhengtiLayout;
    /**
     * Takes whatever visibility marketManageLayout ends up with in updateMenuVisibility.
     */
    private TextView zhengtiText;
    /**
     * Hidden in initFindView when the login user is not a market manager, and again in
     * updateMenuVisibility before its own updateVisibility runs.
     */
    private AlternativeRelativeLayout marketManageLayout;
    //认证员
    private LinearLayout renzhengyuanLayout;
    /**
     * Hidden at the start of updateMenuVisibility; no later step in that method sets it back to
     * visible.
     */
    private TextView renzhengyuanText;
    private AlternativeRelativeLayout supplierCheckLayout;
    private AlternativeRelativeLayout serviceCheckLayout;
    private AlternativeRelativeLayout factoryCheckLayout;

    /**
     * Hidden in initFindView when the login user is not a batch verifier.
     */
    private AlternativeRelativeLayout myTeamLayout;
    private AlternativeRelativeLayout addMarketLayout;

    //渠道商客户
    private LinearLayout kehuLayout;
    /**
     * Like renzhengyuanText, hidden in updateMenuVisibility with nothing there setting it visible
     * again.
     */
    private TextView kehuText;
    private AlternativeRelativeLayout myAgentLayout;
    //地推点
    private AlternativeRelativeLayout myLandingShopLayout;

    //员工账户管理
    private LinearLayout yuangongLayout;
    /**
     * Takes the visibility of myEmployeeAccountLayout in updateMenuVisibility.
     */
    private TextView yuangongText;
    private AlternativeRelativeLayout myEmployeeAccountLayout;

    //微店帮助
    private RelativeLayout weishopSecretLayout;

    private RelativeLayout collegeLayout;

    private RelativeLayout shareLayout;
    private RelativeLayout settingLayout;

    /**
     * The six statistic cells open ExcitationActivity. The first number is the row (1, 2 or 3) and
     * the second is 1 for the supplier cells and 0 for the distribution cells, the same split
     * loadDistributionSum uses for its type.
     */
    private LinearLayout integralSupplierLayout;
    private LinearLayout weiHeartSupplierLayout;
    private LinearLayout weiBranchSupplierLayout;
    private LinearLayout weiHeartDistributionLayout;
    private LinearLayout weiBranchDistributionLayout;
    private LinearLayout integralDistributionLayout;

    //供应商
    private LinearLayout supplierLayout;
    //经销商
    private LinearLayout distributionLayout;
    //推荐奖励
    private LinearLayout recommendRewardLayout;

    //申请经销商布局和申请成为供应商布局
    private RelativeLayout applyDistributorLayout;
    /**
     * Hidden in the supplier branches of updateMenuVisibility; nothing in this method shows it.
     */
    private RelativeLayout applySupplierLayout;

    /**
     * Hidden only in the branch for a user who is both a distributor and a supplier.
     */
    private TextView shopJoinText;

    /**
     * Each divider is shown together with the section it separates.
     */
    private View supplierDividingView;
    private View distributionDividingView;
    private View recommendRewardDividingView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * First parsed from the arguments and then replaced by the login user each time
     * updateMenuVisibility runs. It is read by loadAvatar, the my_shop and agent taps and the
     * first QR window.
     */
    private WeiShop shop;
    /**
     * Cached host activity, used for intents, density conversion and sending broadcasts.
     */
    private Activity activity;

    /**
     * Written only by setCountText after a REQUEST_COUNT result.
     */
    private TextView messageCountText;
    private TextView pendingCountText;
    /**
     * Comes from the options menu's action view, so it stays null until onCreateOptionsMenu has
     * run; onReceive checks it for null first.
     */
    private ImageView messageDot;

    /**
     * Created in initFindView; every refreshStatus ends in onStatusRefreshed on this fragment.
     */
    private SupplierApplyFlow flowPresenter;
    /**
     * Holds whichever DistributionSumModel arrived last; the type 0 and type 1 requests both write
     * it.
     */
    private DistributionSumModel sumModel;
    private View contentView;
    /**
     * Snapshot of the login user taken in initFindView and used there to hide the team and market
     * rows.
     */
    private LoginUser loginUser;

    /**
     * Inflates fragment_mine without attaching it to the container and keeps the root in
     * contentView.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_mine, container,false);
        return contentView;
    }

    /**
     * Runs once per view creation. The order matters: the activity is cached and the presenter and
     * listeners are set up here before initData triggers any loading.
     */
    @Override
    protected void initFindView(View contentView) {
        super.initFindView(contentView);

        activity = getActivity();
        // Needed for onCreateOptionsMenu to run, and that method is where messageDot is created.
        setHasOptionsMenu(true);
        defaultAvatar = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_avatar);
        // Swipe gestures call onRefresh on this fragment.
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        userInfoView = contentView.findViewById(R.id.user_info);
        headImage = (ImageView) contentView.findViewById(R.id.mine_head);
        qrcodeImage = (ImageView) contentView.findViewById(R.id.mine_qrcode);
        contentLayout = contentView.findViewById(R.id.ll_content);
        shopNameText = (TextView) contentView.findViewById(R.id.mine_shop_name);
        shopNumText = (TextView) contentView.findViewById(R.id.mine_shop_num);

        distributionText = (TextView) contentView.findViewById(R.id.tv_distribution);//经销商文字
        distributionManageLayout = (LinearLayout) contentView.findViewById(R.id.ll_distribution_manage);//我的经销商、供应商、和顾客
        weiHeartDistributionLayout = (LinearLayout) contentView.findViewById(R.id.ll_wei_heart_distribution);//微心
        weiBranchDistributionLayout = (LinearLayout) contentView.findViewById(R.id.ll_wei_branch_distribution);//微支点
        integralDistributionLayout = (LinearLayout) contentView.findViewById(R.id.ll_integral_distribution);//微积分
        integralSupplierLayout = (LinearLayout) contentView.findViewById(R.id.ll_integral_supplier);//微积分
        weiHeartSupplierLayout = (LinearLayout) contentView.findViewById(R.id.ll_wei_heart_supplier);//微心
        weiBranchSupplierLayout = (LinearLayout) contentView.findViewById(R.id.ll_wei_branch_supplier);//微支点
        supplierLayout = (LinearLayout) contentView.findViewById(R.id.ll_supplier);//供应商
        distributionLayout = (LinearLayout) contentView.findViewById(R.id.ll_distribution);//经销商
        recommendRewardLayout = (LinearLayout) contentView.findViewById(R.id.ll_recommend_reward);//推荐奖励
        //申请经销商布局和申请成为供应商布局
        applyDistributorLayout = (RelativeLayout) contentView.findViewById(R.id.rl_apply_distributor);
        applySupplierLayout = (RelativeLayout) contentView.findViewById(R.id.rl_apply_supplier);


        shopJoinText = (TextView) contentView.findViewById(R.id.tv_shop_join);
        supplierDividingView = contentView.findViewById(R.id.v_supplier_dividing);
        distributionDividingView = contentView.findViewById(R.id.v_distribution_dividing);
        recommendRewardDividingView = contentView.findViewById(R.id.v_recommend_reward_dividing);

        //动机
        benefitIncentiveText = (TextView) contentView.findViewById(R.id.benefit_incentive);
        consumerMotivationText = (TextView)contentView.findViewById(R.id.consumer_motivation);
        //供应商统计---------------------------------------------------------
        benefitIntegralText = (TextView) contentView.findViewById(R.id.tv_benefit_integral);
        benefitSmallHeartText = (TextView) contentView.findViewById(R.id.tv_benefit_small_heart);
        benefitDifferentialText = (TextView) contentView.findViewById(R.id.tv_benefit_differential);
        //营销商统计--------------------------------------------------------
        consumeIntegralText = (TextView) contentView.findViewById(R.id.tv_consume_integral);
        consumeSmallHeartText = (TextView) contentView.findViewById(R.id.tv_consume_small_heart);
        consumeDifferentialText = (TextView) contentView.findViewById(R.id.tv_consume_differential);
        //推荐奖励-----------------------------------------------------------
        moneySumsText = (TextView) contentView.findViewById(R.id.tv_money_sums);
        distributionSumsText = (TextView) contentView.findViewById(R.id.tv_distribution_sums);
        supplierSumsText = (TextView) contentView.findViewById(R.id.tv_supplier_sums);


        qrcodeText = (TextView) contentView.findViewById(R.id.qrcode);
        shoppingCartText = (TextView) contentView.findViewById(R.id.shopping_cart);
        collectionText = (TextView) contentView.findViewById(R.id.collection);
        walletText = (TextView) contentView.findViewById(R.id.wallet);
        myShopLayout = (RelativeLayout) contentView.findViewById(R.id.my_shop);
        productManageLayout = (RelativeLayout) contentView.findViewById(R.id.pm);
        //我的订单
        myOrderLayout = (RelativeLayout) contentView.findViewById(R.id.my_order);
        //会员及会员店动态
        memberNoticeLayout = (RelativeLayout) contentView.findViewById(R.id.vg_member_notice);
        //发展布局的三个图标
        developDistributorLayout = (RelativeLayout) contentView.findViewById(R.id.dbn);
        developSupplierLayout = (RelativeLayout) contentView.findViewById(R.id.slr);
        developClientLayout = (RelativeLayout) contentView.findViewById(R.id.clt);
        //我的经销商、我的供应商、我的顾客布局
        myDistributorLayout = (RelativeLayout) contentView.findViewById(R.id.mine_dbn);
        mySupplierLayout = (RelativeLayout) contentView.findViewById(R.id.mine_slr);
        myClientLayout = (RelativeLayout) contentView.findViewById(R.id.d_clt);
        //销售渠道管理布局
        saleManagerLayout = (LinearLayout) contentView.findViewById(R.id.sale_manager);
        channelText = (TextView) contentView.findViewById(R.id.tv_qudao);//销售渠道文字
         upSupplierLayout =  (RelativeLayout) contentView.findViewById(R.id.upSupplier);
        downDistributionLayout = (RelativeLayout) contentView.findViewById(R.id.downDistribution);

        getShopLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.get_shop);
        getOrderLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.get_order);

        postOrdersDot = (ImageView) contentView.findViewById(R.id.iv_post_orders_dot);
        myPostOrdersLayout = (RelativeLayout) contentView.findViewById(R.id.my_post_orders);


        //我是认证商
        verifiedLayout = (LinearLayout) contentView.findViewById(R.id.verified);
        supplierInLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.supplier_in);
        serviceApplyLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.service_apply);

        //认证圈
        zhengtiLayout = (LinearLayout) contentView.findViewById(R.id.ll_zhengti);//认证圈布局
        zhengtiText = (TextView) contentView.findViewById(R.id.tv_zhengti);
        marketManageLayout = (AlternativeRelativeLayout)contentView.findViewById(R.id.mm);
        //认证员

        renzhengyuanLayout = (LinearLayout) contentView.findViewById(R.id.ll_renzhengyuan);
        renzhengyuanText = (TextView) contentView.findViewById(R.id.tv_renzhengyuan);
        supplierCheckLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.supplier_check);
        serviceCheckLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.service_check);
        factoryCheckLayout =  (AlternativeRelativeLayout) contentView.findViewById(R.id.factory_check);

        myTeamLayout = (AlternativeRelativeLayout)contentView.findViewById(R.id.my_team);
        addMarketLayout = (AlternativeRelativeLayout)contentView.findViewById(R.id.add_market);

        kehuLayout = (LinearLayout) contentView.findViewById(R.id.ll_kehu);//渠道商客户布局
        kehuText = (TextView) contentView.findViewById(R.id.tv_kehu);//渠道商客户字体
        //渠道商客户内的布局
        myAgentLayout = (AlternativeRelativeLayout)contentView.findViewById(R.id.my_agent);
        myLandingShopLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.my_landing_shop);


        //员工管理
        yuangongLayout = (LinearLayout) contentView.findViewById(R.id.ll_yuangong);
        yuangongText = (TextView) contentView.findViewById(R.id.tv_yuangong);
        myEmployeeAccountLayout = (AlternativeRelativeLayout) contentView.findViewById(R.id.my_employee_account);
        //帮助中心
        weishopSecretLayout = (RelativeLayout) contentView.findViewById(R.id.weishop_secret);

        collegeLayout = (RelativeLayout) contentView.findViewById(R.id.college);

        shareLayout = (RelativeLayout) contentView.findViewById(R.id.share);
        settingLayout= (RelativeLayout) contentView.findViewById(R.id.setting);

        // With no arguments, or JSON that parses to null, shop stays null and the header keeps its
        // layout text until updateMenuVisibility assigns the login user.
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Parses the same JSON form that the my_shop tap writes with JSON.toJSONString.
            shop = JSON.parseObject(bundle.getString(WEISHOP_KEY), WeiShop.class);
            if (shop != null) {
                shopNameText.setText(shop.getUserName());
                shopNumText.setText("微店号："+shop.getUserId());
                // Called only once a shop is present, because loadAvatar reads shop.getPhoto().
                loadAvatar();

            }
        }
        loginUser = AppContext.getInstance().getLoginUser();
        // A null login user skips both checks, so both rows stay visible until
        // updateMenuVisibility resets them.
        if (loginUser!=null&&!loginUser.isBatchVerifier()) {
            myTeamLayout.setVisibility(View.GONE);
        }
        if (loginUser != null && !loginUser.isMarketManager()) {
            marketManageLayout.setVisibility(View.GONE);
        }


        // Every element must be non-null, because the loop calls setOnClickListener on each; ids
        // not listed here get no listener from this method.
        View[] views = {userInfoView, headImage, qrcodeImage, qrcodeText, shoppingCartText,
                shareLayout, walletText, myShopLayout, productManageLayout, myOrderLayout,
                memberNoticeLayout, developDistributorLayout, developSupplierLayout, developClientLayout, myDistributorLayout,
                mySupplierLayout, myClientLayout,upSupplierLayout,downDistributionLayout, getShopLayout,
                getOrderLayout, myPostOrdersLayout,supplierInLayout,serviceApplyLayout,
                integralSupplierLayout,weiHeartSupplierLayout,weiBranchSupplierLayout,
                integralDistributionLayout,weiHeartDistributionLayout,
                weiBranchDistributionLayout,recommendRewardLayout,applyDistributorLayout,
                applySupplierLayout, marketManageLayout,supplierCheckLayout,serviceCheckLayout,
                factoryCheckLayout, myTeamLayout, addMarketLayout,
                myAgentLayout,myLandingShopLayout,myEmployeeAccountLayout,
                weishopSecretLayout,collegeLayout,collectionText,settingLayout
        };

        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(this);
        }

        // The listener is set here, before initData calls refreshStatus, so the first status
        // result already reaches onStatusRefreshed.
        flowPresenter = new SupplierApplyFlow(activity);
        flowPresenter.setStatusListener(this);

        // Each action string here must match a branch in onReceive, which compares it again by
        // equals.
        registerReceiver("com.ixnotia.mobile.action.PUSH_MESSAGE");
        registerReceiver("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER");
        registerReceiver("com.ixnotia.mobile.action.REFRESH_DATA");
        registerReceiver("com.ixnotia.mobile.action.REFRESH_LOGO");
        registerReceiver("com.ixnotia.mobile.action.CLICK_SELF");
        registerReceiver("com.ixnotia.mobile.action.CLICK_INSTEAD");
        registerReceiver("com.ixnotia.mobile.action.CLICK_APPLY");
        registerReceiver("action_refresh_user_statu");
        registerReceiver("com.wap.ixnotia.mobile.action.DOT_APPLY");
        registerReceiver("com.wap.ixnotia.mobile.action.INSTEAD");
        registerReceiver("com.wap.ixnotia.mobile.action.SELF");
        registerReceiver("com.transfer.page.ixnotia.mobile.action.DOT_APPLY");
        registerReceiver("com.wap.ixnotia.mobile.action.FACTORY_APPLY");


    }

    /**
     * Returns null, so this fragment supplies no request model of its own; its loading starts in
     * initData and the callbacks.
     */
    @Override
    protected AQUtil.RequestModel getRequestModel() {
        return null;
    }

    /**
     * Starts both loading paths: the counts directly, and the menu layout through the status
     * refresh and onStatusRefreshed.
     */
    @Override
    protected void initData() {
        super.initData();
        loadMessageCounts();
        flowPresenter.refreshStatus();
    }

    /**
     * Pushes the spinner's end position 24dp down before showing it, e.g. 48px at density 2.0, so
     * it is visible even when no pull gesture started it.
     */
    private void startRefresh() {
        refreshLayout.setProgressViewOffset(false, 0, DensityUtils.dip2px(getActivity(), 24.0F));
        refreshLayout.setRefreshing(true);
    }

    /**
     * 加载消息数
     */
    private void loadMessageCounts() {
        // One map with the ticket under the "tiket" key is shared by both count requests.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        startRefresh();

        // The order and product counts are requested in parallel, and each callback stops the
        // spinner, so it disappears as soon as the first reply arrives.
        new HomeDataLoader(getActivity()).getOrderCount(params, new NetApi.ResponseCallback() {
            @Override
            public void onResponse(CallResponse response) {
                // On success a result such as {"ordercount":3} sets the label to "(3)". A count of
                // 0 or a missing key leaves the label as it was, so an old count is not cleared.
                if (response != null && response.getStatus() == 1) {
                    JSONObject jo = JSON.parseObject(response.getResult());
                    String key = "ordercount";
                    if (jo.containsKey(key)) {
                        int cout = jo.getInteger(key);
                        if (cout > 0) {
                            ((TextView) getActivity().findViewById(R.id.mine_order_msg_num)).setText("(" + cout + ")");
                        }


                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
                // Reached on every reply, so the spinner is cleared on both the success and the
                // failure paths.
                refreshLayout.setRefreshing(false);
            }
        });
        // Same handling as the order count, using the "procount" key and the product label.
        new HomeDataLoader(getActivity()).getProductCount(params, new NetApi.ResponseCallback() {
            @Override
            public void onResponse(CallResponse response) {
                if (response != null && response.getStatus() == 1) {
                    JSONObject jo = JSON.parseObject(response.getResult());
                    String key = "procount";
                    if (jo.containsKey(key)) {
                        int cout = jo.getInteger(key);
                        if (cout > 0) {
                            ((TextView) getActivity().findViewById(R.id.mine_product_msg_num)).setText("(" + cout + ")");
                        }

                    }
                } else {

                    refreshLayout.setRefreshing(false);
                }

                refreshLayout.setRefreshing(false);

            }
        });

    }

    //隐藏不需要的布局
    private void updateMenuVisibility() {
        LoginUser user = AppContext.getInstance().getLoginUser();
        if (user != null) {
            // Compiles because LoginUser can be assigned to WeiShop; from here on, the shop checks
            // in this method and in the click handlers use the login user.
            shop = user;
            //供应商，营销商
            hideView(getShopLayout);
            hideView(getOrderLayout);
            hideView(supplierInLayout);
            hideView(serviceApplyLayout);
            //认证圈
            hideView(marketManageLayout);
            hideView(supplierCheckLayout);
            hideView(serviceCheckLayout);
            hideView(factoryCheckLayout);
            //渠道商客户
            hideView(myTeamLayout);
            hideView(addMarketLayout);
            hideView(myAgentLayout);
            hideView(myLandingShopLayout);
            //员工管理
            hideView(myEmployeeAccountLayout);
            //先全部隐藏
            hideView(yuangongText);
            hideView(kehuText);
            hideView(renzhengyuanText);
            hideView(zhengtiText);

            // Each row decides for itself after the blanket hide, so a row that no longer applies
            // stays GONE.
            getShopLayout.updateVisibility();
            getOrderLayout.updateVisibility();
            supplierInLayout.updateVisibility();
            serviceApplyLayout.updateVisibility();
            //认证圈
            marketManageLayout.updateVisibility();
            //认证员
            supplierCheckLayout.updateVisibility();

            serviceCheckLayout.updateVisibility();

            factoryCheckLayout.updateVisibility();
            //渠道商客户
            myTeamLayout.updateVisibility();
            addMarketLayout.updateVisibility();
            myAgentLayout.updateVisibility();
            myLandingShopLayout.updateVisibility();
            //员工管理
            myEmployeeAccountLayout.updateVisibility();

            // Runs after updateVisibility so it overrides it: a user who is both a batch and a
            // factory supplier never sees the supplier entry row.
            if (AppContext.getInstance().getLoginUser().isBatchSupplier()&&AppContext.getInstance().getLoginUser().isFactorySupplier()){
                supplierInLayout.setVisibility(View.GONE);//批发供应商+厂家供应商         隐藏“供应商入驻”
            }
            if (AppContext.getInstance().getLoginUser().isBatchVerifierPort()){
                serviceApplyLayout.setVisibility(View.GONE);//认证服务点         隐藏“服务点”
            }

            // The header copies its row, e.g. VISIBLE when myEmployeeAccountLayout came out
            // visible and GONE otherwise. zhengtiLayout follows marketManageLayout the same way.
            yuangongText.setVisibility(myEmployeeAccountLayout.getVisibility());
            zhengtiText.setVisibility(marketManageLayout.getVisibility());
            zhengtiLayout.setVisibility(marketManageLayout.getVisibility());

            // This reads the user fetched at the top of this method. For the brand-side roles it
            // hides the channel, verified, circle,
            // customer and staff sections. It comes after the header mirroring so that it wins
            // over it.
            if (user.isAgentBrandSupplier() || user.isCastellan() || user.isCastellanCandidate() || user.isCaptain() || user.isBrandAgent()) {
                channelText.setVisibility(View.GONE);
                saleManagerLayout.setVisibility(View.GONE);
                //认证商
                verifiedLayout.setVisibility(View.GONE);

                //认证圈和认证员都不显示
                zhengtiText.setVisibility(View.GONE);
                zhengtiLayout.setVisibility(View.GONE);

                kehuText.setVisibility(View.GONE);
                kehuLayout.setVisibility(View.GONE);
                yuangongText.setVisibility(View.GONE);
                yuangongLayout.setVisibility(View.GONE);

            }

            // Three role cases. A distributor who is also any kind of supplier gets both sections
            // plus bonuses and requests type 0, type 1 and loadBonus. A plain distributor gets
            // type 0 and bonuses. A plain supplier gets type 1. Anyone else matches no branch.
            // These branches only show views, so a section shown by an earlier call is not hidden
            // here.
            if (shop.isDistributor() && (shop.isNewSupplier() || shop.isBatchSupplier() || shop.isFactorySupplier())) {
                myShopLayout.setVisibility(View.VISIBLE);
                productManageLayout.setVisibility(View.VISIBLE);
                supplierLayout.setVisibility(View.VISIBLE);
                distributionLayout.setVisibility(View.VISIBLE);
                recommendRewardLayout.setVisibility(View.VISIBLE);
                supplierDividingView.setVisibility(View.VISIBLE);
                distributionDividingView.setVisibility(View.VISIBLE);
                recommendRewardDividingView.setVisibility(View.VISIBLE);
                loadDistributionSum(0);
                loadDistributionSum(1);
                loadBonus();
                shopJoinText.setVisibility(View.GONE);
                distributionText.setVisibility(View.VISIBLE);
                distributionManageLayout.setVisibility(View.VISIBLE);
                applySupplierLayout.setVisibility(View.GONE);
                applyDistributorLayout.setVisibility(View.GONE);
            } else if (shop.isDistributor()) {
                // Within the distributor-only branch a new supplier does not get product
                // management; only batch or factory suppliers do.
                if (shop.isBatchSupplier() || shop.isFactorySupplier()) {
                    productManageLayout.setVisibility(View.VISIBLE);
                }
                myShopLayout.setVisibility(View.GONE);
                distributionLayout.setVisibility(View.VISIBLE);
                recommendRewardLayout.setVisibility(View.VISIBLE);
                distributionDividingView.setVisibility(View.VISIBLE);
                recommendRewardDividingView.setVisibility(View.VISIBLE);
                loadDistributionSum(0);
                loadBonus();
                applyDistributorLayout.setVisibility(View.GONE);
                distributionText.setVisibility(View.VISIBLE);
                distributionManageLayout.setVisibility(View.VISIBLE);
            } else if (shop.isNewSupplier() || shop.isBatchSupplier() || shop.isFactorySupplier()) {
                myShopLayout.setVisibility(View.VISIBLE);
                productManageLayout.setVisibility(View.VISIBLE);
                supplierLayout.setVisibility(View.VISIBLE);
                supplierDividingView.setVisibility(View.VISIBLE);
                loadDistributionSum(1);
                applySupplierLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏View
     * @param view
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * A positive count shows "( 5 )" with spaces inside the brackets. Zero or a negative count
     * makes the label INVISIBLE, which keeps its space in the layout.
     */
    private void setCountText(TextView textView, int count) {
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("( " + count + " )");
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 请求奖励统计
     * @param type
     */
    private void loadDistributionSum(final int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("tiket", AppContext.getInstance().getTicket());

        request(new AQUtil.RequestModel(ApiUrls.DISTRIBUTION_SUM, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                sumModel = callResponse.getResult(DistributionSumModel.class);
                if (type == 0) {
                    // A null award text leaves the label as it was.
                    if (sumModel.getAwardTypeText() != null) {
                        consumerMotivationText.setText(String.valueOf(sumModel.getAwardTypeText()));
                    }
                    // %.2f prints two decimals in the default locale, e.g. 3.456 becomes "3.46";
                    // the star total is printed as is, with no rounding.
                    consumeIntegralText.setText(String.format("%.2f", sumModel.getTotalPrePoint()));
                    consumeSmallHeartText.setText(String.valueOf(sumModel.getTotalPointStar()));
                    consumeDifferentialText.setText(String.format("%.2f", sumModel.getTotalPoint()));
                } else {
                    if (sumModel.getAwardTypeText() != null) {
                        benefitIncentiveText.setText(String.valueOf(sumModel.getAwardTypeText()));
                    }
                    benefitIntegralText.setText(String.format("%.2f", sumModel.getTotalPrePoint()));
                    benefitSmallHeartText.setText(String.valueOf(sumModel.getTotalPointStar()));
                    benefitDifferentialText.setText(String.format("%.2f", sumModel.getTotalPoint()));
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Any failure is shown as a long toast with the server message and leaves the
                // labels unchanged.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取推荐奖励
     */
    private void loadBonus() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());

        request(new AQUtil.RequestModel(ApiUrls.RECOMMEND_BONUS, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                // Expects a result object with totalBonus, distributorBonus and supplierBonus,
                // each printed with two decimals.
                JSONObject jsonResult = JSONObject.parseObject(callResponse.getResult());
                moneySumsText.setText(String.format("%.2f", jsonResult.get("totalBonus")));
                distributionSumsText.setText(String.format("%.2f", jsonResult.get("distributorBonus")));
                supplierSumsText.setText(String.format("%.2f", jsonResult.get("supplierBonus")));
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Loads the shop photo into headImage through AQuery and, once a bitmap arrives, builds a
     * small round copy for the rest of the app.
     */
    private void loadAvatar() {
        BitmapAjaxCallback callback = new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // super runs first so headImage shows the downloaded image before the smaller
                // copies are built.
                super.callback(url, iv, bm, status);
                if (bm != null) {
                    // Scales to the shorter side, then to at most 40dp, then rounds. For a 300x200
                    // photo at density 3.0 the first target is 200 and the second is min(200, 120)
                    // = 120.
                    Bitmap ss100 = DensityUtils.scaleBitmap(bm,
                            Math.min(bm.getWidth(), bm.getHeight()));
                    if (ss100 != null) {
                        Bitmap ss40 = DensityUtils.scaleBitmap(
                                ss100,
                                Math.min(Math.min(ss100.getWidth(), ss100.getHeight()),
                                        DensityUtils.dip2px(activity, 40.0F)));
                        // If the second scaling gives null, the first result is rounded instead.
                        if (ss40 == null) {
                            ss40 = ss100;
                        }
                        Bitmap ss24 = DensityUtils.toRoundBitmap(ss40, ss40.getWidth());
                        if (ss24 != null) {
                            AppContext.getInstance().setBitmap(ss24);
                        }
                    }

                    // Sent whenever a bitmap arrived, even if scaling failed; this fragment also
                    // receives it, and onReceive then reloads headImage from the login user's
                    // photo.
                    activity.sendBroadcast(new Intent("com.ixnotia.mobile.action.REFRESH_LOGO"));
                }
            }

        };
        // ic_avatar is shown when the photo URL fails to load.
        callback.url(shop.getPhoto()).fallback(R.drawable.ic_avatar);
        new AQuery(getActivity()).id(headImage).image(callback);
    }

    /**
     * 携带参数到对应的activity中
     * @param view
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.share:
                Intent intentShare = new Intent(activity, WebExActivity.class);
                intentShare.putExtra("url", UrlConfig.getUrl(activity, "OKWWAPURL_SHAREPROMOTE"));
                intentShare.putExtra("change_href", true);
                startActivity(intentShare);
                break;
            case R.id.user_info:
                // Started for a result so onActivityResult can refresh the title and name after an
                // edit.
                startActivityForResult(new Intent(activity, MyInformationActivity.class), REQUEST_USER_INFO);
                break;
            case R.id.mine_head:
                Intent imagesIntent = new Intent(activity, ImageDetailsActivity.class);
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.clear();
                // The image viewer gets a one-item list with the login user's photo and starts at
                // position 0.
                arrayList.add(AppContext.getInstance().getLoginUser().getPhoto());
                imagesIntent.putStringArrayListExtra("extra_images", arrayList);
                imagesIntent.putExtra("extra_position",0);
                startActivity(imagesIntent);
                break;
            case R.id.mine_qrcode:
                showQrCodeDialog();
                break;
            // The first argument is the row (1, 2 or 3) and the second is 1 for supplier or 0 for
            // distribution.
            case R.id.ll_integral_supplier:
                startExcitation(1, 1);
                break;
            case R.id.ll_wei_heart_supplier:
                startExcitation(2, 1);
                break;
            case R.id.ll_wei_branch_supplier:
                startExcitation(3, 1);
                break;
            case R.id.ll_integral_distribution:
                startExcitation(1, 0);
                break;
            case R.id.ll_wei_heart_distribution:
                startExcitation(2, 0);
                break;
            case R.id.ll_wei_branch_distribution:
                startExcitation(3, 0);
                break;
            case R.id.ll_recommend_reward:
                // 推荐奖励
                Intent rewardIntent = new Intent(getActivity(), PaymentDetailsActivity.class);
                rewardIntent.putExtra("extra_type", 0);
                startActivity(rewardIntent);
                break;
            case R.id.qrcode:
                // Implicit intent, resolved by whichever activity declares this action.
                startActivity(new Intent("com.ixnotia.mobile.action.SCAN_QRCODE"));
                break;
            case R.id.shopping_cart:
                startActivity(new Intent(activity, ShoppingCartActivity.class));
                break;
            case R.id.collection:
                startActivity(new Intent(activity, NewCollectActivity.class));
                break;
            case R.id.wallet:
                startActivity(new Intent(activity,WalletActivity.class));
                break;
            case R.id.my_order:
                intent.setClass(activity, OrdersListActivity.class);
                startActivity(intent);
                break;
            case R.id.my_shop:
                Intent shopIntent = new Intent(activity, StoreActivity.class);
                // Passes the shop in the same JSON form that initFindView reads from its
                // arguments.
                shopIntent.putExtra(WEISHOP_KEY, JSON.toJSONString(shop));
                startActivity(shopIntent);
                break;
            case R.id.pm:
                startActivity(new Intent(activity, ProductManageActivity.class));
                break;
            case R.id.vg_member_notice:
                Intent noticeIntent = new Intent(getActivity(), WebExActivity.class);
                noticeIntent.putExtra("url", UrlConfig.getUrl(getActivity(), "OKWWAPURL_MEMBER_NOTICE"));
                noticeIntent.putExtra("change_href", true);
                startActivity(noticeIntent);
                break;
            // Each develop entry sends a logged-out user to LoginActivity with SINGLE_TOP, which
            // reuses that screen if it is already on top, instead of opening the web page.
            case R.id.dbn:
                // 发展经销商
                if (AppContext.getInstance().getLoginUser() == null) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent);
                } else {
                    Intent intentdb = new Intent(getActivity(), WebExActivity.class);
                    intentdb.putExtra("url", UrlConfig.getUrl(activity, "OKWWAPURL_DEVELOP_DISTRIBUTOR"));
                    intentdb.putExtra("change_href", true);
                    startActivity(intentdb);
                }
                break;
            case R.id.slr:
                // 发展供应商
                if (AppContext.getInstance().getLoginUser() == null) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent);
                } else {
                    Intent intentsl = new Intent(getActivity(), WebExActivity.class);
                    intentsl.putExtra("url", UrlConfig.getUrl(activity, "OKWWAPURL_DEVELOP_SUPPLIER"));
                    intentsl.putExtra("change_href", true);
                    startActivity(intentsl);
                }
                break;
            case R.id.clt:
                // 发展顾客
                if (AppContext.getInstance().getLoginUser() == null) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent);
                } else {
                    Intent intentdc = new Intent(getActivity(), WebExActivity.class);
                    intentdc.putExtra("url", UrlConfig.getUrl(activity, "OKWWAPURL_DEVELOP_CLIENT"));
                    intentdc.putExtra("change_href", true);
                    startActivity(intentdc);
                }
                break;
            case R.id.mine_dbn:
                // 我的经销商
                Intent distributorIntent = new Intent(getActivity(), MyCustomerActivity.class);
                // MyCustomerActivity gets 1 here, 2 for suppliers and 4 for clients, under
                // "extra_type".
                distributorIntent.putExtra("extra_type", 1);
                startActivity(distributorIntent);
                break;
            case R.id.mine_slr:
                // 我的供应商
                Intent supplierIntent = new Intent(getActivity(), MyCustomerActivity.class);
                supplierIntent.putExtra("extra_type", 2);
                startActivity(supplierIntent);
                break;
            case R.id.d_clt:
                // 我的顾客
                Intent clientIntent = new Intent(getActivity(), MyCustomerActivity.class);
                clientIntent.putExtra("extra_type", 4);
                startActivity(clientIntent);
                break;
            case R.id.duke:
                // 公爵品牌商
                Intent dukeIntent = new Intent(getActivity(), MyBrandAgentActivity.class);
                // MyBrandAgentActivity gets a different "scope" per entry: 8 here and 4 for the
                // candidate entry.
                dukeIntent.putExtra("scope", 8);
                startActivity(dukeIntent);
                break;
            case R.id.duke_candidate:
                // 公爵候选品牌商
                Intent dukeCandidateIntent = new Intent(getActivity(), MyBrandAgentActivity.class);
                dukeCandidateIntent.putExtra("scope", 4);
                startActivity(dukeCandidateIntent);
                break;
            case R.id.agent:
                // 品牌商
                Intent agentIntent = new Intent(getActivity(), MyBrandAgentActivity.class);
                // A captain gets scope 1; any other user gets 3.
                if (shop.isCaptain()) {
                    agentIntent.putExtra("scope", 1);
                } else {
                    agentIntent.putExtra("scope", 3);
                }
                startActivity(agentIntent);
                break;
            case R.id.upSupplier:
                // 新品
                Intent upSupplierIntent = new Intent(getActivity(), NewProductActivity.class);
                startActivity(upSupplierIntent);
                break;
            case R.id.downDistribution:
                // 新客户
                Intent downDistributionIntent = new Intent(getActivity(), NewClientActivity.class);
                startActivity(downDistributionIntent);
                break;
            case R.id.get_shop:
                // 我的招商需求
                Intent investIntent = new Intent(getActivity(), MyInvestmentDemandListActivity.class);
                startActivity(investIntent);
                break;
            case R.id.get_order:
                // 我是供应商->抢单
                Intent intentRobPrd = new Intent(getActivity(), WebExActivity.class);
                intentRobPrd.putExtra("url", UrlConfig.getUrl(getActivity(), "OKWWAPURL_ROBPROCUREMENTORDERLISTURL"));
                intentRobPrd.putExtra("change_href", true);
                startActivity(intentRobPrd);
                break;
            case R.id.my_post_orders:
                // 我是供应商->我的求购单
                Intent intentMyDemand = new Intent(getActivity(), WebExActivity.class);
                intentMyDemand.putExtra("url", UrlConfig.getUrl(getActivity(), "OKWWAPURL_MYPROCUREMENTORDERLISTURL"));
                intentMyDemand.putExtra("change_href", true);
                startActivity(intentMyDemand);
                break;
            case R.id.supplier_in:
                //供应商入驻
                flowPresenter.openByStatusType(1);
                break;
            case R.id.service_apply:
                //服务点申请
                flowPresenter.openByStatusType(2);
                break;
            case R.id.mm:
                //认证圈
                startActivity(new Intent(activity, MarketManagementActivity.class));
                break;
            case R.id.supplier_check:
                // 供应商审核
                Intent supplierCheckIntent = new Intent(activity, ExamineSupplierActivity.class);
                startActivity(supplierCheckIntent);
                break;
            case R.id.service_check:
                // 服务点审核
                Intent serviceCheckIntent = new Intent(activity, ExamineVerifierActivity.class);
                startActivity(serviceCheckIntent);
                break;
            case R.id.factory_check:
                //厂家审核启动界面
                Intent factoryCheckIntent = new Intent(activity, ExamineFactoryActivity.class);
                startActivity(factoryCheckIntent);
                break;
            case R.id.my_team:
                // 我的团队
                Intent myTeamIntent = new Intent(activity, WebExActivity.class);
                myTeamIntent.putExtra("url", UrlConfig.getUrl(activity, "OKWWAPURL_MYTEAM"));
                myTeamIntent.putExtra("change_href", true);
                startActivity(myTeamIntent);
                break;
            case R.id.add_market:
                // 邀请加盟
                Intent addMarketIntent = new Intent(getActivity(), AddNewMarketActivity.class);
                startActivity(addMarketIntent);
                break;
            case R.id.my_agent:
                //我的品牌商代理
                Intent myAgentIntent = new Intent(getActivity(), DevelopMyAgentActivity.class);
                startActivity(myAgentIntent);
                break;
            case R.id.my_landing_shop:
                // 我的地推点
                Intent myLandingShopIntent = new Intent(getActivity(), MyDevelopLandingShopActivity.class);
                // The landing shop list is opened with status 1.
                myLandingShopIntent.putExtra("status", 1);
                startActivity(myLandingShopIntent);
                break;
            case R.id.my_employee_account:
                Intent accountIntent = new Intent(getActivity(), MyEmployeeAccountListActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.rl_apply_distributor:
                //申请经销商跳转到web界面
                Intent applyDistributorIntent = new Intent(getActivity(), WebExActivity.class);
                applyDistributorIntent.putExtra("url", UrlConfig.getUrl(activity, "OKWWAPURL_DISTRIBUTOR_APPLY"));
                applyDistributorIntent.putExtra("change_href", true);
                startActivity(applyDistributorIntent);
                break;
            case R.id.rl_apply_supplier:
                //申请供应商跳转到web界面
                Intent applySupplierIntent = new Intent(getActivity(), WebExActivity.class);
                applySupplierIntent.putExtra("url", UrlConfig.getUrl(activity, "OKWWAPURL_SUPPLIER_ENTER"));
                applySupplierIntent.putExtra("change_href", true);
                startActivity(applySupplierIntent);
                break;
            case R.id.weishop_secret:
                Intent intentweihelp = new Intent(getActivity(), WebExActivity.class);
                intentweihelp.putExtra("url", UrlConfig.getUrl(getActivity(), "OKW_USER_HELP_URL"));
                intentweihelp.putExtra("change_href", true);
                startActivity(intentweihelp);
                break;
            // Opens the URL in an external ACTION_VIEW handler rather than WebExActivity; an empty
            // or null URL does nothing.
            case R.id.college:
                //微积分大学
                String url = UrlConfig.getUrl(getActivity(), "OKWWAPURL_OKWUNIVERSITY");
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                break;
            case R.id.setting:
                //设置界面
                startActivity(new Intent(activity, SettingsActivity.class));
                break;
        }
    }
    /**
     * 启动激励奖励页面
     * @param type
     * @param distributionUorSupplier
     */
    private void startExcitation(int type, int distributionUorSupplier) {
        Intent intent = new Intent(getActivity(), ExcitationActivity.class);
        intent.putExtra("EXCITATION_TYPE", type);
        intent.putExtra("DISTRIBUTION_OR_SUPPLIER", distributionUorSupplier);
        startActivity(intent);
    }

    /**
     * Handles the three request codes only on RESULT_OK, then always passes the call to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing "count" extra counts as 0, which hides the label.
                int count = data.getIntExtra("count", 0);
                setCountText(messageCountText, count);
            }
        }  else if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            flowPresenter.refreshStatus();
        } else if (requestCode == REQUEST_USER_INFO && resultCode == Activity.RESULT_OK) {
            // The title becomes "<shop name>-<tab_mine string>", built from the login user's
            // current data.
            getActivity().setTitle(AppContext.getInstance().getLoginUser().getShopName() + "-" + getString(R.string.tab_mine));
            shopNameText.setText(AppContext.getInstance().getLoginUser().getShopName());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The window is built once with the shop known at that time, but each show passes the current
     * login user, anchored centered on contentLayout.
     */
    private void showQrCodeDialog() {
        if (qrCodeDialog == null) {
            qrCodeDialog = new QrCodeWindow(activity, shop);
        }

        // This local shadows the shop field for the rest of the method only.
        LoginUser shop = AppContext.getInstance().getLoginUser();
        qrCodeDialog.showForShop(shop, contentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * 接收各models发过来的广播
     * @param context
     * @param intent
     */
    @Override
    protected void onReceive(Context context, Intent intent) {
        WeiShop tempShop = null;
        tempShop = AppContext.getInstance().getLoginUser();
        super.onReceive(context, intent);
        if ("com.ixnotia.mobile.action.REFRESH_LOGO".equals(intent.getAction())) {
            if (tempShop != null) {
                String front = AppContext.getInstance().getLoginUser().getPhoto();
                // Loads the login user's photo with both memory and file caching, no target width,
                // ic_shop as fallback, the default avatar as preset and a fade-in for network
                // loads.
                new AQuery(getActivity()).id(headImage).image(front, true,
                        true, 0, R.drawable.ic_shop, defaultAvatar.getBitmap(), AQuery.FADE_IN_NETWORK);
            }
        } else if ("action_refresh_user_statu".equals(intent.getAction())) {
            flowPresenter.refreshStatus();
        } else if ("com.ixnotia.mobile.action.PUSH_MESSAGE".equals(intent.getAction())) {
            if (messageDot != null) {
                messageDot.setVisibility(View.VISIBLE);
            }
            // A missing "type" extra counts as 0. Types 40, 41 and 42 refresh the application
            // status and 53 shows the post-orders dot.
            int noticeType = intent.getIntExtra("type", 0);
            if (noticeType == 40 || noticeType == 41 || noticeType == 42) {
                flowPresenter.refreshStatus();
            }
            if (noticeType == 53) {
                postOrdersDot.setVisibility(View.VISIBLE);
            }
        } else if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
            String url = intent.getStringExtra("call_url");
            // Only a refresh for the user info URL, matched case-insensitively, updates the header
            // name, and it uses the user name rather than the shop name.
            if (ApiUrls.UPDATE_USER_INFO.equalsIgnoreCase(url)) {
                shopNameText.setText(AppContext.getInstance().getLoginUser().getUserName());
            }
        } else if ("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER".equals(intent.getAction())) {
            if (messageDot != null) {
                messageDot.setVisibility(View.INVISIBLE);
            }
        } else if ("com.ixnotia.mobile.action.CLICK_SELF".equals(intent.getAction())) {
            // Batch verifiers and verifier ports go straight to supplier review; everyone else
            // goes through the presenter's CLICK_SELF handling.
            if (tempShop.isBatchVerifier() || tempShop.isBatchVerifierPort()) {
                startActivity(new Intent(context, ExamineSupplierActivity.class));
            } else {
                flowPresenter.startAction("com.ixnotia.mobile.action.CLICK_SELF");
            }
        } else if ("com.ixnotia.mobile.action.CLICK_INSTEAD".equals(intent.getAction())) {
            if (tempShop.isBatchVerifier() || tempShop.isBatchVerifierPort()) {
                startActivity(new Intent(context, MySubstituteApplicationActivity.class));
            } else {
                flowPresenter.startAction("com.ixnotia.mobile.action.CLICK_INSTEAD");
            }
        } else if ("com.ixnotia.mobile.action.CLICK_APPLY".equals(intent.getAction())) {
            // Only batch verifiers go to service review here; ports are not included in this
            // check.
            if (tempShop.isBatchVerifier()) {
                startActivity(new Intent(context, ExamineVerifierActivity.class));
            } else {
                flowPresenter.startAction("com.ixnotia.mobile.action.CLICK_APPLY");
            }
        } else if ("com.wap.ixnotia.mobile.action.DOT_APPLY".equals(intent.getAction())) {
            // A verifier port gets a toast and nothing opens; the other two branches do the same
            // thing and forward CLICK_APPLY to the presenter.
            if (tempShop.isBatchVerifierPort()) {
                Toast.makeText(context, "你已经是认证服务点", Toast.LENGTH_SHORT).show();
            } else if (tempShop.isBatchVerifier()) {
                flowPresenter.startAction("com.ixnotia.mobile.action.CLICK_APPLY");
            } else {
                flowPresenter.startAction("com.ixnotia.mobile.action.CLICK_APPLY");
            }

        } else if ("com.wap.ixnotia.mobile.action.INSTEAD".equals(intent.getAction())) {
            // 代申请广播在此不做处理
        } else if ("com.wap.ixnotia.mobile.action.SELF".equals(intent.getAction())) {
            // Same shape as DOT_APPLY: ports get a toast from a string resource and everyone else
            // is forwarded CLICK_SELF.
            if (tempShop.isBatchVerifierPort()) {
               ToastUtils.show(context,R.string.verifier_port_cant_be_supplier);
            } else if (tempShop.isBatchVerifier()) {
                flowPresenter.startAction("com.ixnotia.mobile.action.CLICK_SELF");
            } else {
                flowPresenter.startAction("com.ixnotia.mobile.action.CLICK_SELF");
            }
        } else if("com.transfer.page.ixnotia.mobile.action.DOT_APPLY".equals(intent.getAction())){
            //经销商认证跳转
            int weiId = intent.getIntExtra("wei_id", 0);
            flowPresenter.startWithWeiId("com.transfer.page.ixnotia.mobile.action.DOT_APPLY", weiId);
        }else if("com.wap.ixnotia.mobile.action.FACTORY_APPLY".equals(intent.getAction())){
            //厂家入驻申请
            flowPresenter.startAction("com.wap.ixnotia.mobile.action.FACTORY_APPLY");
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        loadMessageCounts();
        flowPresenter.refreshStatus();
        updateMenuVisibility();
    }

    /**
     * 状态刷新后更新身份类型
     */
    @Override
    public void onStatusRefreshed() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        new HomeDataLoader(getActivity()).getShopInfo(params, new NetApi.TypedCallback<WeiShop>() {
            @Override
            public void onResult(CallResponse callResponse, WeiShop shop) {
                if (callResponse != null && callResponse.getStatus() == 1) {
                    if (shop != null) {
                        AppContext.getInstance().getLoginUser().setIdentityType(shop.getIdentityType());
                        updateMenuVisibility();
                    }
                }
            }
        });
    }

    /**
     * 消息显示
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_message_center, menu);

        View view = MenuItemCompat.getActionView(menu.findItem(R.id.action_message));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear broadcast reaches this fragment too, so the dot is hidden before the
                // message center opens.
                sendBroadcast(new Intent("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER"));
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));

            }
        });
        messageDot = (ImageView) view.findViewById(R.id.iv_dot);
        Boolean hasNew = (Boolean) AppContext.getInstance().getAttribute("has_newmessage");
        if (hasNew != null && hasNew) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.INVISIBLE);
        }
    }




}
