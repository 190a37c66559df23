/*
 * Runs the payment screen for one order, whose code comes from the launching intent. initViews
 * binds the views and the rbWXPay/rbLLPay/rbBDPay group, and initData3 asks the presenter for the
 * order. When a ticket is present it also asks for wallet info and bank cards. The presenter
 * answers through showOrderInfo, showWalletInfo and showBankCards, which store the amounts and
 * fill the screen. The wallet, coin and coupon toggles then recompute the shown amounts, the
 * used-amount fields and payWayCode, and the presenter reads them back through the PayView getters
 * when pay is called. Both radio groups share selectedRadioButton and its tag_isclick tag, which
 * decide the pay mode, and the result comes back through onPayFailed.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.model.BankCard;
import com.ixnotia.mobile.model.WalletInfo;
import com.ixnotia.mobile.pay.HttpRequester;
import com.ixnotia.mobile.pay.PayPresenter;
import com.ixnotia.mobile.pay.PayPresenterImpl;
import com.ixnotia.mobile.pay.PayView;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单付款界面
 */

public class PayActivity extends BaseActivity implements View.OnClickListener, HttpRequester, PayView {
    /**
     * Intent extra keys read in initViews: order code, top hint, bottom description, the
     * offline-transfer flag and the value that picks the offline page's sc parameter.
     */
    public static final String EXTRA_ORDER_CODE = "order_code";
    public static final String EXTRA_TOTAL_PRICE = "total_price";
    public static final String EXTRA_ORDER_HINT = "order_hint";
    public static final String EXTRA_ORDER_DESCRIPTION = "order_description";
    public static final String EXTRA_ORDER_OFFLINE_TRANSFER = "order_offline_transfer";
    public static final String EXTRA_YEAR_TYPE = "extra_year_type";
    /**
     * Event names sent to TCAgent. The prepare event is sent from initViews and the start event
     * from startPay.
     */
    public static final String EVENT_PAY_PREPARE = "pay_prepare";
    public static final String EVENT_PAY_START = "pay_start";
    public static final String EVENT_PAY_SUCCESS = "pay_success";

    public static final int PAY_REQUEST_CODE = 10;
    private PayPresenter presenter;
    private Button payButton;
    private TextView orderInfoText;
    private TextView orderIdText;
    private TextView totalMoneyText;
    private TextView walletBalanceText;
    private TextView otherPayBalanceText;
    private TextView goBindText;
    private RadioGroup otherPayGroup;
    private RadioGroup quickPayGroup;
    /**
     * Current button of either radio group, whether the other-pay group or the bank card rows. The
     * tap listener restyles it, getPayMode reads its tag_isclick, and getSelectedCard reads its
     * tag_position.
     */
    private RadioButton selectedRadioButton;
    private TextView descriptionText;
    private ImageView walletImage;
    private LinearLayout otherPayInfoLayout;
    private LinearLayout walletBalanceLayout;
    private LinearLayout quickPayLayout;
    private AQuery aQuery;
    private LoadingDialog loadingDialog;
    private String orderCode;
    private WalletInfo walletInfo = null;
    /**
     * Order number from the last pay result. Once set, notifyServer prefers it over its own
     * argument.
     */
    private String paidOrderNo;
    /**
     * Mirrors the card rows in quickPayGroup, so a row's tag_position is its index here.
     */
    private ArrayList<BankCard> bankCards = new ArrayList<>();
    private LinearLayout cashCouponLayout; // 现金券
    private ImageView cashCouponImage;
    private TextView cashCouponText;
    private LinearLayout ixnotiaCoinLayout; // 威信币
    private ImageView ixnotiaCoinImage;
    private TextView ixnotiaCoinText;
    private TextView orderMoneyText;
    private LinearLayout useIxnotiaCoinLayout;  //使用威信币
    private TextView useIxnotiaCoinText;
    private LinearLayout useWalletLayout; //使用钱包
    private TextView useWalletText;
    private View loadingView;
    private TextView offlineTransferText;
    private boolean cashCouponUsed = false;
    private boolean ixnotiaCoinUsed = false;
    /**
     * Code built by the three toggles and returned by getPayOrderNo. It holds "", "0", "1", "2",
     * "12" or "21" depending on which of wallet, coin and coupon are on and in which order they
     * were switched.
     */
    private String payWayCode = "";
    private RelativeLayout topLayout; //顶部
    private TextView countdownNumberText; //倒计时数字
    private TextView countdownUnitText; //倒计时单位 秒/分钟
    private ImageView topCloseImage; //关闭

    /**
     * Set only by showOrderInfo, and never both true, so showWalletInfo offers at most one of the
     * coin and coupon toggles.
     */
    private boolean ixnotiaCoinAvailable = false;
    private boolean cashCouponAvailable = false;
    private double totalPrice = 0; //订单中支付金额
    private double coinRate = 1; //威信币折扣 1
    private double cashCouponAmount = 0; //代币券金额 0
    private double walletUsedAmount = 0; //使用钱包支付金额 0
    private double cashCouponUsedAmount = 0; //使用代币券支付金额 0
    private double ixnotiaCoinUsedAmount = 0; //使用威信币支付金额 0
    private double ixnotiaCoinAmount = 0; //威信币实际余额
    /**
     * Seconds left on the order. showWalletInfo shows whole minutes above 60 and seconds
     * otherwise.
     */
    private long countdown; //订单倒计时
    private int autoPayState = 0; //0:用户选择 1:确认自动启动支付
    /**
     * Counts arrivals of order info and wallet info. The second arrival, in either order,
     * dismisses the loading dialog and switches the wallet on.
     */
    private int walletLoadCount = 0;
    /**
     * Set true only inside toggleWallet after a non-null walletInfo check, so the toggles may read
     * walletInfo whenever this is true.
     */
    private boolean walletUsed = false;
    private String payChannel = "";
    //获取图片资源
    Drawable selectedDrawable = null;
    /**
     * Unselected and selected icons of selectedRadioButton, set together by the tap listener. Both
     * stay null until the first tap, so that tap has no previous button to restyle.
     */
    Drawable defaultDrawable = null;

    @Override
    protected View createContentView(final LayoutInflater inflater,
                                     final ViewGroup parent) {
        // attachToRoot is false, so the returned view is not added to parent here.
        return inflater.inflate(R.layout.activity_payfor, parent, false);
    }

