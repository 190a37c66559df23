/*
 * Market-management menu that loads the deposit amount when opened and routes row taps to
 * sub-screens. initData3 sends the request built by getRequestParams, which carries the logged-in
 * user's ticket to the deposit API. On success it shows the "amount" field prefixed with a yen
 * sign, while errors or malformed JSON leave the text unchanged. The four rows open shop
 * management, supplier verification, market info and a QR-code web page; the shop and QR-code
 * screens get their URLs from UrlConfig by key.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.flow.ExamineSupplierActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketManagementActivity extends BaseAQActivity implements View.OnClickListener {
    private View marketManageLayout;
    private View marketInfoLayout;
    private View qrcodeLayout;
    private View supplierVerifierLayout;

    /**
     * Filled only when the deposit response contains an amount.
     */
    private TextView depositText;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_market_manage);
    }

    @Override
    protected void initViews() {
        super.initViews();
        marketManageLayout = findViewById(R.id.rl_market_manage);
        marketInfoLayout = findViewById(R.id.rl_market_info);
        qrcodeLayout = findViewById(R.id.rl_my_qrcode);
        supplierVerifierLayout = findViewById(R.id.rl_supplier_verifier_manage);
        depositText = (TextView) findViewById(R.id.tv_deposit);

        supplierVerifierLayout.setOnClickListener(this);
        marketManageLayout.setOnClickListener(this);
        marketInfoLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Requires a logged-in user, since the ticket is read from it when the request is built.
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());

        return new AQUtil.RequestModel(ApiUrls.MARKET_DEPOSIT, params);
    }

    @Override
    protected void initData3() {
        super.initData3();
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                try {
                    // The result is parsed as a JSON object; for example {"amount":"12.50"} shows
                    // "￥12.50", and a response without amount keeps the current text.
                    JSONObject object = new JSONObject(response.getResult());
                    if (object.has("amount")) {
                        depositText.setText("￥" + object.getString("amount"));
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and the screen stays usable.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error, String errormsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_market_manage:
                // 商铺管理
                Intent intent = new Intent(this, ShopManagerActivity.class);
                intent.putExtra("url", UrlConfig.getUrl(this, "OKWWAPURL_SHICHANG_SHANGPU_GUANLI"));
                startActivity(intent);
                break;
            case R.id.rl_supplier_verifier_manage:
                // 供应认证
                startActivity(new Intent(this, ExamineSupplierActivity.class));
                break;
            case R.id.rl_market_info:
                startActivity(new Intent(this, MarketInfoManagementActivity.class));
                break;
            case R.id.rl_my_qrcode:
                // 我的二维码
                intent = new Intent(this, WebExActivity.class);
                intent.putExtra("url", UrlConfig.getUrl(this, "OKWWAPURL_SHICHANG_ERWEIMA"));
                // Unlike the shop-management intent, this one also sets change_href to true for
                // WebExActivity.
                intent.putExtra("change_href", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
