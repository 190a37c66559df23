/*
 * Shows a downstream store's reward details for the shop id in the intent and lets the user pay
 * the reward. initViews hides the agent block and the pay button, then requests the store detail.
 * showDetail reveals them on success, or shows the error block on failure. When the reward is
 * unpaid the button starts requestPayment, which creates a payment order and opens PayActivity.
 * Its return under request code 1 marks the button as paid and closes the screen.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.channelManagement.model.DownstreamStoreDetailModel;
import com.ixnotia.mobile.ui.channelManagement.model.JsonResultModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 下游小店奖励金支付页
public class PayRewardForDownstreamStoreActivity extends BaseAQActivity {

    private LinearLayout errorLayout;
    private LinearLayout agentLayout;
    private TextView resultView;
    private TextView agentNameView;
    private LinearLayout verifierLayout;
    private TextView verifierNameView;
    private TextView rewardAmountView;
    private Button payButton;

    /**
     * Shop id from the "shopId" int extra, or 0 if absent; it keys both the detail request and the
     * payment order.
     */
    private int shopId;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_audit_my_agent_result);
    }

    @Override
    protected void initViews() {
        super.initViews();

        errorLayout = (LinearLayout) findViewById(R.id.ll_error_info);
        agentLayout = (LinearLayout) findViewById(R.id.ll_agent_info);
        resultView = (TextView) findViewById(R.id.tv_result);
        agentNameView = (TextView) findViewById(R.id.tv_agent_name);
        verifierLayout = (LinearLayout) findViewById(R.id.ll_verifier);
        verifierNameView = (TextView) findViewById(R.id.tv_verifier_name);
        rewardAmountView = (TextView) findViewById(R.id.tv_reward_amount);
        payButton = (Button) findViewById(R.id.btn_pay_reward);

        shopId = getIntent().getIntExtra("shopId", 0);

        // Hidden until showDetail receives a model, so a failed load shows only the error block.
        agentLayout.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        aQuery.id(resultView).text("成为落地店！");

        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("shopId", shopId);

        request(new AQUtil.RequestInfo(ApiUrls.DOWNSTREAM_STORE_DETAIL, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                DownstreamStoreDetailModel model = response.getResult(DownstreamStoreDetailModel.class);

                showDetail(model);
            }

            @Override
            public void onError(int code, String message) {
                // Passing null routes an error to the same place as a missing model: the error
                // block is shown and the agent block stays hidden.
                showDetail(null);
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    private void showDetail(DownstreamStoreDetailModel model) {
        if (model == null) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            agentLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

            // The verifier row appears only when a positive development Wei id comes back;
            // otherwise it is hidden.
            if (model.getDevelopmentWeiId() > 0) {
                verifierLayout.setVisibility(View.VISIBLE);
                aQuery.id(verifierNameView).text(model.getDevelopmentName());
            } else {
                verifierLayout.setVisibility(View.GONE);
            }

            aQuery.id(agentNameView).text(model.getShopName());
            // A reward amount of 50 gives the text "￥50，".
            aQuery.id(rewardAmountView).text("￥" + model.getRewardAmount() + "，");

            // The click handler is attached only for an unpaid reward (0). For any other value the
            // button is still shown, but no handler is set here.
            if (model.getIsPayReward() == 0) {//未支付

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPayment();
                    }
                });
            }
        }
    }

    // 请求支付。
    private void requestPayment() {
        // The order takes a JSON array of id strings. Shop id 42 becomes ["42"], sent with type 1.
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(shopId));
        String jsonIds = JSON.toJSONString(ids);

        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", 1);
        params.put("ids", jsonIds);

        request(new AQUtil.RequestInfo(ApiUrls.PAY_REWARD_ORDER, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                JsonResultModel model = response.getResult(JsonResultModel.class);
                // PayActivity opens only when the response holds a non-empty order id, and it is
                // started under request code 1.
                if (!TextUtils.isEmpty(model.getOrderId())) {
                    Intent payIntent = new Intent(PayRewardForDownstreamStoreActivity.this, PayActivity.class);
                    payIntent.putExtra("order_code", model.getOrderId());
                    startActivityForResult(payIntent, 1);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });

    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode,
                                 Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        // Any return under code 1 marks the button as paid and finishes the screen, regardless of
        // the result code.
        if (mRequestCode == 1) {
            payButton.setText("已支付");
            payButton.setClickable(false);
            finish();
        }
    }
}