    @Override
    protected View createGuideView(LayoutInflater inflater, ViewGroup parent) {
        // Kept in a field so savePayState and hideLoading can show and hide this overlay.
        loadingView = inflater.inflate(R.layout.dialog_pay_loading, parent, false);
        return loadingView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This activity is passed as both arguments. It implements HttpRequester for the
        // presenter's requests and PayView for its callbacks.
        presenter = new PayPresenterImpl(this, this);
        aQuery = new AQuery(this);
        loadingDialog = new LoadingDialog(this);
        orderCode = getIntent().getStringExtra(EXTRA_ORDER_CODE);

        // Only the values "0", "1" and "3" give the offline-transfer link a URL. Any other value
        // leaves it empty.
        payChannel = getIntent().getStringExtra(EXTRA_YEAR_TYPE);
        orderInfoText = (TextView) findViewById(R.id.tv_order_info);
        String infoText = getIntent().getStringExtra(EXTRA_ORDER_HINT);
        orderInfoText.setText(infoText);
        // A null or empty hint removes the line from the layout entirely.
        if (TextUtils.isEmpty(infoText)) {
            orderInfoText.setVisibility(View.GONE);
        } else {
            orderInfoText.setVisibility(View.VISIBLE);
        }
        totalMoneyText = (TextView) findViewById(R.id.tv_order_total_money); //订单金额
        cashCouponLayout = (LinearLayout) findViewById(R.id.use_cash_coupon);
        cashCouponImage = (ImageView) findViewById(R.id.iv_cash);
        cashCouponText = (TextView) findViewById(R.id.tv_cash_coupon);  //现金卷
        ixnotiaCoinLayout = (LinearLayout) findViewById(R.id.ll_ixnotia_coin);
        ixnotiaCoinImage = (ImageView) findViewById(R.id.iv_ixnotia_coin);
        ixnotiaCoinText = (TextView) findViewById(R.id.tv_ixnotia_coin); //威信币

        useIxnotiaCoinLayout = (LinearLayout) findViewById(R.id.ll_use_ixnotia_coin); //使用威信币
        useIxnotiaCoinText = (TextView) findViewById(R.id.tv_use_ixnotia_coin);
        useWalletLayout = (LinearLayout) findViewById(R.id.ll_use_wallet); //使用钱包
        useWalletText = (TextView) findViewById(R.id.tv_use_wallet);

        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        countdownNumberText = (TextView) findViewById(R.id.tv_num);
        countdownUnitText = (TextView) findViewById(R.id.tv_unit);
        topCloseImage = (ImageView) findViewById(R.id.iv_top);
        topCloseImage.setOnClickListener(this);
        descriptionText = (TextView) findViewById(R.id.tv_description); //底部说明
        offlineTransferText = (TextView) findViewById(R.id.tv_transfer_offline); //线下


        // The description stays in its layout state unless the extra is present.
        if (getIntent().hasExtra(EXTRA_ORDER_DESCRIPTION)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(getIntent().getStringExtra(EXTRA_ORDER_DESCRIPTION));
        }
        if (getIntent().getBooleanExtra(EXTRA_ORDER_OFFLINE_TRANSFER, false)) {
            offlineTransferText.setVisibility(View.VISIBLE);
            offlineTransferText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayActivity.this, WebExActivity.class);
                    String url = "";
                    // Maps payChannel "3" to sc 2, "1" to sc 1 and "0" to sc 0.
                    if (payChannel.equals("3")) {
                        // The braces are escaped because replaceAll treats its first argument as a
                        // regular expression.
                        url = UrlConfig.getUrl(PayActivity.this, "OKWWAPURL_OFFLINEPAY").replaceAll("\\{sc\\}", "2");
                    } else if (payChannel.equals("1")) {
                        url = UrlConfig.getUrl(PayActivity.this, "OKWWAPURL_OFFLINEPAY").replaceAll("\\{sc\\}", "1");
                    } else if (payChannel.equals("0")) {
                        url = UrlConfig.getUrl(PayActivity.this, "OKWWAPURL_OFFLINEPAY").replaceAll("\\{sc\\}", "0");
                    }
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
        }
        quickPayLayout = (LinearLayout) findViewById(R.id.ll_quick_pay_way);
        walletBalanceLayout = (LinearLayout) findViewById(R.id.ll_wallet_balance);
        otherPayInfoLayout = (LinearLayout) findViewById(R.id.ll_other_payway_show_info);
        walletImage = (ImageView) findViewById(R.id.iv_wallet);
        walletBalanceText = (TextView) findViewById(R.id.wei_wallet_balance);
        goBindText = (TextView) findViewById(R.id.tv_go_bind);
        goBindText.setOnClickListener(this);
        otherPayGroup = (RadioGroup) findViewById(R.id.rgOtherPayMethod);
        // The text has 13 characters, five before the full-width parenthesis, so span 5 to 13
        // recolors and resizes the whole parenthetical.
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("银行卡支付（无需开通网银）");
        style.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.found_description_color)), 5, 13,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(35), 5, 13,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((RadioButton) findViewById(R.id.rbLLPay)).setText(style);
        // Every other-pay button starts with tag_isclick false, so the boolean casts in getPayMode
        // and the listener never unbox a missing tag on these buttons.
        otherPayGroup.findViewById(R.id.rbLLPay).setTag(R.id.tag_isclick, false);
        otherPayGroup.findViewById(R.id.rbWXPay).setTag(R.id.tag_isclick, false);
        otherPayGroup.findViewById(R.id.rbBDPay).setTag(R.id.tag_isclick, false);
        quickPayGroup = (RadioGroup) findViewById(R.id.rgQuickPayMethod);
        otherPayBalanceText = (TextView) findViewById(R.id.other_pay_way_balance);
        walletImage.setOnClickListener(this);
        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        orderIdText.setText(orderCode);
        // The bank card group gets its listener later, in showBankCards, once rows exist.
        otherPayGroup.setOnCheckedChangeListener(createPayWayListener(false));
        // totalPrice is still its initial 0 here, since only showOrderInfo sets it, so the prepare
        // event carries price 0.
        HashMap<String, Object> prepareMaps = new HashMap<>();
        prepareMaps.put(PayActivity.EXTRA_ORDER_CODE, orderCode);
        prepareMaps.put("price", totalPrice);
        prepareMaps.put("time", DensityUtils.getCurrentTime());
        TCAgent.onEvent(PayActivity.this, PayActivity.EVENT_PAY_PREPARE, null, prepareMaps);
    }

    @Override
    protected void initData3() {
        super.initData3();
        // Order info and wallet info arrive asynchronously. walletLoadCount and the loading dialog
        // wait for both.
        presenter.submitOrder(orderCode);
        loadingDialog.setTitle(R.string.tourist_get_data_now);
        loadingDialog.show();
        // A non-empty ticket means a user session. Without one, the wallet row and card section
        // stay hidden and no wallet or card request is made.
        if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
            presenter.loadPayInfo();
            presenter.loadBankCards();
        } else {
            walletBalanceLayout.setVisibility(View.GONE);
            quickPayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a payment screen hides the overlay and re-enables the pay button that
        // submitPay disabled.
        hideLoading();
        payButton.setClickable(true);
    }

    @Override
    protected void onStop() {
        // Hidden before super.onStop so the dialog does not remain over a stopped activity.
        loadingDialog.hide();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                submitPay(orderCode);
                break;
            case R.id.tv_go_bind:
                Intent intent = new Intent();
                intent.setClass(PayActivity.this, MyCardActivity.class);
                // Request code 8 is distinct from PAY_REQUEST_CODE.
                startActivityForResult(intent, 8);
                break;
            case R.id.iv_wallet:
                toggleWallet();
                break;
            case R.id.iv_top:
                // The close icon hides the countdown banner until showWalletInfo shows it again.
                topLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Reports a pay result to notifyUrl. The plain AjaxCallback has no override, so the response
     * is not read. The "tiket" key is sent as spelled.
     */
    public void notifyServer(String orderno, int payCode, String notifyUrl) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tiket", AppContext.getInstance().getTicket());
        // onPayFailed stores paidOrderNo before calling here, so on that path both sources give
        // the same number.
        if (!TextUtils.isEmpty(paidOrderNo)) {
            param.put("orderNo", paidOrderNo);
        } else {
            param.put("orderNo", orderno);
        }
        param.put("notifyType", payCode);
        aQuery.ajax(notifyUrl, param, String.class,
                new AjaxCallback<String>());
    }

    /**
     * Builds the listener for either group. isQuickPay chooses the generic radio icons for card
     * rows, while the other group gets a per-button icon pair. Tapping the current button again
     * flips its tag, so a second tap deselects it. Tapping another button restores the previous
     * one's default look and makes the new one current.
     */
    private RadioGroup.OnCheckedChangeListener createPayWayListener(final boolean isQuickPay) {
        return new RadioGroup.OnCheckedChangeListener() {
            boolean checkedMode = isQuickPay;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Drawable defDrawable = null;
                Drawable selDrawable = null;
                // Card rows all use the generic icon pair. The final else in the other branch
                // covers ids outside the three known buttons.
                if (checkedMode) {
                    selDrawable = getResources().getDrawable(R.drawable.ic_radio_selected);
                    defDrawable = getResources().getDrawable(R.drawable.ic_radio_default);
                } else {
                    if (checkedId == R.id.rbWXPay) {
                        selDrawable = getResources().getDrawable(R.drawable.ic_radio_selected_weixin);
                        defDrawable = getResources().getDrawable(R.drawable.ic_radio_default_weixin);
                    } else if (checkedId == R.id.rbLLPay) {
                        selDrawable = getResources().getDrawable(R.drawable.ic_radio_selected_card);
                        defDrawable = getResources().getDrawable(R.drawable.ic_radio_default_card);
                    } else if (checkedId == R.id.rbBDPay) {
                        selDrawable = getResources().getDrawable(R.drawable.ic_radio_selected_baidu);
                        defDrawable = getResources().getDrawable(R.drawable.ic_radio_default_baidu);
                    } else {
                        selDrawable = getResources().getDrawable(R.drawable.ic_radio_selected);
                        defDrawable = getResources().getDrawable(R.drawable.ic_radio_default);
                    }
                }

                // The id is read from the group rather than the checkedId argument, and the later
                // findViewById needs it to match a view in this activity.
                int tempid = group.getCheckedRadioButtonId();
                // setCompoundDrawables draws nothing for a drawable without bounds, so both icons
                // get their minimum size first.
                defDrawable.setBounds(0, 0, defDrawable.getMinimumWidth(), defDrawable.getMinimumHeight());
                selDrawable.setBounds(0, 0, selDrawable.getMinimumWidth(), selDrawable.getMinimumHeight());
                // Skipped on the first tap, when there is no previous button or icon pair yet.
                if (selectedRadioButton != null && selectedDrawable != null && defaultDrawable != null) {
                    if (selectedRadioButton.getId() == tempid) {
                        // tag_isclick, not the checked state, records whether this button is
                        // chosen. A true tag goes back to the default look and a false one to the
                        // selected look, and the tag is then inverted.
                        boolean selected = (boolean) selectedRadioButton.getTag(R.id.tag_isclick);
                        if (selected) {
                            selectedRadioButton.setBackgroundResource(R.drawable.drak_shape);
                            selectedRadioButton.setCompoundDrawables(defaultDrawable, null, null, null);
                        } else {
                            selectedRadioButton.setBackgroundResource(R.drawable.resume_drak_shape);
                            selectedRadioButton.setCompoundDrawables(selectedDrawable, null, null, null);
                        }
                        selectedRadioButton.setTag(R.id.tag_isclick, !selected);
                        // Unchecking here and below keeps the group's checked flag from standing
                        // in for the choice. getPayMode relies on the tag.
                        selectedRadioButton.setChecked(false);
                        return;
                    } else {
                        // Another button was tapped, so the previous one gets the icon pair stored
                        // when it was chosen.
                        selectedRadioButton.setCompoundDrawables(defaultDrawable, null, null, null);
                        selectedRadioButton.setBackgroundResource(R.drawable.drak_shape);
                    }
                }
                RadioButton selectButton = (RadioButton) findViewById(tempid);
                selectButton.setBackgroundResource(R.drawable.resume_drak_shape);
                selectButton.setCompoundDrawables(selDrawable, null, null, null);
                // The new button is marked chosen, and its icon pair is stored so the next tap can
                // restore it.
                selectButton.setTag(R.id.tag_isclick, true);
                selectButton.setChecked(false);
                selectedRadioButton = selectButton;
                defaultDrawable = defDrawable;
                selectedDrawable = selDrawable;

            }
        };
    }

    /**
     * Grays the last six characters of text. The text must be at least six characters long, or the
     * span start is negative.
     */
    private void setColoredSuffix(TextView textView, String text) {
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.gainsboro)), text.length() - 6, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }

    /**
     * Subtracts via BigDecimal built from each double's decimal string, so 0.3 minus 0.1 gives 0.2
     * instead of 0.19999999999999998.
     */
    public double subtract(double value1, double value2) {
        double amount = new BigDecimal(Double.toString(value1)).subtract(
                new BigDecimal(Double.toString(value2))).doubleValue();
        return amount;
    }

    /**
     * Expects at least four characters. "6222001234" gives "1234".
     */
    public String getLastFourDigits(String cardId) {
        return cardId.substring(cardId.length() - 4, cardId.length());
    }

    /**
     * 根据所选支付渠道提交支付
     */
    private void submitPay(String orderCode) {
        // Only the first credit that is on, checked in the order wallet, coin, coupon, is tested
        // for covering the rest. With both wallet and coin on, only isWalletEnough decides. A
        // shortfall with no channel chosen stops here.
        if (isWalletUsed()) {
            if (!isWalletEnough() && getPayMode() < 0) {
                Toast.makeText(this, R.string.use_other_ways_for_other_part,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (isIxnotiaCoinUsed()) {
            if (!isIxnotiaCoinEnough() && getPayMode() < 0) {
                Toast.makeText(this, R.string.use_other_ways_for_other_part,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (isCashCouponUsed()) {
            if (!isCashCouponEnough() && getPayMode() < 0) {
                Toast.makeText(this, R.string.use_other_ways_for_other_part,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Paying with no channel and no credit at all is refused. A credit that covers the price
        // passes with getPayMode at -1.
        if (getPayMode() < 0 && !isWalletUsed() && !isIxnotiaCoinUsed() && !isCashCouponUsed()) {
            Toast.makeText(PayActivity.this,
                    R.string.choose_pay_way_please, Toast.LENGTH_SHORT)
                    .show();
        } else {
            loadingDialog.setMessage(getString(R.string.starting_pay_progress));
            // Stays unclickable until onResume, onCancelPay or onPayFailed re-enables it, which
            // blocks a double submit.
            payButton.setClickable(false);
            startPay(orderCode);
        }
    }

    /**
     * Records the start event with the order, price, wallet flag and time, then hands off to the
     * presenter, which reads the rest of the state through the PayView getters.
     */
    public void startPay(String orderCode) {
        Map<String, Object> userEvent = new HashMap<>();
        userEvent.put(PayActivity.EXTRA_ORDER_CODE, orderCode);
        userEvent.put("price", totalPrice);
        userEvent.put("use_wallet", isWalletUsed());
        userEvent.put("time", DensityUtils.getCurrentTime());
        // The card mode and mode 2 share one label. Mode -1 matches no case, so no start event is
        // sent for a payment made entirely with credits.
        switch (getPayMode()) {
            case PAY_MODE_CARD:
            case 2:
                TCAgent.onEvent(PayActivity.this, PayActivity.EVENT_PAY_START, "kuaijie", userEvent);  //快捷支付
                break;
            case PAY_MODE_WECHAT:
                TCAgent.onEvent(PayActivity.this, PayActivity.EVENT_PAY_START, "weixin", userEvent);
                break;
            case PAY_MODE_BALANCE:
                TCAgent.onEvent(PayActivity.this, PayActivity.EVENT_PAY_START, "baidu", userEvent);
                break;
        }
        presenter.pay(orderCode);
    }

    /**
     * Switches wallet use on or off, then recomputes the amount still to pay, the wallet share and
     * walletUsedAmount from whichever of coin or coupon is on. A null walletInfo makes the tap do
     * nothing.
     */
    private void toggleWallet() {
        if (walletInfo != null) {
            // A balance of zero or less never switches the wallet on. It only shows a toast.
            if (walletInfo.getAmount_last() <= 0) {
                Toast.makeText(this, R.string.wallet_lack_of_balance, Toast.LENGTH_SHORT).show();
            } else {
                // Switching off: payWayCode falls back to the code of the credit still on, and
                // both credit icons become tappable again.
                if (isWalletUsed()) {
                    if (ixnotiaCoinUsed) {
                        payWayCode = "2";
                    } else if (cashCouponUsed) {
                        payWayCode = "0";
                    } else {
                        payWayCode = "";
                    }
                    ixnotiaCoinImage.setClickable(true);
                    cashCouponImage.setClickable(true);
                    useWalletLayout.setVisibility(View.GONE);
                    walletImage.setImageResource(R.drawable.ic_weishop_wallet_unchecked);
                    otherPayInfoLayout.setVisibility(View.GONE);
                    walletUsed = false;
                    if (ixnotiaCoinUsed) {
                        // Example: total 100 and coin 50 at rate 0.8, worth 40, leave 60 to pay
                        // and show 40 as coin used. With a coin worth 120, 0 remains and the coin
                        // shows 100.
                        orderMoneyText.setText(String.format("%.2f", totalPrice - ixnotiaCoinAmount * coinRate < 0 ? 0 : totalPrice - ixnotiaCoinAmount * coinRate));
                        useIxnotiaCoinText.setText(String.format("%.2f", totalPrice - ixnotiaCoinAmount * coinRate < 0 ? totalPrice : ixnotiaCoinAmount * coinRate));
                    } else {
                        if (cashCouponUsed) {
                            orderMoneyText.setText(String.format("%.2f", totalPrice - cashCouponAmount));
                        } else {
                            orderMoneyText.setText(String.format("%.2f", totalPrice));
                        }
                    }
                    walletUsedAmount = 0;
                    // The coin amount is read back from the shown text, so it carries the
                    // display's two-decimal rounding.
                    ixnotiaCoinUsedAmount = ixnotiaCoinUsed ? Double.parseDouble(useIxnotiaCoinText.getText().toString()) : 0;
                } else {
                    // Switching on: payWayCode becomes "21" with the coin or "1" with the coupon.
                    if (ixnotiaCoinUsed) {
                        payWayCode = "21";
                    } else if (cashCouponUsed) {
                        payWayCode = "1";
                    } else {
                        payWayCode = "";
                    }
                    useWalletLayout.setVisibility(View.VISIBLE);
                    walletImage.setImageResource(R.drawable.ic_weishop_wallet_checked);
                    walletUsed = true;

                    if (ixnotiaCoinUsed) {
                        // Example: total 100, balance 30 and coin worth 40 leave 30 to pay, and
                        // the wallet shows 30. With balance 80, 0 remains and the wallet shows 100
                        // - 40 = 60. A coin covering the whole price sets the wallet share to 0.
                        orderMoneyText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - ixnotiaCoinAmount * coinRate <= 0 ? 0 : totalPrice - walletInfo.getAmount_last() - ixnotiaCoinAmount * coinRate));
                        if (totalPrice <= ixnotiaCoinAmount * coinRate) {
                            useWalletText.setText(String.format("%.2f", (double) 0));
                        } else {
                            useWalletText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - ixnotiaCoinAmount * coinRate <= 0 ? totalPrice - ixnotiaCoinAmount * coinRate : walletInfo.getAmount_last()));
                        }

                    } else {
                        if (cashCouponUsed) {
                            // Example: total 100, balance 30 and coupon 20 leave 50, and the
                            // wallet shows 30. With balance 90, 0 remains and the wallet shows 80.
                            orderMoneyText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - cashCouponAmount <= 0 ? 0 : totalPrice - walletInfo.getAmount_last() - cashCouponAmount));
                            useWalletText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - cashCouponAmount <= 0 ? totalPrice - cashCouponAmount : walletInfo.getAmount_last()));
                        } else {
                            orderMoneyText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() <= 0 ? 0 : totalPrice - walletInfo.getAmount_last()));
                            // Balance alone covers the price, for example 120 against 100. The
                            // wallet shows 100, and the coin and coupon icons stop responding.
                            if (totalPrice - walletInfo.getAmount_last() <= 0) {
                                useWalletText.setText(String.format("%.2f", totalPrice));
                                ixnotiaCoinImage.setClickable(false);
                                cashCouponImage.setClickable(false);
                            } else {
                                useWalletText.setText(String.format("%.2f", walletInfo.getAmount_last()));
                            }
                        }
                    }
                    // walletUsedAmount comes from the formatted text and feeds getOrderAmount and
                    // the coin and coupon enough checks.
                    walletUsedAmount = Double.parseDouble(useWalletText.getText().toString());
                }
                // If the wallet is on but short, the remainder row is shown. If it is on and
                // enough, every channel is disabled and the current button's look is reset. If it
                // is off, the choices are enabled again.
                if (!isWalletEnough()) {
                    if (isWalletUsed()) {
                        otherPayInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        otherPayInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (isWalletUsed()) {
                        disableChoices();
                        resetSelectedRadio();
                    } else {
                        enableChoices();
                    }
                }
            }
        }

    }

    /**
     * Switches the coupon on or off, recomputes the amount to pay and the wallet share, and sets
     * cashCouponUsedAmount to the full coupon or 0. walletInfo is read only when walletUsed is
     * true.
     */
    private void toggleCashCoupon() {

        if (cashCouponUsed) {
            cashCouponImage.setImageResource(R.drawable.ic_weishop_wallet_unchecked);
            useIxnotiaCoinLayout.setVisibility(View.GONE);
            // Coupon off with the wallet on: total 100 and balance 30 leave 70 and show 30 from
            // the wallet. With balance 120, 0 remains and the wallet shows 100.
            if (walletUsed) {
                payWayCode = "";
                //更新底部提交
                orderMoneyText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() <= 0 ? 0 : totalPrice - walletInfo.getAmount_last()));
                useWalletText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() <= 0 ? totalPrice : walletInfo.getAmount_last()));
                walletUsedAmount = Double.parseDouble(useWalletText.getText().toString());
                // With the wallet covering everything, the coupon icon stops responding until
                // toggleWallet makes it tappable again.
                if (totalPrice - walletInfo.getAmount_last() <= 0) {
                    cashCouponImage.setClickable(false);
                }
            } else {
                payWayCode = "";
                orderMoneyText.setText(String.format("%.2f", totalPrice));
            }
            cashCouponUsedAmount = 0;
            cashCouponUsed = false;
        } else {
            cashCouponImage.setImageResource(R.drawable.ic_weishop_wallet_checked);
            if (walletUsed) {
                payWayCode = "1";
                // Coupon on with the wallet on uses the same arithmetic as toggleWallet: total
                // 100, balance 30 and coupon 20 leave 50.
                orderMoneyText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - cashCouponAmount <= 0 ? 0 : totalPrice - walletInfo.getAmount_last() - cashCouponAmount));

                useWalletText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - cashCouponAmount <= 0 ? totalPrice - cashCouponAmount : walletInfo.getAmount_last()));
                // Example: total 100, balance 30, coupon 20 shows 50. When the coupon covers what
                // the wallet leaves, 0 is shown, as when the balance alone
                // covers the price.
                otherPayBalanceText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() > 0 ? (totalPrice - walletInfo.getAmount_last() - cashCouponAmount > 0 ? totalPrice - walletInfo.getAmount_last() - cashCouponAmount : 0) : 0));
            } else {
                payWayCode = "0";
                orderMoneyText.setText(String.format("%.2f", totalPrice - cashCouponAmount));
            }
            // The wallet share is read back from text only when the wallet is on. Otherwise it is
            // 0.
            walletUsedAmount = walletUsed ? Double.parseDouble(useWalletText.getText().toString()) : 0;
            // The whole coupon counts as used, even if it is larger than the price.
            cashCouponUsedAmount = cashCouponAmount;
            cashCouponUsed = true;
        }

        // The wallet, switched on, covering the price with the credits disables every channel and card and clears the
        // selection look. Otherwise all choices are enabled again.
        if (isWalletUsed() && isWalletEnough()) {
            disableChoices();
            resetSelectedRadio();
            if (isWalletUsed()) {
                otherPayInfoLayout.setVisibility(View.GONE);
            }
        } else {
            enableChoices();
            if (isWalletUsed()) {
                otherPayInfoLayout.setVisibility(View.VISIBLE);
            } else {
                otherPayInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The coin counts as ixnotiaCoinAmount * coinRate, so 50 at a rate of 0.8 is worth 40.
     */
    private void toggleIxnotiaCoin() {
        if (ixnotiaCoinUsed) {
            // Both branches clear payWayCode, so turning the coin off drops any wallet or coupon
            // code as well.
            if (payWayCode.equals("21") && walletUsed) {
                payWayCode = "";
            } else {
                payWayCode = "";
            }
            ixnotiaCoinUsed = false;
            // Undoes the lock set when the coin alone covered the price.
            walletImage.setClickable(true);
            ixnotiaCoinImage.setImageResource(R.drawable.ic_weishop_wallet_unchecked);
            useIxnotiaCoinLayout.setVisibility(View.GONE);
            if (walletUsed) {
                //更新底部提交
                orderMoneyText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() <= 0 ? 0 : totalPrice - walletInfo.getAmount_last()));
                useWalletText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() <= 0 ? totalPrice : walletInfo.getAmount_last()));
            } else {
                orderMoneyText.setText(String.format("%.2f", totalPrice));
            }
            ixnotiaCoinUsedAmount = 0;
            walletUsedAmount = walletUsed ? Double.parseDouble(useWalletText.getText().toString()) : 0;
        } else {
            // Coin on gives "12" with the wallet on and "2" without it.
            if (walletUsed) {
                payWayCode = "12";
            } else {
                payWayCode = 2 + "";
            }
            ixnotiaCoinUsed = true;
            useIxnotiaCoinLayout.setVisibility(View.VISIBLE);
            ixnotiaCoinImage.setImageResource(R.drawable.ic_weishop_wallet_checked);
            if (walletUsed) {
                orderMoneyText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - ixnotiaCoinAmount * coinRate <= 0 ? 0 : totalPrice - walletInfo.getAmount_last() - ixnotiaCoinAmount * coinRate));
                // If the wallet already covers the price, the coin's share is 0.
                if (totalPrice <= walletInfo.getAmount_last()) {
                    useIxnotiaCoinText.setText(String.format("%.2f", (double) 0));
                } else {
                    // Example: total 100, balance 30 and coin worth 40 leave 30, and the coin
                    // shows 40. With balance 80, 0 remains and the coin shows only the 20 the
                    // wallet leaves.
                    useIxnotiaCoinText.setText(String.format("%.2f", totalPrice - walletInfo.getAmount_last() - ixnotiaCoinAmount * coinRate <= 0 ? totalPrice - walletInfo.getAmount_last() : ixnotiaCoinAmount * coinRate));
                }
            } else {
                orderMoneyText.setText(String.format("%.2f", totalPrice - ixnotiaCoinAmount * coinRate <= 0 ? 0 : totalPrice - ixnotiaCoinAmount * coinRate));
                // A coin worth at least the price, say 120 against 100, shows 100 used and locks
                // the wallet icon.
                if (totalPrice - ixnotiaCoinAmount * coinRate <= 0) {
                    useIxnotiaCoinText.setText(String.format("%.2f", totalPrice));
                    walletImage.setClickable(false);
                } else {
                    useIxnotiaCoinText.setText(String.format("%.2f", ixnotiaCoinAmount * coinRate));
                }
            }
            // Read back from the formatted text, so it is rounded to two decimals.
            ixnotiaCoinUsedAmount = Double.parseDouble(useIxnotiaCoinText.getText().toString());
        }
        if (isWalletUsed() && isWalletEnough()) {
            disableChoices();
            resetSelectedRadio();
            if (isWalletUsed()) {
                otherPayInfoLayout.setVisibility(View.GONE);
            }
        } else {
            enableChoices();
            if (isWalletUsed()) {
                otherPayInfoLayout.setVisibility(View.VISIBLE);
            } else {
                otherPayInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the card rows from data. Each card adds a gray separator line and then an inflated
     * radio row tagged with its index and tag_isclick false. bankCards is refilled in step.
     */
    private void fillBankCards(List<BankCard> data) {
        int lineHeight = getResources().getDimensionPixelSize(
                R.dimen.line_view_height);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clears the old rows and the list together, so tag_position stays a valid index into
        // bankCards after a reload.
        quickPayGroup.removeAllViews();
        bankCards.clear();
        for (int i = 0; i < data.size(); i++) {
            BankCard card = data.get(i);
            bankCards.add(card);
            RadioButton button = (RadioButton) this.getLayoutInflater().inflate(
                    R.layout.item_quick_pay_rb, null);
            // The first card becomes the current button, but its tag is false, so getPayMode does
            // not count it until it is tapped.
            if (i == 0) {
                selectedRadioButton = button;
            }
            button.setTag(R.id.tag_position, i);
            button.setTag(R.id.tag_isclick, false);
            View lineView = new View(PayActivity.this);
            lineView.setBackgroundColor(getResources().getColor(R.color.gainsboro));
            // The row reads bank name, two spaces, the card_last_str text and the last four
            // digits, and its last six characters are grayed.
            setColoredSuffix(
                    button,
                    card.getBankName()
                            + "  "
                            + getResources().getString(R.string.card_last_str)
                            + getLastFourDigits(card.getCardId()));
            // Inflated with a null parent, so the layout params are supplied here.
            quickPayGroup.addView(lineView, lineParams);
            quickPayGroup.addView(button, btnParams);
        }
    }

    /**
     * Disables every child of both groups, the separator lines included. Tags and the current
     * button are not changed.
     */
    private void disableChoices() {
        for (int i = 0; i < otherPayGroup.getChildCount(); i++) {
            otherPayGroup.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < quickPayGroup.getChildCount(); i++) {
            quickPayGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Both the confirm button and cancelling the dialog finish the activity. Any exception while
     * building or showing the dialog is ignored.
     */
    public void showSuccessDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    PayActivity.this, R.style.UCDialog);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.submit);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PayActivity.this.finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PayActivity.this.finish();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Informational only. The single button just closes the dialog, and exceptions are ignored.
     */
    public void showErrorDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    PayActivity.this, R.style.UCDialog);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.dialog_tips_str);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.submit, null);
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Lets the user submit again after the presenter reports a cancel.
     */
    @Override
    public void onCancelPay() {
        payButton.setClickable(true);
    }

    public void onPayProcessing(String message) {
    }

    /**
     * Restores the current button's default background and icon by its id. Only the look changes,
     * and tag_isclick is left as it is.
     */
    private void resetSelectedRadio() {
        if (selectedRadioButton != null) {
            selectedRadioButton.setBackgroundResource(R.drawable.drak_shape);
            Drawable defDrawable = null;
            if (selectedRadioButton.getId() == R.id.rbWXPay) {
                defDrawable = getResources().getDrawable(R.drawable.ic_radio_default_weixin);
            } else if (selectedRadioButton.getId() == R.id.rbLLPay) {
                defDrawable = getResources().getDrawable(R.drawable.ic_radio_default_card);
            } else if (selectedRadioButton.getId() == R.id.rbBDPay) {
                defDrawable = getResources().getDrawable(R.drawable.ic_radio_default_baidu);
            } else {
                defDrawable = getResources().getDrawable(R.drawable.ic_radio_default);
            }
            // The intrinsic-bounds variant sizes the icon itself, so no setBounds call is needed
            // here.
            selectedRadioButton.setCompoundDrawablesWithIntrinsicBounds(defDrawable, null, null, null);
        }
    }

    private void enableChoices() {
        for (int i = 0; i < otherPayGroup.getChildCount(); i++) {
            otherPayGroup.getChildAt(i).setEnabled(true);
        }
        for (int i = 0; i < quickPayGroup.getChildCount(); i++) {
            quickPayGroup.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Marks the payment as confirmed, which isConfirmed then reports, and clicks the pay button
     * one millisecond later on the UI thread, running the same onClick path as a tap.
     */
    private void scheduleAutoClick() {
        autoPayState = 1;
        payButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                payButton.performClick();
            }
        }, 1);
    }

    /**
     * All four request methods route through AQUtil with this screen's AQuery, which shows
     * loadingDialog as the progress indicator while the request runs.
     */
    @Override
    public void requestWithCallback(AQUtil.RequestInfo info,
                                    AQUtil.ResponseCallback callback) {
        AQUtil.requestResponse(aQuery.progress(loadingDialog), info, callback);
    }

    @Override
    public <T> void requestList(AQUtil.RequestInfo info, Class<T> returnClass,
                                AQUtil.ListCallback callback) {
        AQUtil.requestList(aQuery.progress(loadingDialog), info, returnClass,
                callback);
    }

    @Override
    public <T> void requestListByKey(AQUtil.RequestInfo info, Class<T> returnClass,
                                     String key, AQUtil.ListCallback callback) {
        AQUtil.requestListField(aQuery.progress(loadingDialog), info,
                returnClass, key, callback);
    }

    @Override
    public <T> void requestObject(AQUtil.RequestInfo info,
                                  Class<T> resultClass, AQUtil.ObjectCallback callback) {
        AQUtil.requestObject(aQuery.progress(loadingDialog), info,
                resultClass, callback);
    }

    @Override
    public void loadImage(ImageView imageView, String url, boolean cache) {
        // The one cache flag sets both AQuery's memory cache and its file cache.
        aQuery.id(imageView).image(url, cache, cache);
    }

    @Override
    public boolean isWalletUsed() {
        return walletUsed;
    }

    @Override
    public boolean isIxnotiaCoinUsed() {
        return ixnotiaCoinUsed;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.content);
    }

    @Override
    public boolean isCashCouponUsed() {
        return cashCouponUsed;
    }

    /**
     * True only when getPayMode picks a bank card row.
     */
    @Override
    public boolean isCardPay() {
        return getPayMode() == PAY_MODE_CARD;
    }

    @Override
    public boolean isConfirmed() {
        // autoPayState is set to 1 by scheduleAutoClick and by showLoading. Nothing in this class
        // sets it back to 0.
        return autoPayState == 1;
    }

    @Override
    public void showLoading() {
        // Only the confirmation flag changes here. The overlay itself is controlled by
        // savePayState and hideLoading.
        autoPayState = 1;
    }

    @Override
    public boolean isWalletEnough() {
        // The wallet is enough when the balance covers what the used coupon and coin leave.
        // Example: total 100, coupon used 20 and balance 80 gives 80 >= 80, so it is enough.
        return walletInfo != null
                && walletInfo.getAmount_last() >= totalPrice - getCashCouponAmount() - getIxnotiaCoinAmount();
    }

    @Override
    public boolean isIxnotiaCoinEnough() {
        // Compares the coin's value with what the wallet share leaves. Example: coin worth 40,
        // wallet share 30 and total 100 gives 40 >= 70, so it is not enough. It is false while
        // walletInfo is null.
        return walletInfo != null
                && (ixnotiaCoinAmount * coinRate) >= totalPrice - getOrderAmount();
    }

    @Override
    public boolean isCashCouponEnough() {
        // Same rule as the coin check, using the full coupon amount against total minus the wallet
        // share.
        return walletInfo != null
                && cashCouponAmount >= totalPrice - getOrderAmount();
    }

    @Override
    public BankCard getSelectedCard() {
        // Reads the index that fillBankCards stored on the current button, so it assumes the
        // current button is a card row whenever cards exist.
        if (bankCards != null && bankCards.size() > 0) {
            int position = (int) selectedRadioButton.getTag(R.id.tag_position);
            return bankCards.get(position);
        }
        return null;
    }

    /**
     * Returns PAY_MODE_WECHAT (3) for rbWXPay, 2 for rbLLPay, PAY_MODE_BALANCE (1) for rbBDPay, 0 for a bank card row and -1 for
     * nothing chosen. A group button counts only if it is the group's checked id, its tag is set,
     * and it is the shared current button.
     */
    @Override
    public int getPayMode() {
        // Checks run in the order rbWXPay, rbLLPay, rbBDPay. The last branch accepts any current
        // button whose tag is true, which is how card rows are reported.
        if (otherPayGroup.getCheckedRadioButtonId() == R.id.rbWXPay
                && (boolean) otherPayGroup.findViewById(R.id.rbWXPay).getTag(R.id.tag_isclick)
                && selectedRadioButton.getId() == R.id.rbWXPay) {
            return PAY_MODE_WECHAT;
        } else if (otherPayGroup.getCheckedRadioButtonId() == R.id.rbLLPay
                && (boolean) otherPayGroup.findViewById(R.id.rbLLPay).getTag(R.id.tag_isclick)
                && selectedRadioButton.getId() == R.id.rbLLPay) {
            return 2;
        } else if (otherPayGroup.getCheckedRadioButtonId() == R.id.rbBDPay
                && (boolean) otherPayGroup.findViewById(R.id.rbBDPay).getTag(R.id.tag_isclick)
                && selectedRadioButton.getId() == R.id.rbBDPay) {
            return PAY_MODE_BALANCE;
        } else if (selectedRadioButton != null && ((boolean) selectedRadioButton.getTag(R.id.tag_isclick))) {
            return PAY_MODE_CARD;
        } else {
            return -1;
        }
    }

    @Override
    public void savePayState() {
        // Shows the overlay from createGuideView. onResume and hideLoading remove it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public double getWalletAmount() {
        // Returns the order total, not the wallet balance.
        return totalPrice;
    }

    @Override
    public double getOrderAmount() {
        // Returns the wallet share as last recomputed by the toggles.
        return walletUsedAmount;
    }

    @Override
    public double getCashCouponAmount() {
        //代金券
        return cashCouponUsedAmount;
    }

    @Override
    public double getIxnotiaCoinAmount() {
        return ixnotiaCoinUsedAmount;
    }

    @Override
    public String getPayOrderNo() {
        // Returns the code assembled by the toggles, not an order number.
        return payWayCode;
    }

    /**
     * Runs when wallet info arrives and again from showOrderInfo, stores the info and refreshes
     * the totals, countdown and credit toggles. The second run switches the wallet on through
     * toggleWallet.
     */
    @Override
    public void showWalletInfo(WalletInfo info) {
        walletInfo = info;
        totalMoneyText.setText(String.format("%.2f", totalPrice));
        walletLoadCount++;
        // Example: 150 seconds shows "2" minutes by integer division, while 45 or exactly 60 shows
        // the seconds.
        if (countdown > 0) {
            if (countdown > 60) {
                countdownNumberText.setText(String.valueOf(countdown / 60));
                countdownUnitText.setText("分钟");
            } else {
                countdownNumberText.setText(String.valueOf(countdown));
                countdownUnitText.setText("秒");
            }
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }
        // Coupon and coin are exclusive. A toggle row appears only when its amount is positive,
        // and setOnClickListener replaces any listener from an earlier run, so listeners do not
        // stack.
        if (cashCouponAvailable) {
            orderMoneyText.setText(String.format("%.2f", totalPrice));
            if (cashCouponAmount > 0) {
                cashCouponText.setText(String.format("%.2f", cashCouponAmount));
                cashCouponLayout.setVisibility(View.VISIBLE);
                cashCouponImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCashCoupon();
                    }
                });
            }
        } else if (ixnotiaCoinAvailable) {
            orderMoneyText.setText(String.format("%.2f", totalPrice));
            if (ixnotiaCoinAmount > 0) {
                ixnotiaCoinText.setText(String.format("%.2f", ixnotiaCoinAmount));
                ixnotiaCoinLayout.setVisibility(View.VISIBLE);
                ixnotiaCoinImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleIxnotiaCoin();
                    }
                });
            }
        } else {
            orderMoneyText.setText(String.format("%.2f", totalPrice));
        }
        // Fires only on the second arrival. Later calls from showOrderInfo push the count past 2
        // and do not switch the wallet again.
        if (walletLoadCount == 2) {
            loadingDialog.dismiss();
            toggleWallet();
        }
        //以上完成钱包数据加载
        walletBalanceText.setText(getString(R.string.money_fmt,
                walletInfo.getAmount_last()));
        // Fills the remainder only when the balance is short. Example: total 100 and balance 30.1
        // show 69.90.
        if (walletInfo.getAmount_last() < totalPrice) {  //钱不够 显示现在还差多少钱
            otherPayBalanceText.setText(String.format("%.2f", subtract(
                    totalPrice, walletInfo.getAmount_last())));
        }
    }

    @Override
    public void showBankCards(List<BankCard> cards) {
        // The group listener is attached only while rows exist and removed when the list is empty.
        fillBankCards(cards);
        if (bankCards.isEmpty()) {
            quickPayLayout.setVisibility(View.GONE);
            quickPayGroup.setOnCheckedChangeListener(null);
        } else {
            quickPayGroup.setOnCheckedChangeListener(createPayWayListener(true));
            quickPayLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showOrderInfo(String orderNo, double amount,
                              boolean cashCouponAvailable, double cashCouponAmount,
                              boolean ixnotiaCoinFlag, double ixnotiaCoinAmount,
                              double coinRate, long countdown) {
        // A result for another order code is ignored. Otherwise the amounts are stored first, so
        // showWalletInfo computes with the new total.
        if (this.orderCode.equals(orderNo)) {
            this.totalPrice = amount;
            this.cashCouponAmount = cashCouponAmount;
            this.ixnotiaCoinAmount = ixnotiaCoinAmount;
            this.cashCouponAvailable = cashCouponAvailable;
            // Coin and coupon are never offered together. The coin is available only when the
            // server allows it and the coupon is not available, so showWalletInfo shows at most one of the two toggles.
            this.ixnotiaCoinAvailable = cashCouponAvailable ? false : ixnotiaCoinFlag;
            this.coinRate = coinRate;
            this.countdown = countdown;
            if (this.walletInfo != null) {
                showWalletInfo(this.walletInfo);
            } else {
                totalMoneyText.setText(String.format("%.2f", amount));
                orderMoneyText.setText(String.format("%.2f", amount));
                // Counts as the first load, so the wallet's later arrival is the second one that
                // dismisses the loading dialog and switches the wallet on, as in the other order.
                walletLoadCount++;
            }
        }
    }

    /**
     * Handles every pay result, not only failures. The server is notified first, then status 0
     * completes, 1 toasts a cancel, 2 goes to onPayProcessing and 3 shows the error dialog. Other
     * codes only re-enable the button.
     */
    @Override
    public void onPayFailed(String orderno, int statusCode, String message,
                            String notifyUrl) {
        payButton.setClickable(true);
        paidOrderNo = orderno;
        notifyServer(orderno, statusCode, notifyUrl);

        switch (statusCode) {
            // Success returns the order number to the caller, broadcasts "order_pay_succeed" with
            // the order id, and closes this screen.
            case 0://成功

                Intent intent = new Intent();
                intent.putExtra("orderno", orderno);
                setResult(RESULT_OK, intent);
                sendBroadcast(new Intent("order_pay_succeed").putExtra("orderId", orderno));
                finish();//支付成功后关闭
                break;
            case 1: //取消支付
                Toast.makeText(this, R.string.cancel_pay, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                onPayProcessing(message);
                break;
            case 3:
                showErrorDialog(message);
                break;
        }
    }

    @Override
    public void showError(int type, String message) {
        // Ignores type and message and always shows the same network error toast, as the card and
        // order error methods below also do.
        Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCardError(int type, String message) {
        Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showOrderError(int type, String message) {
        Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
    }
}
