/*
 * Lets the user top up a wallet balance in one of two ways: with a bound debit card picked from a
 * list fetched from the server, or with a card number, real name and ID number typed into a form.
 * After the views are bound, loadBankCards fills the card rows and preselects the first one.
 * Leaving the card number field runs a server check that refuses credit cards. Pressing pay checks
 * the amount and the chosen method, posts a top-up order, and passes the returned parameter string
 * to PayLauncher, whose result comes back as a message on the handler field. The listeners and
 * callbacks share selectedCard, selectedCardView, cardTypeChecking and refusedCardNum, so a change
 * to any of them affects what the pay button accepts.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.BankCard;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.DialogUtils;
import com.ixnotia.mobile.utils.PayLauncher;
import com.ixnotia.mobile.utils.PayResponse;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值
 */
public class TopUpActivity extends BaseAQActivity implements View.OnClickListener {
    /**
     * Value of msg.what for the message PayLauncher posts back to handler; the result handler
     * ignores messages with any other code.
     */
    private static final int MSG_PAY_RESULT = 1; // 支付结果
    private static final String RET_CODE_OK = "0000"; //0000表示支付成功
    private static final String RET_CODE_DUPLICATE = "2008"; // 2008也视为成功
    private static final String RESULT_SUCCESS = "SUCCESS";//支付成功
    /**
     * Both result strings are compared case-insensitively against result_pay, and PROCESSING takes
     * exactly the same path as SUCCESS, so a payment still in progress also records the success
     * event and closes the screen.
     */
    private static final String RESULT_PROCESSING = "PROCESSING";//处理中

    /**
     * Action of the broadcast sent by finishWithWalletChanged; it is public and static, so other
     * classes can refer to it when registering a receiver.
     */
    public static final String ACTION_WALLET_INFO_CHANGED = "wallet_info_changed";

    /**
     * Event names passed to TCAgent.onEvent: the start event is recorded when an order request is
     * sent, and the success event when the payment result is SUCCESS or PROCESSING.
     */
    private static final String EVENT_RECHARGE_START = "recharge_start";  //充值开始
    private static final String EVENT_RECHARGE_SUCCESS = "recharge_success";  //充值成功

    /**
     * Compared with BankCard.getBankType(): bound cards of this type are left out of the list, and
     * a typed card of this type is stored in refusedCardNum so payment with it is refused.
     */
    private static final String BANK_TYPE_CREDIT = "3"; // 银行卡类型：信用卡

    /**
     * Returned by getProgressView; it is null until initViews has run.
     */
    private LoadingDialog loadingDialog;

    private TextView otherBankView; // 其他银行卡
    private LinearLayout bankCardListLayout; // 获取预存的卡集合
    private ScrollView scrollView; // 滚动视图，用于全滚动

    /**
     * Handed to aQuery.progress for both order requests; its message is set in onClick just before
     * each request.
     */
    private ProgressDialog progressDialog;  //请求进入加载
    private TextView goBindView; // 去绑定，跳转到绑定银行卡

    private BankCard selectedCard; // 选择的银行卡
    private EditText realNameInput; // 真实姓名
    private EditText cardNumInput; // 卡号
    private EditText idCardInput; // 身份证号
    private LinearLayout totalPriceLayout; //  金额总和布局
    private LinearLayout noCardLayout; // 无绑定卡时的布局
    private View contentView;

    private TextView otherCardInfoView; // 其他卡的信息
    private TextView priceView; // 充值金额显示
    private EditText topUpValueInput; // 充值金额输入
    private LinearLayout otherBankLayout; // 其他银行卡布局

    /**
     * bankCards holds only the non-credit bound cards, in display order, and each row's tag is its
     * index in this list; selectedCardView is the row currently drawn as selected.
     */
    private Button paymentButton = null;
    private List<BankCard> bankCards = new ArrayList<BankCard>();
    private View selectedCardView = null;

