/*
 * Lets the user pick a one-year or three-year service plan, fetches the matching pay order from
 * the server, and hands it to PayActivity or opens an offline transfer page. The Boolean tag on
 * threeImage records the choice: true means the three-year plan and server serviceType "2", false
 * means one year and "1". Each plan switch clears orderNo, money and description and requests a
 * new order, and paying does nothing until money has arrived. A successful payment result opens
 * FactorySupplyInSuccessActivity and closes this screen.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;

public class FactoryApplySuccessActivity extends BaseActivity implements View.OnClickListener {
    private AQuery query;

    private LinearLayout threeLayout;
    private ImageView threeImage;
    private LinearLayout oneLayout;
    private ImageView oneImage;
    private String orderNo;
    private String money;
    private String description;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_factory_apply_success);
    }

    @Override
    protected void initViews() {
        query = new AQuery(this);
        threeLayout = (LinearLayout) findViewById(R.id.ll_three);
        threeImage = (ImageView) findViewById(R.id.iv_three);
        threeLayout.setOnClickListener(this);
        // The tag starts as true so the three-year plan is selected before any tap, matching the
        // "2" requested in initData3; every later read casts it to Boolean, so it has to be set
        // here before any click or callback runs.
        threeImage.setTag(true);
        oneLayout = (LinearLayout) findViewById(R.id.ll_one);
        oneImage = (ImageView) findViewById(R.id.iv_one);
        oneLayout.setOnClickListener(this);

        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.tv_transfer_offline).setOnClickListener(this);
    }

    @Override
    protected void initData3() {
        super.initData3();
        loadPayInfo("2");
    }

    /**
     * Requests the pay order for one plan. The previous plan's values are cleared first, and a
     * status 1 reply for the still-selected plan sets orderNo, money and description.
     */
    private void loadPayInfo(final String serviceType) {
        // Clearing first means a tap on Pay between a switch and the new reply finds money empty
        // and does nothing, instead of paying the previous plan's amount.
        orderNo = null;
        money = null;
        description = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", "1");
        params.put("serviceType", serviceType);
        query.ajax(ApiUrls.FACTORY_PAY_ORDER_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse( url, json, status);
                // The reply is dropped unless its serviceType still matches the current tag; e.g.
                // the user picks one year ("1") and then three years ("2") before the first reply
                // returns, so the late "1" reply fails the check and cannot overwrite the fields
                // for the three-year order. Failed or non-1 replies leave the fields null.
                if(response != null && response.getStatus() == 1
                        && serviceType.equals((Boolean) threeImage.getTag() ? "2" : "1")) {
                   // result is a JSON object string read for orderNo, money and description; money
                   // has to parse as a number for startPay.
                   orderNo= JSON.parseObject(response.getResult()).getString("orderNo");
                    money= JSON.parseObject(response.getResult()).getString("money");
                    description= JSON.parseObject(response.getResult()).getString("description");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_three) {
            threeImage.setTag(true);
            threeImage.setBackgroundResource(R.drawable.ic_checked_round_img);
            oneImage.setBackgroundResource(R.drawable.ic_uncheck_round_img);
            loadPayInfo("2");
        } else if (v.getId() == R.id.ll_one) {
            threeImage.setTag(false);
            threeImage.setBackgroundResource(R.drawable.ic_uncheck_round_img);
            oneImage.setBackgroundResource(R.drawable.ic_checked_round_img);
            loadPayInfo("1");
        } else if (v.getId() == R.id.btn_pay) {
            // Always passes true, so PayActivity receives order_offline_transfer as true from this
            // button.
            startPay(true);
        } else if (v.getId() == R.id.tv_transfer_offline) {
            Intent it = new Intent(this, WebExActivity.class);
            //线下转账
            if ((Boolean) threeImage.getTag()){
                it.putExtra("url",UrlConfig.getUrl(this,"OKWWAPURL_OFFLINEPAY").replaceAll("\\{sc\\}","2"));
            }else{
                it.putExtra("url",UrlConfig.getUrl(this,"OKWWAPURL_OFFLINEPAY").replaceAll("\\{sc\\}","1"));
            }
            startActivity(it);
        }
    }
    /**
     * Does nothing until a matching order reply has filled money; money has to be a numeric string
     * because Double.valueOf converts it for total_price.
     */
    private void startPay(boolean isOffline) {
        if (TextUtils.isEmpty(money)) {
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("order_code",orderNo);
        intent.putExtra("total_price", Double.valueOf(money));
        StringBuilder sb = new StringBuilder();
        sb.append("您选择了");
        if ((Boolean) threeImage.getTag()) {
            sb.append("三年");
        } else {
            sb.append("一年");
        }
        // This built text is used only when the server sent no description; for the three-year
        // plan it reads 您选择了三年服务套餐, a newline, then 保证金5000（可退）＋技术服务费3600（3年）.
        sb.append("服务套餐\n保证金5000（可退）＋技术服务费");
        if ((Boolean) threeImage.getTag()) {
            sb.append("3600（3年）");
            // extra_year_type carries the years, "3" or "1", unlike the serviceType "2" or "1"
            // sent to the server.
            intent.putExtra("extra_year_type","3");
        } else {
            sb.append("2000（1年）");
            intent.putExtra("extra_year_type","1");
        }
        if (!TextUtils.isEmpty(description)){
            intent.putExtra("order_description", description);

        }else{
            intent.putExtra("order_description", sb.toString());

        }
        intent.putExtra("order_offline_transfer", isOffline);
        startActivityForResult(intent, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches startActivityForResult in startPay; any other code or a cancelled
        // payment leaves this screen open so the user can pay again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, FactorySupplyInSuccessActivity.class));
            // The broadcast lets screens listening for this action reload the user's state; finish
            // removes this page so Back does not return to the paid order.
            sendBroadcast(new Intent("action_refresh_user_statu"));
           finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
