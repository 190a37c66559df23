/*
 * Shows the user's wei gold records in two tabs of WeiGoldListFragment, chosen by a "status"
 * argument: 1 for "收入" and 2 for "支出". setupTabs also requests MY_WEI_GOLD with status 1 and
 * writes the reply's countAmount, with two decimals, into the total view. On failure it shows the
 * server message as a toast.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseTabActivity;
import com.ixnotia.mobile.fragment.WeiGoldListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MyWeiGoldModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyWeiGoldActivity extends BaseTabActivity {
    private static final String TAB_ALL_TAG = "alll";
    private static final String TAB_WAIT_VERIFY_TAG = "wait_verify";
    private static final String TAB_PASSED_TAG = "passed";
    /**
     * Replaced by the parsed "list" from each successful reply.
     */
    private  List<MyWeiGoldModel> weiGoldModels =new ArrayList<>();
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.activity_my_wei_gold, parent, false);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void setupTabs() {
        final Bundle allBundle = new Bundle();
        // Each tab's bundle tells the fragment which status to load.
        allBundle.putInt("status", 1);
        addTab(TAB_ALL_TAG, "收入", WeiGoldListFragment.class, allBundle);

        Bundle waitVerifyBundle = new Bundle();
        waitVerifyBundle.putInt("status", 2);
        addTab(TAB_WAIT_VERIFY_TAG, "支出", WeiGoldListFragment.class, waitVerifyBundle);



        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("status", 1);
        // The total uses the same view ID as the vouchers screen, my_cash_coupon_money, here found
        // in activity_my_wei_gold.
        final TextView t_money=(TextView)findViewById(R.id.my_cash_coupon_money);
        TextView t_raiders=(TextView)findViewById(R.id.cash_coupon_raiders);


        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.MY_WEI_GOLD,params);
        request(requestModel, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                weiGoldModels = JSON.parseArray(JSON.parseObject(callResponse.getResult()).getString("list"), MyWeiGoldModel.class);
                // Rounds half-up to two places, for example 10.005 becomes 10.01 when the double
                // holds it slightly above .005.
                double countAmount = JSON.parseObject(callResponse.getResult()).getDouble("countAmount");
                t_money.setText(String.format("%.2f",countAmount));


            }

            @Override
            public void onError(int errorCode, String message) {
                // Unlike the vouchers screen, errors are shown to the user using the message
                // passed to the callback.
                Toast.makeText(MyWeiGoldActivity.this,message,Toast.LENGTH_SHORT).show();

            }
        });
    }
}
