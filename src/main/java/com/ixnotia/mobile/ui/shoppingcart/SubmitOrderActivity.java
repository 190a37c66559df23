/*
 * Builds the order confirmation screen from settlement data, lets the user pick a delivery
 * address, recalculates postage, and submits the order. Settlement data either arrives ready in
 * the intent for exchanges or is fetched from the server from the cart's JSON; showSettlement then
 * feeds SettlementAdapter and DeliveryAddressFragment. Choosing an address posts the settlement
 * for postage, and the server's answer replaces the settlement and is shown again. Submitting is
 * gated by hasAddress and freightReady, which the settlement, the address callback and the
 * adapter's updatePrice calls set. The order type taken from the settlement decides where the user
 * goes after a successful submit.
 */
package com.ixnotia.mobile.ui.shoppingcart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.fragment.DeliveryAddressFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.model.UploadShopCartGoodsModel;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.shoppingcart.listener.PriceListener;
import com.ixnotia.mobile.ui.shoppingcart.adapter.SettlementAdapter;
import com.ixnotia.mobile.ui.shoppingcart.model.ReceiveInfo;
import com.ixnotia.mobile.ui.shoppingcart.model.SettlementModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交订单
 */
public class SubmitOrderActivity extends BaseAQActivity implements DeliveryAddressFragment.AddressSelectListener, PriceListener {
    Map<Integer, String> remarksByIndex = new HashMap<>();
    private ExpandableListView goodsListView;
    private TextView totalPriceView;
    private LoadingDialog loadingDialog;
    private SettlementModel settlement;//结算实体
    private SettlementAdapter settlementAdapter;
    private LayoutInflater layoutInflater;
    private View contentView;
    private LinearLayout activityInfoLayout;//活动信息
    private TextView activityInfoView;
    private Button destroyButton;
    private TextView submitTimeView;

    private ArrayList<UploadShopCartGoodsModel> selectedGoods = new ArrayList<>();
    private Button payButton;
    private List<Boolean> checkedStates = new ArrayList<>();
    /**
     * Set by a settlement carrying an address, by onAddressSelected or by the adapter through
     * updatePrice; nothing here clears it.
     */
    private boolean hasAddress = false;
    /**
     * True after a postage answer with status 1; updatePrice overwrites it with the adapter's
     * logistic state, so it can fall back to false.
     */
    private boolean freightReady = false;

    private String orderId;
    /**
     * Read once from the intent and handed to the adapter only when it is first created; stays 0
     * if the extra is missing or not a Number.
     */
    private double totalPrice = 0;
    private double payPrice = 0;
    /**
     * Copied from the first supplier order on every showSettlement; stays -1 until a settlement is
     * shown.
     */
    private int buyType = -1;//订单类型 【5:分销订单】
    private int exchangeFlag;//兑换标记【1：兑换，0：否】
    private String shopCarData;//购物车信息

    private DeliveryAddressFragment addressFragment;//收货地址fragment

