package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.flow.fragment.VerifierPayFragment;
import com.ixnotia.mobile.ui.flow.fragment.VerifierSuccessFragment;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;

/**
 * 认证服务点申请已提交。
 * state 0：等待审核，显示负责审核的超级认证员（VerifierSuccessFragment，extra_super_verifier）。
 * state 1：审核已通过，先取支付订单，再显示支付申请费用（VerifierPayFragment）。
 */
public class VerifierApplicationSubmitSuccessActivity extends BaseAQActivity {

    public static final String EXTRA_STATE = "state";
    /** 99 状态（特殊状态）时为 1：所欠的是批发号费用，按批发号类型取支付订单 */
    public static final String EXTRA_SPECIAL_STATE = "extra_special_state";
    /** 为 1 时是退保证金后重新申请，支付订单从 GET_REFUND_PAY_ORDER 取 */
    public static final String extraType = "extra_type";

    private int state;
    private boolean applyAll;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_verifier_application_submit_success);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        state = intent.getIntExtra(EXTRA_STATE, 0);
        applyAll = intent.getBooleanExtra("isApplyAll", false);
        if (state == 0) {
            setTitle("申请已提交");
            Bundle args = new Bundle();
            args.putString(VerifierSuccessFragment.EXTRA_SUPER_VERIFIER,
                    intent.getStringExtra(VerifierSuccessFragment.EXTRA_SUPER_VERIFIER));
            showFragment(new VerifierSuccessFragment(), args);
        } else {
            setTitle("支付申请费用");
            loadPayOrder(intent.getIntExtra(EXTRA_SPECIAL_STATE, 0) == 1, intent.getIntExtra(extraType, 0) == 1);
        }
    }

    private void loadPayOrder(boolean special, boolean again) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // 类型与保证金列表一致：2 批发号，4 认证服务点
        params.put("type", special ? "2" : "4");
        params.put("serviceType", "");
        String url = again ? ApiUrls.GET_REFUND_PAY_ORDER : ApiUrls.GET_PAY_ORDER;
        request(new AQUtil.RequestInfo(url, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                JSONObject order = JSON.parseObject(response.getResult());
                Bundle args = new Bundle();
                args.putBoolean("isApplyAll", applyAll);
                args.putString("order_code", order.getString("orderNo"));
                args.putString("total_price", order.getString("money"));
                args.putString("order_description", order.getString("description"));
                args.putString(VerifierPayFragment.EXTRA_NAME, order.getString("description"));
                showFragment(new VerifierPayFragment(), args);
            }

            @Override
            public void onError(int code, String msg) {
                // 错误已由 ResponseHandler 提示；没有支付订单可显示，关闭本页，回到打开它的页面
                finish();
            }
        });
    }

    private void showFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }
}
