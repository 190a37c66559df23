/*
 * Shows the signed-in user's wallet: the available balance, pending and in-progress amounts,
 * coupon and coin values, the bank-card count and the identity-verification state, and sends taps
 * on these to the related screens. initViews binds the views and listeners, and initData3
 * registers broadcast actions and starts two independent requests. One fills walletInfo and the
 * other fills bankCards; both shared fields are later read by the click handlers. Pull-to-refresh,
 * some broadcasts and OK results from the top-up, transfer and withdrawal screens load the data
 * again. Card, password, transfer and withdrawal actions first require a bound phone and then pass
 * checkWalletAccess.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.BankCard;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.MyRewardListOneListModel;
import com.ixnotia.mobile.model.VerifiedInfomModel;
import com.ixnotia.mobile.model.WalletInfo;
import com.ixnotia.mobile.ui.myinformation.BindPhoneActivity;
import com.ixnotia.mobile.ui.refund.MyBailAcitivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.ixnotia.mobile.widget.dialog.PayPwdDialogFragment;
import com.ixnotia.mobile.widget.window.SuitcaseSuccessWindow;
import com.ixnotia.mobile.widget.window.TransferSuccessWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包页面
 *
 */
public class WalletActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PayPwdDialogFragment.OnPasswordSetListener {

    /**
     * Intent extra keys that the top-up button uses to pass the verification and payment-password
     * flags to TopUpActivity.
     */
    public static final String EXTRA_IS_VERIFIED = "isVerified";
    public static final String EXTRA_IS_HAS_PWD = "isHasPwd";
    // 钱包信息
    private WalletInfo walletInfo = null;

    private LinearLayout overageLayout; // 可用余额

    private LinearLayout notRaLayout; // 未成收益
    private LinearLayout supplyLayout; // 已成支出
    private SwipeRefreshLayout refreshLayout;
    private View contentView;
    private TextView overageText; // 钱的数量
    private TextView overagePointText; // 钱的小数点后面的数量
    private TextView undecidedText; // 未成收益
    private TextView applyingText; // 已成支出
    private TextView cardCountText;
    private TextView errorText; //错误提示文本
    private TextView publicAccountErrorText;//对公账户错误提示
    private TextView verifiedTipText;   //认证提示文本

    private ImageView publicAccountDivider;// 对公账户分割线

    private LinearLayout cashCouponLayout;//消费券的所布局
    private LinearLayout weiGoldLayout;//金币布局
    private TextView cashCouponText;//消费券的值
    private TextView balanceText;//抵用券的值
    private TextView goldRaidersText;//查看金币
    private TextView weiGoldText;//金币的值
    private Button topUpButton;
    private Button transferButton;
    private Button suitcaseButton;
    private Button moneyCloseButton;

    private TableRow walletRow;
    private TableRow bindCardRow; //绑定银行卡
    private TableRow publicAccountRow;// 对公账户
    private TableRow managePwdRow; // 管理密码
    private TableRow authenticationRow;  //身份认证
    private TableRow bailRow; //我的保证金
    private View dividerView;

    private View transferDividerView;

    private View moneyLayout;

    /**
     * The three request codes are distinct, and onActivityResult switches on them. They can serve
     * as case labels because each is a final field initialized with a constant, which makes it a
     * compile-time constant.
     */
    private final int requestCodeTransfer = 2;
    private final int requestCodeTopUp = 1;
    private final int requestCodeSuitcase = 0;

    private LoadingDialog loadingDialog;

    private PayPwdDialogFragment payPasswordDialog;
    /**
     * The bank cards last loaded or received by broadcast. loadBankCards refills this list in
     * place, while handleCardListIntent replaces the reference, possibly with null. This is why
     * readers of the list test for null.
     */
    private List<BankCard> bankCards = new ArrayList<BankCard>();
    private List<MyRewardListOneListModel> rewardList = new ArrayList<MyRewardListOneListModel>();
    // 登陆用户
    private LoginUser loginUser;

