/*
 * Lets the user convert points. initData clears the amount box and fetches the current and
 * exchangeable balances plus a rule page, and tapping the card submits an amount. The exchange
 * type from the intent is stored first, because both the info request and the exchange request
 * send it. A successful exchange calls initData again, so the balances are fetched afresh and the
 * input is cleared; a failure only shows the server's message.
 */
package com.ixnotia.mobile.ui.rebate;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ExternalWebFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分兑换页面
 * */

public class PointExchangeActivity extends BaseAQActivity implements View.OnClickListener {

    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Sent as the type param with a value of 0 or 1; a missing extra sends -1.
     */
    public static final int TYPE_DISTRIBUTION = 0;//分销

    public static final int TYPE_SUPPLIER = 1;//供应

    private TextView residueView;
    private TextView exchangeView;
    private EditText numberInput;
    private CardView exchangeCard;
    private int exchangeType;
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parentViewGroup) {
        return inflater.inflate(R.layout.activity_point_exchange, parentViewGroup, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        residueView = (TextView) findViewById(R.id.tv_residue);
        exchangeView = (TextView) findViewById(R.id.tv_exchange);
        numberInput = (EditText) findViewById(R.id.et_num);
        exchangeCard = (CardView) findViewById(R.id.cv_exchange);
        exchangeCard.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        exchangeType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // Clearing here also empties the box after each successful exchange, since that path runs
        // initData again.
        numberInput.getText().clear();
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                showExchangeInfo(response);
            }
            @Override
            public void onError(int resultCode, String message) {
                Toast.makeText(PointExchangeActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void showExchangeInfo(CallResponse response) {
        // Each block runs only when its key is present, so a missing key leaves the earlier text
        // or rule page in place.
        JSONObject dataInfo = JSON.parseObject(response.getResult());
        // The rule URL opens in a web fragment that replaces whatever is in ll_rule, so repeated
        // loads do not stack pages.
        if (dataInfo.containsKey("exchangeRuleUrl")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("change_href", true);
            bundle.putString("url", dataInfo.getString("exchangeRuleUrl"));
            ExternalWebFragment frag = new ExternalWebFragment();
            frag.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_rule, frag).commit();
        }
        if (dataInfo.containsKey("point")){
            // Balances are shown with two decimals; for example, 1234.5 shows as 1234.50.
            residueView.setText(String.format("%.2f",dataInfo.getFloat("point")));
        }
        if (dataInfo.containsKey("exchangeablePoint")){
            exchangeView.setText(String.format("%.2f",dataInfo.getFloat("exchangeablePoint")));
        }
    }


    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", exchangeType);
        return new AQUtil.RequestModel(ApiUrls.POINT_EXCHANGE_INFO, params);
    }

    @Override
    public void onClick(View view) {
        // Only the exchange card is registered with this listener.
        switch (view.getId()){
            case R.id.cv_exchange:
                submitExchange();
            break;
        }
    }

    private void submitExchange() {
        // Empty input counts as 0 and is rejected. Text that is not a plain integer, or lies past
        // int range, also counts as 0 and is rejected. For example, 300 is sent, while
        // 250 and -100 are rejected.
        int number;
        try {
            number = Integer.parseInt(TextUtils.isEmpty(numberInput.getText().toString()) ? "0" : numberInput.getText().toString());
        } catch (NumberFormatException e) {
            number = 0;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // 只接受100的正整数倍
        if (number > 0 && number % 100 == 0){
            params.put("points", number);
            params.put("type", exchangeType);
            params.put("tiket", AppContext.getInstance().getTicket());
            // The request is sent only after the multiple-of-100 check, so rejected input never
            // reaches the server.
            request(new AQUtil.RequestModel(ApiUrls.POINT_EXCHANGE, params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    Toast.makeText(PointExchangeActivity.this,"兑换成功",Toast.LENGTH_SHORT).show();
                    // Reloads the balances and clears the input.
                    initData();
                }

                @Override
                public void onError(int resultCode, String message) {
                    Toast.makeText(PointExchangeActivity.this,message,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,"请输入100的整倍数",Toast.LENGTH_SHORT).show();
        }
    }
}
