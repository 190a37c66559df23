/*
 * Runs a payment step: it shows a text taken from UrlConfig, and the pay button requests a pay
 * order of type 2 for the current ticket, then passes the order number, amount and description to
 * PayActivity. When PayActivity returns RESULT_OK, it broadcasts ACTION_REFRESH_USER_STATUS,
 * returns RESULT_OK to its own caller, opens SupplierPaySuccessCallback and finishes. A second
 * link opens a permission page in WebExActivity.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;

public class WholeSalePayActivity extends BaseAQActivity implements View.OnClickListener {

    private Button payButton;
    private TextView powerTextView;
    private TextView bailTextView;
    private String orderCode;
    private String totalPrice;
    private String orderDescription;

    /**
     * Request code for PayActivity; onActivityResult acts only on this code combined with
     * RESULT_OK.
     */
    private static final int REQUEST_PAY = 1;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_wholesle_pay);
    }

    @Override
    protected void initViews() {
        super.initViews();
        payButton = (Button) findViewById(R.id.btn_pay);
        powerTextView = (TextView) findViewById(R.id.tv_show_power);
        bailTextView = (TextView) findViewById(R.id.tv_bail);

        // The text shown comes from UrlConfig's value for this key, not from the server order.
        bailTextView.setText(UrlConfig.getUrl(this, "OKW_CERTIFICATIONCOST_SUPPLIER"));
        payButton.setOnClickListener(this);
        powerTextView.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void initData(){
        super.initData();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_pay :
                // The intent is created before the request and filled in inside the callback,
                // which is why it must be final for the anonymous class.
                final Intent payIntent = new Intent(WholeSalePayActivity.this, PayActivity.class);
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("tiket", AppContext.getInstance().getTicket());
                map.put("type", "2");
                map.put("serviceType","");
                request(new AQUtil.RequestModel(ApiUrls.GET_PAY_ORDER, map), new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        // The result is a JSON object carrying orderNo, money and description;
                        // money must parse as a number, e.g. "99.00" becomes 99.0 for total_price.
                        orderCode = JSON.parseObject(response.getResult()).getString("orderNo");
                        totalPrice = JSON.parseObject(response.getResult()).getString("money");
                        orderDescription = JSON.parseObject(response.getResult()).getString("description");
                        payIntent.putExtra("order_code", orderCode);
                        payIntent.putExtra("total_price", Double.valueOf(totalPrice));
                        // An empty or missing description is left out of the intent.
                        if (!TextUtils.isEmpty(orderDescription)) {
                            payIntent.putExtra("order_description",orderDescription);
                        }

                        startActivityForResult(payIntent, REQUEST_PAY);
                    }
                    @Override
                    public void onError(int errno, String errmsg) {
                    }
                });
                break;
            case R.id.tv_show_power :
                String url = UrlConfig.getUrl(WholeSalePayActivity.this, "OKWWAPURL_SUPPLIERPERMISSION");
                Intent intent = new Intent(WholeSalePayActivity.this, WebExActivity.class);
                intent.putExtra("change_href", true);
                intent.putExtra("url", url);
                startActivity(intent);
            default: break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The broadcast goes out before finish so receivers can reload status, and setResult lets
        // this activity's caller see success in its own onActivityResult.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK){
            //刷新用户状态，以便在支付成功时更新用户信息
            sendBroadcast(new Intent(SupplierApplyFlow.ACTION_REFRESH_USER_STATUS));
            setResult(RESULT_OK);
            //跳转到支付成功页面
            startActivity(new Intent(WholeSalePayActivity.this,SupplierPaySuccessCallback.class));
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
