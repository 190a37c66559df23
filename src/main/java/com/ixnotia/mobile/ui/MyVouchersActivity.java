/*
 * Shows the user's vouchers in two tabs, each a VoucherListFragment told which list to load by a
 * "status" argument: 1 for "收入" and 2 for "支出". setupTabs also requests MY_VOUCHERS with status 1
 * and shows the reply's countAmount, rounded to two decimals, as the total.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseTabActivity;
import com.ixnotia.mobile.fragment.VoucherListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MyvoucherModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的代金券
 */
public class MyVouchersActivity extends BaseTabActivity {

    private static final String TAB_ALL_TAG = "alll";
    private static final String TAB_WAIT_VERIFY_TAG = "wait_verify";
    private static final String TAB_PASSED_TAG = "passed";
    /**
     * Replaced by the parsed "list" on each successful reply; it starts as an empty list.
     */
    private  List<MyvoucherModel> myvoucherModels=new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.activity_my_cash_coupon, parent, false);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void setupTabs() {
        // The fragment reads this "status" value to choose the income list.
        final Bundle allBundle = new Bundle();
        allBundle.putInt("status", 1);
        addTab(TAB_ALL_TAG, "收入", VoucherListFragment.class, allBundle);

        Bundle waitVerifyBundle = new Bundle();
        waitVerifyBundle.putInt("status", 2);
        addTab(TAB_WAIT_VERIFY_TAG, "支出", VoucherListFragment.class, waitVerifyBundle);


        // The total is requested from inside setupTabs, so every setupTabs call sends one request.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("status", 1);
        // Found before the request and declared final so that the callback can write to it.
        final TextView textView=(TextView)findViewById(R.id.my_cash_coupon_money);

        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.MY_VOUCHERS, params);
        request(requestModel, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The result text is parsed twice, once for "list" and once for "countAmount".
                myvoucherModels = JSON.parseArray(JSON.parseObject(response.getResult()).getString("list"), MyvoucherModel.class);
                double countAmount = JSON.parseObject(response.getResult()).getDouble("countAmount");
                // Rounds half-up to two places, with the decimal sign of the default locale: 3.456
                // shows as 3.46.
                textView.setText(String.format("%.2f",countAmount));
            }

            // Errors are ignored, so the total keeps whatever the layout shows.
            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }
}