    /**
     * Only used in onActivityResult to decide which results finish this screen.
     */
    public static final int REQUEST_CODE_ORDER = 0x10002;
    /**
     * Broadcast after an order is sent to payment; ShoppingCartActivity reloads its cart when it
     * receives it.
     */
    public static final String ACTION_CART_DATA_CHANGED = "action_shopping_cart_data_change";
    public static final String SHOP_CAR_KEY = "shop_car";
    public static final String EXCHANGE_DATA_KEY = "exchange_data";
    public static final String EXTRA_DATA_KEY = "extra_data";
    public static final String EXTRA_TYPE_KEY = "extra_type";
    public static final String EXTRA_TOTAL_PRICE_KEY = "extra_totle_price";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_submit_order);
    }

    @Override
    protected void initViews() {
        super.initViews();
        layoutInflater = getLayoutInflater();
        loadingDialog = new LoadingDialog(this);
        contentView = findViewById(R.id.contentView);
        goodsListView = (ExpandableListView) findViewById(R.id.listView);
        totalPriceView = (TextView) findViewById(R.id.tv_goods_totle_price);
        activityInfoLayout = (LinearLayout) findViewById(R.id.ll_activityInfo);
        activityInfoView = (TextView) findViewById(R.id.tv_activityInfo);
        destroyButton = (Button) findViewById(R.id.btn_destroy);
        submitTimeView = (TextView) findViewById(R.id.tv_submit_time_text);

        payButton = (Button) findViewById(R.id.btn_goto_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is checked before postage, so a user lacking both sees only the
                // address message.
                if (!hasAddress) {
                    ToastUtils.show(SubmitOrderActivity.this, "请先选择收货地址...");
                    return;
                }
                if (!freightReady) {
                    ToastUtils.show(SubmitOrderActivity.this, "获取邮费异常...");
                    return;
                }
                submitOrder();
            }
        });
        destroyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityInfoLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    /**
     * 结算或者兑换返回的集合信息
     */
    @Override
    protected void initData3() {
        super.initData3();
        Intent intent = getIntent();
        if (intent != null) {
            exchangeFlag = this.getIntent().getIntExtra("IS_CAN_EXCHANGE", 0);//兑换标记【1：兑换】
            String scheduleData = intent.getStringExtra(EXTRA_DATA_KEY);
            shopCarData = this.getIntent().getStringExtra(SHOP_CAR_KEY);
            // The cart puts a Double object and the retail screen a primitive double.
            Object total = intent.getExtras() == null ? null : intent.getExtras().get(EXTRA_TOTAL_PRICE_KEY);
            if (total instanceof Number) totalPrice = ((Number) total).doubleValue();
            // Exchange data already holds the settlement, so it is shown without a request;
            // otherwise a non-empty EXTRA_DATA_KEY value triggers the settlement request. With
            // neither, nothing is shown and the pay button stops at the address check.
            if (exchangeFlag == 1) {
                settlement = JSON.parseObject(this.getIntent().getStringExtra(EXCHANGE_DATA_KEY), SettlementModel.class);
                showSettlement(settlement);
            } else if (!TextUtils.isEmpty(scheduleData)) {
                loadSettlement(scheduleData);
            }
        }
    }

    /**
     * 获取结算数据
     */
    private void loadSettlement(String info) {
        // Sends the cart JSON unchanged as list and shows the parsed settlement on success; on
        // error only a toast appears and nothing is shown.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("list", info);
        loadingDialog.setMessage("正在获取数据，请稍后......");
        request(new AQUtil.RequestModel(ApiUrls.SETTLEMENT_INFO, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                if (settlement != null) {
                    settlement = new SettlementModel();
                }
                settlement = JSON.parseObject(response.getResult(), SettlementModel.class);
                showSettlement(settlement);
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(SubmitOrderActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void showSettlement(SettlementModel settlement) {
        // payTimeLimit is read as seconds: more than 60 shows whole minutes, e.g. 300 shows 5 and
        // 90 shows 1 because integer division drops the rest, while exactly 60 shows 60 seconds.
        // The banner is only updated when receiveInfo is present.
        if (settlement.receiveInfo != null) {
            if (settlement.payTimeLimit != 0) {
                activityInfoLayout.setVisibility(View.VISIBLE);
                if (settlement.payTimeLimit > 60) {
                    activityInfoView.setText(String.valueOf(settlement.payTimeLimit / 60));
                    submitTimeView.setText("分钟内进行支付！");
                } else {
                    activityInfoView.setText(String.valueOf(settlement.payTimeLimit));
                    submitTimeView.setText("秒内进行支付！");
                }
            } else {
                activityInfoLayout.setVisibility(View.GONE);
            }
        }
        // Requires at least one supplier order; get(0) throws on an empty list.
        buyType = settlement.supplierOrderList.get(0).buyType;
        // The first settlement creates the adapter with the intent's total; later ones, such as
        // the postage answer, reuse it and only swap the data.
        if (settlementAdapter != null) {
            settlementAdapter.setSettlement(settlement);
            settlementAdapter.notifyDataSetChanged();
        } else {
            settlementAdapter = new SettlementAdapter(this, settlement, totalPrice,
                    contentView);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Created once with this activity as listener, so address choices come back to
        // onAddressSelected.
        if (addressFragment == null) {
            addressFragment = new DeliveryAddressFragment();
            addressFragment.setListener(this);
        }
        if (settlement.receiveInfo != null) {
            Bundle bundle = new Bundle();
            // Either an id or an address text counts as an address; this never resets hasAddress
            // to false.
            if (settlement.receiveInfo.addressId != null || settlement.receiveInfo.address != null) {
                hasAddress = true;
            }
            bundle.putString("extra_address", settlement.receiveInfo.address);
            bundle.putString("extra_name", settlement.receiveInfo.receiveName);
            bundle.putString("extra_phone", settlement.receiveInfo.phone);
            addressFragment.setArguments(bundle);
        }
        // Added once: a later settlement (after the postage answer) only refreshes its arguments.
        if (!addressFragment.isAdded()) transaction.add(R.id.fl_delivery_address, addressFragment);
        transaction.commit();

        // The adapter is set again on every call, so each group is expanded afresh, one per
        // supplier order.
        goodsListView.setAdapter(settlementAdapter);
        for (int i = 0; i < settlement.supplierOrderList.size(); i++) {
            goodsListView.expandGroup(i);
        }
    }

    /**
     * 选中地址的更新
     *
     * @param address
     */
    @Override
    public void onAddressSelected(ReceiveAddressModel address) {
        hasAddress = true;
        // A settlement must already be shown; the address is written into it before the postage
        // request so the new receive info is sent.
        if (settlement.receiveInfo == null) {
            settlement.receiveInfo = new ReceiveInfo();
        }

        settlement.receiveInfo.receiveName = address.receiverName;
        settlement.receiveInfo.phone = address.mobilePhone;
        settlement.receiveInfo.address = address.getAllAddress().toString();
        settlement.receiveInfo.addressId = address.addressID;


        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        String url;
        loadingDialog.setMessage("正在获取邮费...请稍候...");
        // Exchanges send the raw cart data plus only the receive info; other orders send the whole
        // settlement, which now contains the chosen address.
        if (exchangeFlag == 1) {
            params.put("shopCar", shopCarData);
            params.put("receiveInfo", JSON.toJSONString(settlement.receiveInfo));
            url = ApiUrls.EXCHANGE_CALCULATE_POSTAGE;
        } else {
            params.put("data", JSON.toJSONString(settlement));
            url = ApiUrls.CALCULATE_POSTAGE;
        }

        // Posted through AQuery directly rather than request(), with the loading dialog as
        // progress. On a failed or non-1 status answer the settlement stays as it is and
        // freightReady keeps its old value.
        aQuery.progress(loadingDialog).ajax(url, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(url, object, status);
                        if (response != null && response.getStatus() == 1) {
                            // The server's settlement replaces the local one, including the
                            // receive info just written, and is shown again through
                            // showSettlement.
                            settlement = JSON.parseObject(response.getResult(), SettlementModel.class);
                            showSettlement(settlement);
                            freightReady = true;
                        }
                    }
                }.method(AQuery.METHOD_POST));

    }

    /**
     * 提交订单
     */
    private void submitOrder() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // The goods list comes from the adapter's JSON, so it reflects whatever the adapter holds
        // at submit time.
        params.put("list", buildGoodsList());
        loadingDialog.setMessage("请稍候...");
        AQUtil.RequestModel requestModel;
        if (exchangeFlag == 1) {
            requestModel = new AQUtil.RequestModel(ApiUrls.SUBMIT_EXCHANGE_ORDER, params);//提交兑换订单
        } else {
            requestModel = new AQUtil.RequestModel(ApiUrls.SUBMIT_ORDER, params);//提交结算订单
        }
        request(requestModel, new AQUtil.ResponseCallback() {
            /**
             * 下单成功
             */
            @Override
            public void onSuccess(CallResponse response) {
                // The result must contain orderId and price; both are kept for the payment screen.
                orderId = JSON.parseObject(response.getResult()).getString("orderId");
                payPrice = JSON.parseObject(response.getResult()).getDouble("price");
                // Routing by order type: 5 opens the distribution success page, 6 broadcasts
                // order_pay_succeed with the order id and closes, any other value opens
                // PayActivity for a result with request code 1.
                if (buyType == 5) {
                    startActivity(new Intent(SubmitOrderActivity.this, DistributionSubmitSuccessActivity.class));
                    finish();
                } else if (buyType == 6) {
                    sendBroadcast(new Intent("order_pay_succeed").putExtra("orderId", orderId));
                    finish();
                } else {
                    Intent intent = new Intent(SubmitOrderActivity.this, PayActivity.class);
                    intent.putExtra("order_code", orderId);
                    intent.putExtra("total_price", payPrice);
                    intent.putExtra("order_hint", "提交订单成功");
                    SubmitOrderActivity.this.startActivityForResult(intent, 1);
                    // The cart is told to reload because its items have been ordered; this screen
                    // stays open until PayActivity returns.
                    sendBroadcast(new Intent(ACTION_CART_DATA_CHANGED));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(SubmitOrderActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage(message);
                builder.setNegativeButton("下次再来", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });
    }

    /**
     * 处理支付之后的操作
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 finishes on OK or cancel; the check below also finishes on any code other
        // than REQUEST_CODE_ORDER, so for code 1 every result ends this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {

            finish();
        }


        if (requestCode != REQUEST_CODE_ORDER) {
            finish();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    private String buildGoodsList() {
        return settlementAdapter.toJson();
    }

    @Override
    public void updatePrice(Double totalPrice, String totalCount, boolean isFlash) {
        // Groups thousands and keeps two decimals, e.g. 1234.5 shows as 1,234.50 and 0.5 as 0.50.
        totalPriceView.setText(new DecimalFormat(",##0.00").format(totalPrice));
        if (!hasAddress) {
            // Once hasAddress is true the adapter is no longer asked.
            hasAddress = settlementAdapter.isAddressChosen();
        }
        freightReady = settlementAdapter.isLogisticDisplayed();

    }
}
