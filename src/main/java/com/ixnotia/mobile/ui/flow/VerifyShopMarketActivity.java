package com.ixnotia.mobile.ui.flow;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.SupplierDetailModel;

/**
 * 新市场确认：显示申请人填写的新市场（名称、地区、市场照片），审核人确认市场存在返回 RESULT_OK，
 * 确认市场不存在返回 RESULT_MARKET_REJECTED（-2）。
 */
public class VerifyShopMarketActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_MARKET_REJECTED = -2;

    private Button passButton;
    private Button refuseButton;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_verify_shop_market);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("市场确认");
        passButton = (Button) findViewById(R.id.btn_pass);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        passButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        SupplierDetailModel detail = (SupplierDetailModel) getIntent().getSerializableExtra("data");
        if (detail == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_market_name)).setText(detail.getMarketname());
        ((TextView) findViewById(R.id.tv_market_area)).setText(detail.getArea());
        if (!TextUtils.isEmpty(detail.marketimage)) {
            new AQuery(this).id((ImageView) findViewById(R.id.iv_market_image)).image(detail.marketimage, true, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == passButton) {
            setResult(RESULT_OK);
            finish();
        } else if (v == refuseButton) {
            setResult(RESULT_MARKET_REJECTED);
            finish();
        }
    }
}