    /**
     * Passing false for attachToRoot returns the inflated layout itself instead of the container.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_my_wallet, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only this action is registered here. The card-list and wallet-info actions are
        // registered in initData3.
        registerAction("bind_phone_success");
        contentView = findViewById(R.id.content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
        refreshLayout.setProgressViewOffset(false, 0, DensityUtils.dipToPx(this, 8f));
        refreshLayout.setOnRefreshListener(this);
        // The spinner starts on before the first load. It stays on until a load callback turns it
        // off.
        refreshLayout.setRefreshing(true);

        overageText = (TextView) findViewById(R.id.tv_overage);
        overagePointText = (TextView) findViewById(R.id.tv_overage_point);
        undecidedText = (TextView) findViewById(R.id.tv_undecided);
        applyingText = (TextView) findViewById(R.id.tv_applling);
        errorText = (TextView) findViewById(R.id.tv_error);

        cardCountText = (TextView) findViewById(R.id.tv_count);

        // 对公账户错误提示
        publicAccountErrorText = (TextView) findViewById(R.id.tv_error_public_account);

        verifiedTipText = (TextView)findViewById(R.id.tv_verified_tip);

        cashCouponText = (TextView)findViewById(R.id.cash_coupon_overage);//消费券值
        balanceText = (TextView) findViewById(R.id.balance);//抵用券值
        goldRaidersText = (TextView) findViewById(R.id.gold_raiders);//金币
        weiGoldText = (TextView) findViewById(R.id.wei_gold);//大V金币

        topUpButton = (Button) findViewById(R.id.btn_abundant);
        topUpButton.setOnClickListener(this);
        suitcaseButton = (Button) findViewById(R.id.btn_suitcase);
        suitcaseButton.setOnClickListener(this);
        transferButton = (Button) findViewById(R.id.btn_wallet_transfer);
        transferButton.setOnClickListener(this);
        transferDividerView = findViewById(R.id.divider_wallet_transfer);

        moneyCloseButton = (Button) findViewById(R.id.money_destroy);
        moneyCloseButton.setOnClickListener(this);

        dividerView = findViewById(R.id.iv_diviver);
        publicAccountDivider = (ImageView) findViewById(R.id.iv_public_account_div);

        bailRow = (TableRow) findViewById(R.id.tr_mybail);
        walletRow = (TableRow) findViewById(R.id.tr_mywallet);
        bindCardRow = (TableRow) findViewById(R.id.tr_bind_card);
        publicAccountRow = (TableRow) findViewById(R.id.tr_public_account);
        managePwdRow = (TableRow) findViewById(R.id.tr_manage_pwd);
        authenticationRow = (TableRow) findViewById(R.id.tr_authentication);

        bailRow.setOnClickListener(this);//我的保证金
        walletRow.setOnClickListener(this);
        publicAccountRow.setOnClickListener(this);
        bindCardRow.setOnClickListener(this);
        managePwdRow.setOnClickListener(this);
        authenticationRow.setOnClickListener(this);
        goldRaidersText.setOnClickListener(this);

        overageLayout = (LinearLayout) findViewById(R.id.ll_my_wallet_overage);
        notRaLayout = (LinearLayout) findViewById(R.id.ll_my_wallet_not_ra);
        supplyLayout = (LinearLayout) findViewById(R.id.ll_my_wallet_suply);
        cashCouponLayout = (LinearLayout) findViewById(R.id.ll_cash_coupon_overage);//消费券
        weiGoldLayout = (LinearLayout) findViewById(R.id.ll_wei_gold);//大V金币

        moneyLayout = findViewById(R.id.money_layout);

        overageLayout.setOnClickListener(this);
        notRaLayout.setOnClickListener(this);
        supplyLayout.setOnClickListener(this);
        cashCouponLayout.setOnClickListener(this);//消费券布局点击跳到消费券H5界面
        weiGoldLayout.setOnClickListener(this);

        loginUser = AppContext.getInstance().getLoginUser();
        // The transfer button and its divider are made visible only for a logged-in supplier. For
        // everyone else they keep the visibility set in the layout.
        if (null != loginUser && loginUser.isSupplier()) {
            transferDividerView.setVisibility(View.VISIBLE);
            transferButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the wallet-info request from the current session ticket, sent under the key "tiket".
     * loadWalletInfo rebuilds it on every call, so a changed ticket is picked up.
     */
    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        AppContext appContext = AppContext.getInstance();
        String tiket = appContext.getTicket();
        params.put("tiket", tiket);
        return new AQUtil.RequestModel(ApiUrls.WALLET_INFO, params);
    }

    @Override
    protected void initData3() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.tourist_get_data_now));
        registerAction("card_list_changed");
        registerAction("wallet_info_changed");
        loadWalletInfo();
        loadBankCards();
    }

    /**
     * On success, stores the response in walletInfo and fills every wallet view from it. A null
     * response only stops the spinner, and the coin-visibility step then returns early. The error
     * callback does nothing, so the previous values stay on screen.
     */
    private void loadWalletInfo() {
        request(getRequestParams(), WalletInfo.class, new AQUtil.ObjectCallback<WalletInfo>() {
            @Override
            public void onError(int status, String info) {
            }

            @Override
            public void onSuccess(WalletInfo response) {
                walletInfo = response;
                if (walletInfo != null) {
                    updateSupplierViews();
                    // The balance is rounded to whole cents. For example, 5230.40 becomes 523040
                    // and is shown as "5230" and "40", as the amounts below ("%.2f") round too.
                    long waleAmount = Math.round(walletInfo.getAmount_last() * 100);
                    // A negative amount is negated before dividing, so both parts are built from a
                    // positive number. For example, -12.34 gives -1234, which is shown as "-12"
                    // and "34". Without this, Java's remainder would keep the sign and print "-34"
                    // after the point.
                    if (waleAmount < 0) {
                        overageText.setText("-" + (-waleAmount / 100));
                        overagePointText.setText(String.format("%02d", -waleAmount % 100));
                    } else {
                        overageText.setText(waleAmount / 100 + "");
                        overagePointText.setText(String.format("%02d", waleAmount % 100));
                    }
                    // Both amounts are rounded to two decimals, so 12.345 can show as "12.35". The
                    // number format follows the default locale.
                    undecidedText.setText(String.format("%.2f", walletInfo.getAmount_not()));
                    applyingText.setText(String.format("%.2f", walletInfo.getAmount_ing()));
                    verifiedTipText.setText(getVerifiedTip(walletInfo.getIsVerified()));
                    // The bond row and its divider are only ever made visible here, never hidden
                    // again. Once a response reports a bond, the row stays until the screen is
                    // recreated.
                    if (walletInfo.getIsHaveBond() == 1) {
                        bailRow.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    // 有未支付的平台服务费时显示
                    if (walletInfo.getNotPayPlatformServiceCount() > 0) {
                        // The close button in onClick hides this panel, but the next successful
                        // load shows it again if the unpaid count is still above zero.
                        moneyLayout.setVisibility(View.VISIBLE);
                    } else {
                        moneyLayout.setVisibility(View.GONE);
                    }
                    cashCouponText.setText(String.format("%.2f", walletInfo.getExchangeCoupon().getAmount_last()));//消费券
                    balanceText.setText(String.format("%.2f", walletInfo.getExchangeCoupon().getAmount_not()));//抵用券
                    weiGoldText.setText(String.format("%.2f", walletInfo.getIxnotiaCoin()));//VGold
                }
                // The spinner is cleared even for a null response. The coin step runs last and
                // reads the walletInfo that was just stored.
                refreshLayout.setRefreshing(false);
                updateIxnotiaCoinVisibility();
            }
        });
    }

    /**
     * Loads the card list separately from the wallet info and updates the count text. A request
     * error shows the server message and stops the spinner, but leaves the current list unchanged.
     */
    private void loadBankCards() {
        Map<String, Object> params = new HashMap<>();
        AppContext appContext = AppContext.getInstance();
        String tiket = appContext.getTicket();
        params.put("tiket", tiket);
        AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.BANK_CARD_LIST, params);
        AQUtil.requestResponse(aQuery, model, new AQUtil.ResponseCallback() {
            @Override
            public void onError(int status, String info) {
                Toast.makeText(WalletActivity.this, info, Toast.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(CallResponse response) {
                // The cards are read from the "Cardlist" field. A non-empty result is copied into
                // the existing list only when the status is 1. Any other status shows a network
                // error and keeps the old cards.
                List<BankCard> subInfo = response.getResultList("Cardlist", BankCard.class);
                if (subInfo != null && !subInfo.isEmpty()) {
                    if (response.getStatus() == 1) {
                        //可能已经存在的银行卡列表先清空
                        if (bankCards != null && bankCards.size() > 0) {
                            bankCards.clear();
                        }
                        for (BankCard bankCard : subInfo) {
                            bankCards.add(bankCard);
                        }
                    } else {
                        Toast.makeText(WalletActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A missing or empty list clears the cards, so the count text falls back to
                    // the error hint.
                    bankCards.clear();
                }
                refreshCardCount();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the error hint when there are no cards or the list is null. Otherwise it shows the
     * count with the 张 suffix, for example "3张" for three cards, and hides the hint.
     */
    private void refreshCardCount() {
        if (bankCards == null || bankCards.size() == 0) {
            errorText.setVisibility(View.VISIBLE);
            cardCountText.setVisibility(View.GONE);
        } else {
            cardCountText.setText(bankCards.size() + "张");
            cardCountText.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the login user again before deciding. The public-account row and its divider are
     * shown for a factory or batch supplier and hidden for everyone else.
     */
    private void updateSupplierViews() {

        //判断对公账户是否显示
        if (AppContext.getInstance() != null) {
            loginUser = AppContext.getInstance().getLoginUser();
        }
        if (loginUser.isFactorySupplier() || loginUser.isBatchSupplier()) {
            publicAccountRow.setVisibility(View.VISIBLE);
            publicAccountDivider.setVisibility(View.VISIBLE);
        } else {
            publicAccountRow.setVisibility(View.GONE);
            publicAccountDivider.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true only when walletInfo is loaded, the status is 3 (shown as verified by
     * getVerifiedTip) and the password flag is not 0. Verification is checked before the password,
     * so an unverified user sees only the verification dialog. Before the first load it returns
     * false without any prompt.
     */
    private boolean checkWalletAccess() {
        if (walletInfo != null) {
            if (walletInfo.getIsVerified() != 3) {
                showVerifyDialog();
                return false;
            } else if (walletInfo.getIsHavePwd() == 0) {
                showSetPayPassword();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reuses one dialog instance under the tag "SettingPayPasswordWindow". The bind-phone
     * broadcast and onPayPwdSet set the field to null, so the next call builds a fresh dialog.
     */
    private void showSetPayPassword() {
        if (payPasswordDialog == null) {
            payPasswordDialog = new PayPwdDialogFragment();
        }
        FragmentUtil.showDialogFragment(WalletActivity.this, getSupportFragmentManager(), payPasswordDialog, "SettingPayPasswordWindow");
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // The outer test lets through every action except push messages, and lets push messages
        // through only when their type is 30. A type-30 push and "card_list_changed" are handled
        // in the same way.
        if (!intent.getAction().equals("com.ixnotia.mobile.action.PUSH_MESSAGE") || intent.getIntExtra("type", 0) == 30) {
            if ("com.ixnotia.mobile.action.PUSH_MESSAGE".equals(intent.getAction())) {
                if (30 == intent.getIntExtra("type", 0)) {
                    handleCardListIntent(intent);
                }
            } else if ("wallet_info_changed".equals(intent.getAction())) {
                loadWalletInfo();
            } else if ("bind_phone_success".equals(intent.getAction())) {
                if (payPasswordDialog != null) {
                    // Dropping the cached dialog means the next password prompt is built new after
                    // the phone is bound.
                    payPasswordDialog = null;
                }
            }else if ("card_list_changed".equals(intent.getAction())){
                handleCardListIntent(intent);
            }
        }
    }

    /**
     * Replaces the card list with the JSON carried in the "bankCardList" extra. A missing or empty
     * extra is ignored. If parsing returns null, the field becomes null and the count text is not
     * refreshed.
     */
    private void handleCardListIntent(Intent intent) {
        String json = intent.getStringExtra("bankCardList");
        if (!TextUtils.isEmpty(json)) {
            bankCards = JSON.parseArray(json, BankCard.class);
            if (bankCards != null)
                refreshCardCount();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.money_destroy:
                // This hides the unpaid-fee panel only until the next wallet-info load.
                moneyLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_my_wallet_overage://可用余额
                //未认证也可以点击
                openPaymentDetails(PaymentDetailsActivity.TAB_PAYMENT);
                break;
            case R.id.ll_cash_coupon_overage://消费券
                // The coupon, coin and coin-guide entries need URLs from walletInfo, so taps
                // before the first load do nothing.
                if (walletInfo == null) break;
                intent = new Intent(this, MyVouchersActivity.class);
                intent.putExtra("url", walletInfo.getWapUrl());
                startActivity(intent);
                break;
            case R.id.ll_wei_gold://VGold
                if (walletInfo == null) break;
                intent = new Intent(this, MyWeiGoldActivity.class);
                intent.putExtra("url", walletInfo.getIxnotiaCoinWapUrl());
                startActivity(intent);
                break;
            case R.id.gold_raiders://查看金币
                if (walletInfo == null) break;
                Intent webIntent = new Intent(this, WebExActivity.class);
                webIntent.putExtra("url", walletInfo.getIxnotiaCoinWapUrl());
                // The coin guide opens the generic web screen with "change_href" set to true. The
                // coin layout instead opens the dedicated coin screen with the same URL.
                webIntent.putExtra("change_href",true);
                startActivity(webIntent);
                break;
            case R.id.ll_my_wallet_not_ra://未成收益
                openPaymentDetails(PaymentDetailsActivity.TAB_BILLING);
                break;
            case R.id.ll_my_wallet_suply://已成支出
                openPaymentDetails(PaymentDetailsActivity.TAB_SUITCASE);
                break;
            case R.id.tr_mybail:    //我的保证金
                intent = new Intent(this, MyBailAcitivity.class);
                startActivity(intent);
                break;
            case R.id.tr_mywallet:
                intent = new Intent(this, PaymentDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.tr_bind_card:
                // For these wallet actions, a missing phone binding shows the bind prompt and
                // stops there, before the verification and password checks run.
                if (!loginUser.isMobileIsBind()) {
                    showBindPhoneDialog();
                    return;
                }
                if (checkWalletAccess()) {
                    intent = new Intent(this, MyCardActivity.class);
                    // The card screen receives the current list as JSON under "bankCardList", the
                    // same key that handleCardListIntent reads back from broadcasts.
                    intent.putExtra("bankCardList", JSON.toJSONString(bankCards));
                    startActivity(intent);
                }
                break;
            case R.id.tr_public_account:    //公账跳转
                // A public-bank status of 1 opens the result screen. Any other value opens the
                // screen for adding a public account.
                intent = walletInfo.isPublicBankStatu == 1 ?
                        new Intent(this, ToPublicAccountResultActivity.class) :
                        new Intent(this, AddToPublicAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.tr_manage_pwd:
                if (!loginUser.isMobileIsBind()) {
                    showBindPhoneDialog();
                    return;
                }
                if (checkWalletAccess()) {
                    intent = new Intent(this, ManagePwdActivity.class);
                    startActivity(intent);
                }
                break;
            // This entry requires only a bound phone, not verification or a password. It starts
            // nothing until walletInfo has loaded.
            case R.id.tr_authentication:
                if (!loginUser.isMobileIsBind()) {
                    showBindPhoneDialog();
                    return;
                }
                intent = new Intent(this, VerifiedGuideActivity.class);
                if (walletInfo != null) {
                    // Statuses 2 and 3 also pass a model with the stored name and ID number. The
                    // failure case adds both photos and the rejection reason. A status outside 0
                    // to 3 starts the guide with no "verified" extra.
                    switch (walletInfo.getIsVerified()) {
                        case 0://未认证
                            intent.putExtra("verified", VerifiedGuideActivity.STATE_GUIDE);
                            break;
                        case 1://认证中
                            intent.putExtra("verified", VerifiedGuideActivity.STATE_VERIFYING);
                            break;
                        case 2://失败
                            intent.putExtra("verified", VerifiedGuideActivity.STATE_FAIL);
                            VerifiedInfomModel failedModel = new VerifiedInfomModel();
                            failedModel.setCardName(walletInfo.getRealName());
                            failedModel.setCardId(walletInfo.getIdCard());
                            failedModel.setFaceImg(walletInfo.getPhotoPositive());
                            failedModel.setBackImg(walletInfo.getPhotoBack());
                            failedModel.setReason(walletInfo.reason);
                            intent.putExtra("VerifiedInfomModel",failedModel);
                            break;
                        case 3:
                            intent.putExtra("verified", VerifiedGuideActivity.STATE_SUCCESS);
                            VerifiedInfomModel model = new VerifiedInfomModel();
                            model.setCardName(walletInfo.getRealName());
                            model.setCardId(walletInfo.getIdCard());
                            intent.putExtra("VerifiedInfomModel",model);
                            break;
                    }
                    startActivity(intent);
                }
                break;
            case R.id.btn_abundant:
                // Top-up is never blocked here. When walletInfo has not loaded, both flags default
                // to true, and TopUpActivity receives the flags instead of the checks.
                boolean isVerified = true;
                boolean isHasPwd = true;
                if (walletInfo != null) {
                    isVerified = walletInfo.getIsVerified() == 3;
                    isHasPwd = walletInfo.getIsHavePwd() != 0;
                }
                intent = new Intent(this, TopUpActivity.class);
                intent.putExtra(EXTRA_IS_VERIFIED, isVerified);
                intent.putExtra(EXTRA_IS_HAS_PWD, isHasPwd);
                startActivityForResult(intent, requestCodeTopUp);
                break;
            case R.id.btn_wallet_transfer:
                if (!loginUser.isMobileIsBind()) {
                    showBindPhoneDialog();
                    return;
                }
                if (checkWalletAccess()) {
                    // openTransfer and openSuitcase run checkWalletAccess again, so the checks
                    // pass twice before the screen opens.
                    openTransfer();
                }
                break;
            case R.id.btn_suitcase:
                if (!loginUser.isMobileIsBind()) {
                    showBindPhoneDialog();
                    return;
                }
                if (checkWalletAccess()) {
                    openSuitcase();
                }
                break;

        }
    }


    /**
     * Withdrawal also needs at least one bank card. A null or empty list only shows the no-card
     * toast, and a success is reported back through requestCodeSuitcase.
     */
    private void openSuitcase() {
        if (checkWalletAccess()) {
            if (bankCards == null || bankCards.size() == 0) {
                Toast.makeText(this, getString(R.string.no_card), Toast.LENGTH_SHORT).show();
            } else {
                startActivityForResult(new Intent(this, SuitcaseActivity.class), requestCodeSuitcase);
            }
        }
    }

    /**
     * Passes the available balance as a double under "wallet_info" and expects the transferred
     * amount back in onActivityResult.
     */
    private void openTransfer() {
        if (checkWalletAccess()) {
            Intent intent = new Intent(this, TransferStepOneActivity.class);
            intent.putExtra("wallet_info", walletInfo.getAmount_last());
            startActivityForResult(intent, requestCodeTransfer);
        }
    }

    /**
     * Opens the payment-details screen on the tab given by extraType. The bottom row opens it with
     * no tab extra.
     */
    private void openPaymentDetails(int extraType) {
        Intent intent = new Intent(this,PaymentDetailsActivity.class);
        intent.putExtra("extra_type",extraType);
        startActivity(intent);
    }


    /**
     * A flag of 0 shows the coin layout and a flag of 1 hides it. Any other value leaves the
     * current visibility, and the method does nothing before walletInfo loads.
     */
    private void updateIxnotiaCoinVisibility() {
        if (walletInfo == null) {
            return;
        }
        if (walletInfo.getIxnotiaCoinInvisible() == 0) {
            weiGoldLayout.setVisibility(View.VISIBLE);
        } else if (walletInfo.getIxnotiaCoinInvisible() == 1){
            weiGoldLayout.setVisibility(View.GONE);
        }
    }

    private void showVerifyDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(WalletActivity.this);
        // The title-less feature is requested before show() because window features have to be
        // requested before the dialog's content is created. The texts are set after show().
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.show();
        confirmDialog.setHeaderVisible(false);
        Resources res = getResources();
        // The header text is set even though the header is hidden just above.
        confirmDialog.setHeaderText(res.getString(R.string.dialog_verified_title));
        confirmDialog.setBodyText(res.getString(R.string.dialog_verified_content));
        confirmDialog.setOkText(res.getString(R.string.dialog_verified_ok));
        confirmDialog.setCancelText(res.getString(R.string.dialog_verified_cancel));
        confirmDialog.setButtonColor(Color.BLACK);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming simulates a tap on the authentication row. This reuses its routing,
                // including the phone-binding check and the per-status extras.
                authenticationRow.performClick();
            }

            @Override
            public void onCancel() {
            }
        });
    }
    private void showBindPhoneDialog(){
        ConfirmDialog confirmDialog = new ConfirmDialog(WalletActivity.this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.show();
        confirmDialog.setHeaderVisible(false);
        Resources res = getResources();
        confirmDialog.setBodyText(res.getString(R.string.bind_phone_tip));
        confirmDialog.setOkText(res.getString(R.string.bind_phone_now));
        confirmDialog.setCancelText(res.getString(R.string.bind_phone_later));
        confirmDialog.setButtonColor(Color.BLACK);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(WalletActivity.this,BindPhoneActivity.class);
                // The bind screen receives the current phone from loginUser. When binding
                // succeeds, the "bind_phone_success" broadcast handler drops the cached password
                // dialog.
                intent.putExtra("phone",loginUser.getPhone());
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. Each of the three flows reloads the wallet, because the
        // balance may have changed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodeSuitcase:
                    loadWalletInfo();
                    // The withdrawal window shows the returned order number. The transfer window
                    // shows the returned amount, which defaults to 0 when the extra is missing.
                    // Both are anchored at the top-left of contentView.
                    String orderNumber = data.getStringExtra("order_number");
                    SuitcaseSuccessWindow suitcaseSuccessWindow = new SuitcaseSuccessWindow(this, orderNumber);
                    suitcaseSuccessWindow.showAtLocation(contentView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    break;
                case requestCodeTransfer:
                    loadWalletInfo();
                    double amount = data.getDoubleExtra("money_amount", 0);
                    TransferSuccessWindow transferSuccessWindow = new TransferSuccessWindow(this, amount);
                    transferSuccessWindow.showAtLocation(contentView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    break;
                case requestCodeTopUp:
                    loadWalletInfo();
                    break;
            }
        }
    }

    @Override
    public void onPayPwdSet() {
        // The flag is set locally before the reload, so walletInfo reflects the new password even
        // while the request is in flight. The dialog is then dropped so it is rebuilt next time.
        walletInfo.setAuthenticate(1);
        loadWalletInfo();
        payPasswordDialog = null;
    }

    /**
     * Besides returning the text, this also sets the tip's color as a side effect. A status
     * outside 0 to 3 returns an empty string and keeps the previous color.
     */
    private String getVerifiedTip(int isVerified) {
        String tip = "";
        Resources res = getResources();
        switch (isVerified){
            case 0:
                verifiedTipText.setTextColor(getResources().getColor(R.color.found_description_color));
                tip = res.getString(R.string.tip_unverified);
                break;
            case 1:
                verifiedTipText.setTextColor(getResources().getColor(R.color.black));
                tip = res.getString(R.string.tip_verifing);
                break;
            case 2:
                verifiedTipText.setTextColor(getResources().getColor(R.color.red));
                tip = res.getString(R.string.tip_verified_fail);
                break;
            case 3:
                verifiedTipText.setTextColor(getResources().getColor(R.color.black));
                tip = res.getString(R.string.tip_verified);
                break;
        }
        return tip;
    }

    @Override
    public void onRefresh() {
        // Reloads both the wallet info and the cards. The first of the two callbacks that clears
        // the spinner stops it, even if the other request is still running.
        refreshLayout.setRefreshing(true);
        loadWalletInfo();
        loadBankCards();
    }
}
