/*
 * Shows the outcome of an agent audit: it loads the agent's detail for agentId, then shows the
 * shop name, the reward amount and a pay button, or an error layout when the load fails. When the
 * detail names a development wei id, showDetail makes a second request for the verifier's name.
 * Tapping the button, if the reward is still unpaid, asks the server for a reward order and opens
 * PayActivity with that order id. When PayActivity returns, this screen marks the button paid,
 * reports result code 2 and closes.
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
import com.ixnotia.mobile.ui.channelManagement.model.DownstreamAgentDetailModel;
import com.ixnotia.mobile.ui.channelManagement.model.JsonResultModel;
import com.ixnotia.mobile.ui.channelManagement.model.VerifierInfoModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下游代理商审核结果界面
 */
public class MyDownstreamAgentAuditResultActivity extends BaseAQActivity {

    //审核成功
    public static final String AUDIT_SUCCESS = "audit_success";
    //支付悬赏
    public static final String PAY_REWARD = "pay_reward";

    /**
     * The extra under this key only picks the title: AUDIT_SUCCESS gives "审核通过", and any other
     * value, including a missing extra, gives "支付悬赏".
     */
    public static final String EXTRA_TYPE_KEY = "extra_type";

    //代理商id
    private int agentId;

    //错误信息视图
    private LinearLayout errorInfoLayout;

    //代理商信息布局
    private LinearLayout agentInfoLayout;

    //代理商名视图
    private TextView agentNameView;

    //认证员信息布局
    private LinearLayout verifierLayout;

    //认证员名字视图
    private TextView verifierNameView;

    //悬赏金额视图
    private TextView rewardAmountView;

    //支付悬赏按钮
    private Button payRewardButton;


    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_audit_my_agent_result);
    }

    @Override
    protected void initViews() {
        super.initViews();

        errorInfoLayout = (LinearLayout) findViewById(R.id.ll_error_info);

        agentInfoLayout = (LinearLayout) findViewById(R.id.ll_agent_info);

        agentNameView = (TextView) findViewById(R.id.tv_agent_name);

        verifierLayout = (LinearLayout) findViewById(R.id.ll_verifier);

        verifierNameView = (TextView) findViewById(R.id.tv_verifier_name);

        rewardAmountView = (TextView) findViewById(R.id.tv_reward_amount);

        payRewardButton = (Button) findViewById(R.id.btn_pay_reward);


        Intent intent = getIntent();
        String type = intent.getStringExtra(EXTRA_TYPE_KEY);

        if (AUDIT_SUCCESS.equals(type)) {
            setTitle("审核通过");
        } else {
            setTitle("支付悬赏");
        }

        // A missing extra yields 0, and that value is sent unchanged in both the detail request
        // and the pay request.
        agentId = intent.getIntExtra("agentId", 0);

        // The agent block and the pay button stay hidden until showDetail receives a model, so a
        // failed load shows only the error layout.
        agentInfoLayout.setVisibility(View.GONE);

        payRewardButton.setVisibility(View.GONE);

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("agentId", agentId);

        // Success and failure both go through showDetail; an error passes null, which selects the
        // error layout.
        request(new AQUtil.RequestModel(ApiUrls.AGENT_DETAIL, params),
                new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        DownstreamAgentDetailModel model = response.getResult(DownstreamAgentDetailModel.class);

                        showDetail(model);
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        showDetail(null);
                    }
                });

    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    //显示详情
    private void showDetail(final DownstreamAgentDetailModel model) {
        if (model == null) {
            errorInfoLayout.setVisibility(View.VISIBLE);
            return;
        }
        agentInfoLayout.setVisibility(View.VISIBLE);

        payRewardButton.setVisibility(View.VISIBLE);

        errorInfoLayout.setVisibility(View.GONE);

        // The verifier block is made visible only when this second request succeeds. An error
        // leaves it in its layout default, and a wei id of 0 or less hides it.
        if (model.developmentWeiId > 0) {
            Map<String, Object> weiparams = new HashMap<String, Object>();

            weiparams.put("tiket", AppContext.getInstance().getTicket());
            weiparams.put("weiId", model.developmentWeiId);

            request(new AQUtil.RequestModel(ApiUrls.VERIFIER_INFO, weiparams),
                    new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse callResponse) {
                            VerifierInfoModel verifier = callResponse.getResult(VerifierInfoModel.class);

                            verifierLayout.setVisibility(View.VISIBLE);

                            aQuery.id(verifierNameView).text(verifier.getWeiName());
                        }

                        @Override
                        public void onError(int code, String msg) {
                        }
                    });
        } else {
            verifierLayout.setVisibility(View.GONE);
        }

        aQuery.id(agentNameView).text(model.shopName);

        // The amount is written as its string form between "￥" and a full-width comma.
        aQuery.id(rewardAmountView).text("￥" + model.rewardAmount + "，");

        // The button is shown either way, but it gets a click listener only while isPayReward is
        // 0.
        if (model.isPayReward == 0) {
            payRewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payReward();
                }
            });
        }
    }

    //支付悬赏
    private void payReward() {
        // The ids parameter is a JSON array holding one string, e.g. agentId 7 becomes ["7"], sent
        // with type 1.
        List<String> ids = new ArrayList<String>();

        ids.add(String.valueOf(agentId));

        String jsonStr = JSON.toJSONString(ids);

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", 1);
        params.put("ids", jsonStr);

        request(new AQUtil.RequestModel(ApiUrls.PAY_REWARD_ORDER, params),
                new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        JsonResultModel resultModel = response.getResult(JsonResultModel.class);

                        // PayActivity opens only when the response carries a non-empty order id;
                        // otherwise the tap has no visible effect.
                        if (!TextUtils.isEmpty(resultModel.getOrderId())) {
                            Intent intent = new Intent(MyDownstreamAgentAuditResultActivity.this,
                                    PayActivity.class);

                            intent.putExtra("order_code", resultModel.getOrderId());

                            // Request code 1 is the value onActivityResult matches below.
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result code returned under request 1 updates the button, sets result code 2 for the
        // caller and closes this screen.
        if (requestCode == 1) {
            payRewardButton.setText("已支付");
            payRewardButton.setClickable(false);

            setResult(2);

            finish();
        }
    }
}
