/*
 * Shows the state of one deposit withdrawal application, picked by the integer type passed under
 * EXTRA_TYPE, and offers the action that fits that state. initData3 reads the type, sets the title
 * and calls loadCashFundState. Its success callback stores the parsed CashFundStateModel in
 * stateModel and calls updateViews, which lays out the screen by applyState. onClick then branches
 * on the same applyState: states 0 and 2 call cancelApply, and state 3 starts a new application by
 * a path chosen by the type. One Dialog built in initViews is reused both for the amount tip and
 * for the cancel result.
 */
package com.ixnotia.mobile.ui.refund;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CashFundStateModel;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.flow.VerifierApplicationSubmitSuccessActivity;
import com.ixnotia.mobile.ui.flow.WholeSalePayActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ExamineCashFundStateActivity extends BaseAQActivity implements View.OnClickListener {

    /**
     * Key of the intent extra that holds the type, read with default -1; MyBailAcitivity fills it
     * from MarginModel.type.
     */
    public static final String EXTRA_TYPE = "extra_type";
    private TextView moneyView;
    private TextView contentView;
    private TextView amountView;
    private TextView timeView;
    private TextView examineTimeView;
    private TextView accountView;
    private Button actionButton;

    /**
     * Set only by a successful state response; updateViews and every button branch of onClick read
     * it without a null check, so they expect that response to have arrived.
     */
    private CashFundStateModel stateModel;

    private LoadingDialog loadingDialog;
    /**
     * -1 means the extra was absent. Values 1, 2 and 4 pick the title and the path for a new
     * application, and the value is sent as "type" in both the state request and the cancel
     * request.
     */
    private int requestType = -1;
    /**
     * A single instance shared by the amount tip and cancelApply; each use replaces its title and
     * content view before show().
     */
    private Dialog dialog;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_examine_cashfund);
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        moneyView = (TextView) findViewById(R.id.tv_money);
        contentView = (TextView) findViewById(R.id.tv_content);
        amountView = (TextView) findViewById(R.id.tv_amount);
        timeView = (TextView) findViewById(R.id.tv_time);
        examineTimeView = (TextView) findViewById(R.id.tv_examine_time);
        accountView = (TextView) findViewById(R.id.tv_account);
        actionButton = (Button) findViewById(R.id.btn_click);

        // Both views report to onClick, which tells them apart by view id.
        actionButton.setOnClickListener(this);
        amountView.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        dialog = new Dialog(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        requestType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // Type 1 gets its own title, and types 2 and 4 share one; any other value, including the
        // default -1, leaves the title unchanged.
        if (requestType == 1) {
            setTitle("工厂号保证金");
        } else if (requestType == 2) {
            setTitle("批发号保证金");
        } else if (requestType == 4) {
            setTitle("批发号保证金");
        }
        // Must run after requestType is read, because that value becomes the "type" parameter.
        loadCashFundState();
    }

    private void loadCashFundState() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The session ticket goes under the key "tiket"; the type is sent as a string, so
        // requestType 2 becomes "2".
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", "" + requestType);
        AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.GET_CASH_FUND_STATE, params);
        request(info, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The result string is parsed straight into the model and the views are redrawn;
                // on error nothing changes and the layout keeps its defaults.
                stateModel = JSON.parseObject(response.getResult(), CashFundStateModel.class);
                updateViews();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * The amount and status message are set for every state, and the other fields depend on
     * applyState 0 to 3. Any other state leaves the rest as laid out. State 0 hides the amount
     * line and shows the cancel button. States 1 and 2 add the examine time, and state 2 also
     * shows the cancel button.
     */
    private void updateViews() {
        moneyView.setText("￥" + stateModel.amount);
        contentView.setText(stateModel.StateMsg);
        if (stateModel.applyState == 0) {
            timeView.setText("申请时间：" + stateModel.applyTime);
            accountView.setText("提款账户：" + stateModel.bankMsg);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("取消申请");
            amountView.setVisibility(View.GONE);
        } else if (stateModel.applyState == 1) {
            // Both branches write the same text. The only difference is that when actAmount is not
            // below amount, the line's compound drawables are cleared. For example, with amount
            // 5000, actAmount 5000 drops the icon and actAmount 3000 keeps it.
            if (stateModel.actAmount < stateModel.amount) {
                amountView.setText("保证金打款金额：" + stateModel.actAmount + "元");
            } else {
                amountView.setText("保证金打款金额：" + stateModel.actAmount + "元");
                amountView.setCompoundDrawables(null, null, null, null);
            }
            timeView.setText("申请时间：" + stateModel.applyTime);
            examineTimeView.setVisibility(View.VISIBLE);
            examineTimeView.setText("审核时间：" + stateModel.processTime);
            accountView.setText("提款账户：" + stateModel.bankMsg);
        } else if (stateModel.applyState == 2) {
            // In state 2 the icon is also kept only for a positive actAmount, so an actAmount of 0
            // clears it even though 0 is below amount.
            if (stateModel.actAmount > 0 && stateModel.actAmount < stateModel.amount) {
                amountView.setText("保证金打款金额：" + stateModel.actAmount + "元");
            } else {
                amountView.setText("保证金打款金额：" + stateModel.actAmount + "元");
                amountView.setCompoundDrawables(null, null, null, null);
            }
            timeView.setText("申请时间：" + stateModel.applyTime);
            examineTimeView.setVisibility(View.VISIBLE);
            examineTimeView.setText("审核时间：" + stateModel.processTime);
            accountView.setText("提款账户：" + stateModel.bankMsg);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("取消申请");
        } else if (stateModel.applyState == 3) {
            if (stateModel.actAmount < stateModel.amount) {
                amountView.setText("保证金打款金额：" + stateModel.actAmount + "元");
            } else {
                amountView.setText("保证金打款金额：" + stateModel.actAmount + "元");
                amountView.setCompoundDrawables(null, null, null, null);
            }
            // State 3 labels the line with payTime instead of the application time, shows no
            // examine time, and turns the button into a new-application action.
            timeView.setText("退驻时间：" + stateModel.payTime);
            accountView.setText("提款账户：" + stateModel.bankMsg);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("重新申请成为供应商");
        }
    }

    @Override
    public void onClick(View v) {
        // Used only by the type 1 branch of a new application.
        Map<String, Object> params = null;
        AQUtil.RequestInfo info = null;
        switch (v.getId()) {
            case R.id.btn_click:
                // A tap in state 1 does nothing; updateViews does not make the button visible in
                // that state.
                if (stateModel.applyState == 0) {
                    cancelApply();
                } else if (stateModel.applyState == 1) {

                } else if (stateModel.applyState == 2) {
                    cancelApply();
                } else if (stateModel.applyState == 3) {
                    // Final so that the type 4 callback can complete and start the same intent
                    // after its response arrives.
                    final Intent intent = new Intent();
                    if (requestType == 1) {
                        // Type 1 first asks the server for a payment order, then opens PayActivity
                        // with the returned code, price and optional description, with offline
                        // transfer allowed.
                        params = new HashMap<String, Object>();
                        params.put("tiket", AppContext.getInstance().getTicket());
                        params.put("type", "1");
                        params.put("serviceType", "");
                        info = new AQUtil.RequestInfo(ApiUrls.GET_REFUND_PAY_ORDER, params);
                        request(info, new AQUtil.ResponseCallback() {
                            @Override
                            public void onSuccess(CallResponse response) {
                                // Each field is read by parsing the result string again; a missing
                                // key gives null.
                                String orderNo = JSON.parseObject(response.getResult()).getString("orderNo");
                                String money = JSON.parseObject(response.getResult()).getString("money");
                                String orderDes = JSON.parseObject(response.getResult()).getString("description");
                                Intent intent = new Intent(ExamineCashFundStateActivity.this, PayActivity.class);
                                intent.putExtra("order_code", orderNo);
                                // The price arrives as a string, so "99.5" becomes 99.5;
                                // Double.valueOf throws if money is missing or not numeric.
                                intent.putExtra("total_price", Double.valueOf(money));
                                if (!TextUtils.isEmpty(orderDes)) {
                                    intent.putExtra("order_description", orderDes);
                                }
                                intent.putExtra("order_offline_transfer", true);
                                intent.putExtra("extra_year_type", "0");
                                ExamineCashFundStateActivity.this.startActivityForResult(intent, 0);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {

                            }
                        });
                    } else if (requestType == 2) {
                        // Type 2 needs no request and opens the wholesale pay screen directly.
                        intent.setClass(this, WholeSalePayActivity.class);
                        startActivity(intent);
                    } else if (requestType == 4) {
                        // Type 4 fetches the current application status, then opens the
                        // submit-success screen in state 1. isApplyAll is added only when the
                        // verifier type is 3, and the whole ApplyStatus is passed under "data".
                        Map<String, Object> statusParams = new HashMap<String, Object>();
                        statusParams.put("tiket", AppContext.getInstance().getTicket());
                        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.GET_APPLY_STATUS,
                                statusParams);
                        request(requestInfo, new AQUtil.ResponseCallback() {
                            @Override
                            public void onSuccess(CallResponse response) {
                                ApplyStatus applyStatus = JSON.parseObject(response.getResult(), ApplyStatus.class);
                                intent.setClass(ExamineCashFundStateActivity.this,
                                        VerifierApplicationSubmitSuccessActivity.class);
                                intent.putExtra("state", 1);
                                intent.putExtra(VerifierApplicationSubmitSuccessActivity.extraType, 1);
                                if (applyStatus.getVerfier().getType() == 3) {
                                    intent.putExtra("isApplyAll", true);
                                }
                                intent.putExtra("data", applyStatus);
                                startActivity(intent);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {

                            }
                        });
                    }
                }
                break;
            case R.id.tv_amount:
                // Tapping the amount line loads the tip layout into the shared dialog; its confirm
                // view only dismisses it.
                dialog.setTitle("提示");
                dialog.setContentView(R.layout.dialog_examinecashfund_1);
                dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }

    }

    /**
     * Asks the server to cancel the application of the current requestType. On success it reuses
     * the shared dialog to report the result. Its confirm view finishes this screen, broadcasts
     * ACTION_REFRESH_STATE so MyBailAcitivity reloads its list, and dismisses the dialog. Errors
     * are ignored.
     */
    private void cancelApply() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", "" + requestType);
        AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.CANCEL_CASH_FUND, params);
        request(info, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                dialog.setTitle("取消成功");
                dialog.setContentView(R.layout.dialog_examinecashfund_1);
                ((TextView) dialog.findViewById(R.id.tv_detail)).setText("申请已取消，供应商身份已恢复");
                dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish() does not stop this method, so the broadcast and dismiss below
                        // still run.
                        finish();
                        sendBroadcast(new Intent(MyBailAcitivity.ACTION_REFRESH_STATE));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
        // Runs as soon as request(...) returns, apart from the callback, and closes whatever the
        // shared dialog is showing at that moment.
        dialog.dismiss();
    }
}