    /**
     * Set to true just before checkCardType and cleared in both of its callbacks; while it is true
     * the pay button refuses the typed-card path.
     */
    private boolean cardTypeChecking = false; // 正在校验卡类型
    /**
     * Reset to null at the start of each check. At pay time it is compared with the trimmed card
     * field, so a number that differs from the refused one is not blocked by it.
     */
    private String refusedCardNum = null; // 校验结果为信用卡的卡号
    /**
     * Created when the activity object is built, so it is bound to the looper of the thread that
     * constructs the activity; it is passed to PayLauncher.launch to receive the result.
     */
    private Handler handler = createResultHandler();

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_mywallet_topup);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        progressDialog = new ProgressDialog(this);
        bankCardListLayout = (LinearLayout) findViewById(R.id.ll_bank_card_list);
        otherBankView = (TextView) findViewById(R.id.tv_other_bank);
        otherBankView.setOnClickListener(this);
        goBindView = (TextView) findViewById(R.id.tv_go_bind);
        goBindView.setOnClickListener(this);
        idCardInput = (EditText) findViewById(R.id.et_id_card);
        scrollView = (ScrollView) findViewById(R.id.sv_mywallet);
        otherCardInfoView = (TextView) findViewById(R.id.tv_other_bankcard_info);
        cardNumInput = (EditText) findViewById(R.id.et_bank_card_num);
        totalPriceLayout = (LinearLayout) findViewById(R.id.ll_topup_price_total);
        otherBankLayout = (LinearLayout) findViewById(R.id.ll_other_bank);
        // The typed-card form starts hidden. It becomes visible through the tv_other_bank toggle
        // or when loadBankCards finds no usable bound card.
        otherBankLayout.setVisibility(View.GONE);
        topUpValueInput = (EditText) findViewById(R.id.et_top_up_value);
        // Keeps the amount to at most two decimal places and mirrors it into the total price line.
        topUpValueInput.addTextChangedListener(createPriceWatcher());
        noCardLayout = (LinearLayout) findViewById(R.id.ll_no_card);
        priceView = (TextView) findViewById(R.id.tv_topup_price);
        realNameInput = (EditText) findViewById(R.id.et_real_name);
        // Losing focus on the card number starts the card type check; gaining focus drops any
        // bound-card selection.
        cardNumInput.setOnFocusChangeListener(createCardNumFocusListener());
        contentView = findViewById(R.id.content);
        paymentButton = (Button) findViewById(R.id.btn_go_payment);
        paymentButton.setOnClickListener(this);

        // Focusing the name or ID field clears the bound-card selection, which leaves the
        // typed-card form as the payment path.
        realNameInput.setOnFocusChangeListener(createCardFocusListener());
        idCardInput.setOnFocusChangeListener(createCardFocusListener());
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {

        // No request is described here; the card list is loaded from initData3 through
        // loadBankCards instead.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return this.loadingDialog;
    }

    private View.OnFocusChangeListener createCardFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    selectedCard = null;
                }
                // This runs on focus loss as well as on focus gain, and clearCardSelection sets
                // selectedCard to null too. After touching either field, the user must tap a bound
                // row again to pay with it.
                clearCardSelection();
            }
        };
    }

    @Override
    protected void initData3() {
        super.initData3();
        // First load of the bound cards. onActivityResult repeats this load after the card binding
        // screen returns.
        loadBankCards();
    }

    private TextWatcher createPriceWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sInput = s.toString();
                int indexValue = sInput.indexOf(".");
                // Cuts everything past the second decimal digit. For example, "12.345" gives index
                // 2 and a length of 6, so 6-2-1=3 is more than 2 and substring(0,5) yields
                // "12.34". setText fires this watcher again with "12.34", which has two decimals,
                // so the cut does not repeat; setSelection moves the cursor to the end.
                if (indexValue != -1 && (sInput.length() - indexValue - 1) > 2) {
                    sInput = sInput.substring(0, indexValue + 3);
                    topUpValueInput.setText(sInput);
                    topUpValueInput.setSelection(sInput.length());
                }
                // The text is not parsed here. An empty field hides the total line, and any other
                // text is shown as typed after a yen sign, so "12.34" is shown as "￥12.34".
                if (sInput.equals("")) {
                    totalPriceLayout.setVisibility(View.GONE);
                } else {
                    priceView.setText("￥" + sInput);
                    totalPriceLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * 银行卡号代码失去焦点触法
     */
    private View.OnFocusChangeListener createCardNumFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty number only shows a toast and no check is sent. A non-empty number
                // raises cardTypeChecking before the request, so the pay button waits for the
                // answer.
                if (hasFocus == false) {
                    final String cardText = cardNumInput.getText().toString().trim();
                    if (TextUtils.isEmpty(cardText)) {
                        Toast.makeText(TopUpActivity.this, getResources().getString(R.string.card_num_size_in_null), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        TopUpActivity.this.cardTypeChecking = true;
                        checkCardType(cardText);
                    }
                } else {
                    // Editing the card number means paying with a typed card, so the bound-card
                    // selection is dropped.
                    selectedCard = null;
                    clearCardSelection();
                }
            }
        };
    }

    /**
     * Redraws the previously selected row as unselected. Only the row with tag 0 gets its top line
     * back, because every later row keeps its top line hidden. selectedCardView itself is left
     * pointing at that row.
     */
    private void clearCardSelection() {
        if (selectedCardView != null) {
            if ((Integer) selectedCardView.getTag() == 0) {
                selectedCardView.findViewById(R.id.view_top_line).setVisibility(View.VISIBLE);
            }
            selectedCardView.findViewById(R.id.view_bottom_line).setVisibility(View.VISIBLE);
            selectedCardView.findViewById(R.id.iv_weishop_wallet).setBackgroundResource(R.drawable.ic_bank_payway_unchecked);
            selectedCardView.setBackgroundResource(R.drawable.drak_shape);
        }
        selectedCard = null;
    }

    /**
     * Sends the login ticket under the key "tiket" together with the typed number. refusedCardNum
     * is cleared first so that an earlier refusal does not carry over, and the info line shows a
     * checking message until the answer arrives.
     */
    private void checkCardType(final String cardText) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("Cardid", cardText);
        refusedCardNum = null;
        otherCardInfoView.setVisibility(View.VISIBLE);
        otherCardInfoView.setText(R.string.is_checking_card_type);
        request(new AQUtil.RequestInfo(ApiUrls.CHECK_CARD_TYPE, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                TopUpActivity.this.cardTypeChecking = false;
                String resultStr;
                // If the response holds no card, only the flag is cleared and the info line keeps
                // showing the checking message.
                BankCard card = response.getResult(BankCard.class);
                if (card != null) {
                    // A credit card is remembered in refusedCardNum and announced in a toast. Any
                    // other type is shown as the bank name and type name joined by a dash.
                    if (card.getBankType().equals(BANK_TYPE_CREDIT)) {
                        resultStr = getResources().getString(R.string.no_provide_credit_card);
                        refusedCardNum = cardText;
                        Toast.makeText(TopUpActivity.this, resultStr, Toast.LENGTH_SHORT).show();
                    } else {
                        resultStr = card.getBankName() + "-" + card.getBankTypeName();
                    }
                    otherCardInfoView.setVisibility(View.VISIBLE);
                    otherCardInfoView.setText(resultStr);
                }

            }

            @Override
            public void onError(int status, String reason) {
                // On error the info line is hidden and the flag is cleared. refusedCardNum stays
                // null, so the number is not blocked by card type.
                otherCardInfoView.setVisibility(View.GONE);
                Toast.makeText(TopUpActivity.this, reason, Toast.LENGTH_SHORT).show();
                Toast.makeText(TopUpActivity.this, getResources().getString(R.string.card_number_incorrect), Toast.LENGTH_SHORT).show();
                TopUpActivity.this.cardTypeChecking = false;
                Toast.makeText(TopUpActivity.this, getResources().getString(R.string.card_number_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_bind: //跳转
                // 拿登赢检查的结果，如果没有验证和设置支付密码的话，进行提示
                if (getIntent().getBooleanExtra("isVerified", false) && getIntent().getBooleanExtra("isHasPwd", false)) { // 意味着已经验证过了
                    startActivityForResult(new Intent(this, MyCardActivity.class), 8);
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                    dialog.setHeaderVisible(false);
                    Resources res = getResources();
                    dialog.setBodyText(res.getString(R.string.tips_no_name_and_pwd));
                    dialog.setOkText(res.getString(R.string.tips_no_name_and_pwd_ok));
                    dialog.setCancelVisible(false);
                    dialog.setOkVisible(true);
                    dialog.setButtonColor(Color.BLACK);
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.tv_other_bank:
                // isShown also needs every ancestor to be visible. Opening the form clears the
                // bound-card selection, and the scroll to the bottom is posted so that it runs
                // after this click has been handled and the form's visibility change has been
                // applied.
                if (otherBankLayout.isShown()) {
                    otherBankLayout.setVisibility(View.GONE);
                } else {
                    otherBankLayout.setVisibility(View.VISIBLE);
                    clearCardSelection();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                break;
            case R.id.btn_go_payment:
                // Checks run in order: amount present, then a payment method chosen, then the
                // rules of that method. The first failure shows a toast and stops.
                String priceStr = topUpValueInput.getText().toString().trim();

                if (TextUtils.isEmpty(priceStr)) {
                    Toast.makeText(this, R.string.input_topup_price, Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, with no row selected (after the user focused the name field) and
                // the form hidden, this toast appears and nothing is sent.
                if (selectedCard == null && !otherBankLayout.isShown()) {
                    Toast.makeText(this, R.string.choose_pay_way_please, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (otherBankLayout.isShown()) {
                    // Payment stays blocked while a card type check is pending. The flag is set
                    // when the card field loses focus with text in it, and it is cleared when the
                    // check answers.
                    if (cardTypeChecking) {
                        Toast.makeText(this, R.string.is_checking_card_type, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // String.equals returns false when refusedCardNum is null, so only a number
                    // whose last check came back as a credit card is blocked here.
                    if (cardNumInput.getText().toString().trim().equals(refusedCardNum)) {
                        Toast.makeText(this, R.string.no_provide_credit_card, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 验证输入
                    if (validateInput()) {
                        // The progress message is set before the request, because aQuery shows
                        // progressDialog while the order request runs.
                        progressDialog.setMessage(getResources().getString(R.string.starting_topup_progress));
                        payWithLianLian(priceStr);
                    }
                } else if (!otherBankLayout.isShown() && selectedCard != null) {
                    // This branch is reached only when the form is hidden and a bound card is
                    // selected.
                    progressDialog.setMessage(getResources().getString(R.string.starting_topup_progress));
                    payWithBankCard(priceStr);
                }
                break;
        }
    }

    /**
     * 使用已绑定的银行卡进行充值
     *
     * @param priceStr 支付金额
     */
    private void payWithBankCard(String priceStr) {
        // Without a login ticket, the tourist login dialog is shown and no order is sent. The
        // amount is sent as the trimmed string from the input field.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("amount", priceStr);
        params.put("CardId", selectedCard.getCardId());
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            DialogUtils.showTouristLoginDialog(TopUpActivity.this);
            return;
        } else {
            // 支付的路径
            params.put("tiket", AppContext.getInstance().getTicket());
            // Status 1 takes ParamStr from the result and starts payment with it. Any other status
            // shows the server's reason. A null parsed response shows nothing.
            AjaxCallback<String> cb = new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse response = ResponseHandler.parseResponse(url, object, status);
                    if (response != null && response.getStatus() == 1) {
                        JSONObject jsonObject = response.getResult(JSONObject.class);
                        String payStr = jsonObject.getString("ParamStr");
                        // Removes only this exact text; if the key order or spacing in ParamStr
                        // differs, the string passes through unchanged.
                        payStr = payStr.replace("\"test_mode\":\"1\",", ""); // 去掉测试模式标记
                        // 开始支付
                        startPayment(payStr);
                    } else if (response != null) {
                        Toast.makeText(TopUpActivity.this, response.getStatusReson(), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // dataParams is used only for the analytics event. The amount is parsed as a double
            // and left out if parsing fails, and wid is added only when a user is logged in.
            Map<String, Object> dataParams = new HashMap<String, Object>();
            // 发起充值（开始充值）
            // 参数：时间，充值金额，银行卡号，用户id
            try {
                dataParams.put("amount", Double.parseDouble(priceStr));
            } catch (Exception e) {
            }
            dataParams.put("card_no", selectedCard.getCardId());
            if (AppContext.getInstance().getLoginUser() != null) {
                dataParams.put("wid", String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
            }
            dataParams.put("time", DensityUtils.getCurrentTime());
            TCAgent.onEvent(this, EVENT_RECHARGE_START, null, dataParams);
            // The response goes to cb, and progressDialog is shown for the duration of the
            // request.
            aQuery.progress(progressDialog).ajax(ApiUrls.TOP_UP_ORDER, params, String.class, cb);
        }

    }

    /**
     * 填写其他银行卡信息充值
     *
     * @param priceStr 充值金额
     */
    private void payWithLianLian(String priceStr) {
        // Unlike payWithBankCard, the ticket is sent without first being checked for emptiness,
        // and the order carries the typed number, name and ID number under their own keys.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("Amount", priceStr); // 支付金额
        params.put("CardId", cardNumInput.getText().toString().trim()); // 银行卡卡号
        params.put("Realname", realNameInput.getText().toString().trim()); // 真实姓名
        params.put("Idcard", idCardInput.getText().toString().trim()); // 身份证号
        // Here the analytics amount is the raw string, not a parsed double.
        Map<String, Object> dataParams = new HashMap<String, Object>();
        dataParams.put("amount", priceStr);
        dataParams.put("card_no", cardNumInput.getText().toString().trim());
        if (AppContext.getInstance().getLoginUser() != null) {
            dataParams.put("wid", String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
        }
        dataParams.put("time", DensityUtils.getCurrentTime());
        TCAgent.onEvent(this, EVENT_RECHARGE_START, null, dataParams);
        // AQuery calls orderPayLLCallback by name, so that method must stay public with the
        // (String, String, AjaxStatus) signature.
        aQuery.progress(progressDialog).ajax(ApiUrls.TOP_UP_ORDER, params, String.class, this, "orderPayLLCallback");
    }

    /**
     * Checks card number, then name, then ID length, and shows a toast for the first failure only.
     * The trimmed ID must be exactly 15 or 18 characters, so a 17-character entry fails; its
     * content is not checked beyond that.
     */
    private boolean validateInput() {
        boolean result = false;
        if (TextUtils.isEmpty(cardNumInput.getText().toString().trim())) { // 输入卡号的校验
            Toast.makeText(this, getResources().getString(R.string.card_num_size_incorrect), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(realNameInput.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.real_name_null), Toast.LENGTH_SHORT).show();
        } else if (idCardInput.getText().toString().trim().length() != 15 && idCardInput.getText().toString().trim().length() != 18) {
            Toast.makeText(this, getResources().getString(R.string.identity_length_error), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }


    /**
     * bankCards is emptied before the request, so a reload from onActivityResult does not add the
     * same cards twice.
     */
    private void loadBankCards() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        /// 之前的数据清空
        this.bankCards.clear();
        request(new AQUtil.RequestInfo(ApiUrls.BANK_CARD_LIST, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Reads the "Cardlist" array. A non-empty list with status 1 is turned into rows,
                // and a non-empty list with any other status changes nothing. A null or empty list
                // resets the selection and shows both the no-card layout and the typed-card form.
                List<BankCard> cardList = response.getResultList("Cardlist", BankCard.class);
                if (cardList != null && !cardList.isEmpty()) {
                    if (response.getStatus() == 1) { // 增加绑定的卡，增加选择布局
                        if (!cardList.isEmpty()) {
                            List<BankCard> finalList = addCardViews(cardList);
                            // Every returned card was a credit card, so no row was added and the
                            // user is offered binding or the typed-card form.
                            if (finalList.isEmpty()) { // 进入去绑定流程
                                noCardLayout.setVisibility(View.VISIBLE);
                                otherBankLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    bankCards.clear();
                    bankCardListLayout.removeAllViews();
                    selectedCardView = null;
                    selectedCard = null;
                    otherBankLayout.setVisibility(View.VISIBLE);
                    noCardLayout.setVisibility(View.VISIBLE);
                }
            }

            // Rebuilds the rows from scratch and skips credit cards. count gives each kept card
            // its index in bankCards. For example, [debit A, credit B, debit C] yields rows tagged
            // 0 and 1, and bankCards becomes [A, C]. The bankCards field itself is returned.
            private List<BankCard> addCardViews(List<BankCard> bankCardList) {
                bankCardListLayout.removeAllViews();
                selectedCardView = null;
                selectedCard = null;
                // 所有的绑定银行卡的展示，还有设计到的点击问题
                int count = 0;
                for (int i = 0; i < bankCardList.size(); ++i) {
                    final BankCard tmpCard = bankCardList.get(i);
                    if (!tmpCard.getBankType().equals(BANK_TYPE_CREDIT)) {
                        bankCards.add(tmpCard);
                        View v = getLayoutInflater().inflate(R.layout.item_activity_pay_immediately, null);
                        final View tmpLineTop = v.findViewById(R.id.view_top_line);
                        v.setTag(count);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap hides the typed-card form, takes the card at this row's
                                // tag as selectedCard and draws the row as selected. If another
                                // row was selected before, that row is redrawn as unselected and
                                // this row becomes selectedCardView.
                                otherBankLayout.setVisibility(View.GONE);
                                int index = (Integer) v.getTag();
                                selectedCard = bankCards.get(index);
                                View topView = v.findViewById(R.id.view_top_line);
                                View buttomView = v.findViewById(R.id.view_bottom_line);
                                v.findViewById(R.id.iv_weishop_wallet).setBackgroundResource(R.drawable.ic_bank_payway_checked);
                                topView.setVisibility(View.INVISIBLE);
                                buttomView.setVisibility(View.INVISIBLE);
                                v.setBackgroundResource(R.drawable.resume_drak_shape);
                                if (selectedCardView != null) {
                                    int selectedTag = (Integer) selectedCardView.getTag();
                                    if (selectedTag == index) {
                                        return;
                                    }
                                    if (selectedTag == 0) {
                                        selectedCardView.findViewById(R.id.view_top_line).setVisibility(View.VISIBLE);
                                    }
                                    selectedCardView.findViewById(R.id.view_bottom_line).setVisibility(View.VISIBLE);
                                    selectedCardView.findViewById(R.id.iv_weishop_wallet).setBackgroundResource(R.drawable.ic_bank_payway_unchecked);
                                    selectedCardView.setBackgroundResource(R.drawable.drak_shape);
                                    selectedCardView = v;
                                }
                            }
                        });
                        if (selectedCardView == null) {
                            selectedCardView = v;
                            selectedCardView.findViewById(R.id.iv_weishop_wallet).setBackgroundResource(R.drawable.ic_bank_payway_checked);
                            selectedCardView.setBackgroundResource(R.drawable.resume_drak_shape);
                            selectedCard = bankCards.get(0);
                            selectedCardView.findViewById(R.id.view_bottom_line).setVisibility(View.INVISIBLE);
                        }

                        // The first row shown gets the selected look and becomes selectedCard.
                        // Every other row hides its top line.
                        if (count == 0) {
                            selectedCardView = v;
                            selectedCardView.findViewById(R.id.iv_weishop_wallet).setBackgroundResource(R.drawable.ic_bank_payway_checked);
                            selectedCardView.setBackgroundResource(R.drawable.resume_drak_shape);
                            selectedCard = bankCards.get(0);
                            selectedCardView.findViewById(R.id.view_bottom_line).setVisibility(View.INVISIBLE);
                        } else {
                            tmpLineTop.setVisibility(View.INVISIBLE);
                        }

                        TextView bankCardName = (TextView) v.findViewById(R.id.tv_bank_name);
                        TextView bankOtherInfo = (TextView) v.findViewById(R.id.tv_bank_payway_otherinfo);
                        bankCardName.setText(tmpCard.getBankName());
                        // Shows the card-tail label followed by the last four characters of the
                        // card id.
                        bankOtherInfo.setText(getResources().getString(R.string.card_last_str) + getCardTail(tmpCard.getCardId()));
                        bankCardListLayout.addView(v);
                        ++count;
                    }
                }
                return bankCards;
            }

            @Override
            public void onError(int status, String reason) {
                // On a network error, the list is cleared and the typed-card form is shown, so it
                // is the payment path still offered.
                bankCards.clear();
                otherBankLayout.setVisibility(View.VISIBLE);
                Toast.makeText(TopUpActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 取卡号后四位
     */
    public String getCardTail(String cardId) {
        // Returns the last four characters; for example "1234567890" gives "7890". An id shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        return cardId.substring(cardId.length() - 4, cardId.length());
    }

    /**
     * 启动支付接口
     *
     * @param payStr 启动支付
     */
    private void startPayment(String payStr) {
        // A false return from launch means payment did not start, so a failure toast is shown.
        // Otherwise the outcome arrives later on handler as MSG_PAY_RESULT.
        PayLauncher launcher = new PayLauncher();
        if (!launcher.launch(payStr, handler, MSG_PAY_RESULT, this)) {
            Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    // 处理支付结果
    private Handler createResultHandler() {
        // msg.obj carries the JSON result string. Success needs all three: ret_code is 0000 or
        // 2008, PayResponse reports status 2, and result_pay is SUCCESS or PROCESSING. For
        // example, "0000" with status 2 and result_pay "processing" takes the success path. Status
        // other than 2 shows the order-changed message, and every other case shows ret_msg with
        // the status label and code.
        return new Handler() {
            public void handleMessage(Message msg) {
                String resultJson = (String) msg.obj;
                switch (msg.what) {
                    case MSG_PAY_RESULT:
                        JSONObject object = JSON.parseObject(resultJson);
                        String retCode = object.getString("ret_code");// 错误码
                        String retMsg = object.getString("ret_msg"); // 错误描述
                        String dealStatus = getResources().getString(R.string.deal_status_code);
                        String dialogTitle = getResources().getString(R.string.dialog_tips_str);
                        String strContent;
                        if (RET_CODE_OK.equals(retCode) || RET_CODE_DUPLICATE.equals(retCode)) {
                            PayResponse response = new PayResponse(resultJson);
                            if (response.getStatus() == 2) {
                                String strPayResult = object.getString("result_pay");// 支付结果
                                if (RESULT_SUCCESS.equalsIgnoreCase(strPayResult) || RESULT_PROCESSING.equalsIgnoreCase(strPayResult)) {
                                    //成功
                                    strContent = getResources().getString(R.string.pay_success) + dealStatus + retCode;
                                    showAlertDialog(TopUpActivity.this, dialogTitle, strContent, android.R.drawable.ic_dialog_alert);
                                    Map<String, Object> paramValue = new HashMap<String, Object>();
                                    if (AppContext.getInstance().getLoginUser() != null) {
                                        paramValue.put("wid", String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
                                    }
                                    paramValue.put("time", DensityUtils.getCurrentTime());
                                    try {
                                        // The amount is read again from the input field when the
                                        // result arrives, and it is left out of the event if it
                                        // does not parse.
                                        paramValue.put("amount", Double.parseDouble(topUpValueInput.getText().toString()));
                                    } catch (Exception e) {
                                    }
                                    TCAgent.onEvent(TopUpActivity.this, EVENT_RECHARGE_SUCCESS, null, paramValue);
                                    finishWithWalletChanged();
                                } else {
                                    //支付失败
                                    strContent = retMsg + dealStatus + retCode;
                                    showAlertDialog(TopUpActivity.this, dialogTitle, strContent, android.R.drawable.ic_dialog_alert);
                                }
                            } else {
                                strContent = getResources().getString(R.string.order_is_changed_unlawful);
                                showAlertDialog(TopUpActivity.this, dialogTitle, strContent, android.R.drawable.ic_dialog_alert);
                            }
                        } else {
                            //支付失败
                            strContent = retMsg + dealStatus + retCode;
                            showAlertDialog(TopUpActivity.this, dialogTitle, strContent, android.R.drawable.ic_dialog_alert);
                        }
                        break;
                }

                // Every message, including ones with other codes, is also passed on to the base
                // Handler.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Builds a plain dialog with one confirm button. Any exception while building or showing it is
     * swallowed, so a dialog that cannot be shown is dropped silently.
     */
    public static void showAlertDialog(Activity activity, String title, String message, int drawableId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(drawableId);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.comfirm, null);
            builder.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the list reloads whatever MyCardActivity returned. The
        // no-card layout is hidden first and shown again by loadBankCards if there is still no
        // usable card.
        if (requestCode == 8) { // RequestCode == 8
            noCardLayout.setVisibility(View.GONE);
            loadBankCards();
        }
    }

    /**
     * 其他银行卡充值回调
     */
    public void orderPayLLCallback(String url, String object, AjaxStatus status) {
        // Same handling as the callback in payWithBankCard: status 1 starts payment with the
        // cleaned ParamStr, any other status shows the server's reason.
        CallResponse response = ResponseHandler.parseResponse(url, object, status);
        if (response != null && response.getStatus() == 1) {
            JSONObject json = response.getResult(JSONObject.class);
            String result = json.getString("ParamStr");
            result = result.replace("\"test_mode\":\"1\",", ""); // 去掉测试模式标记
            startPayment(result);
        } else if (response != null) {
            Toast.makeText(this, response.getStatusReson(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 广播钱包信息变更并关闭页面
     */
    private void finishWithWalletChanged() {
        // The broadcast carries only the action, with no extras, and is sent before the activity
        // finishes.
        Intent intent = new Intent();
        intent.setAction(ACTION_WALLET_INFO_CHANGED);
        sendBroadcast(intent);
        finish();
    }
}
