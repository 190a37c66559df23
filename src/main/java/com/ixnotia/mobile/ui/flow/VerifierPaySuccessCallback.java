package com.ixnotia.mobile.ui.flow;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

/**
 * 认证服务点费用支付成功页（与 SupplierPaySuccessCallback 共用布局）。
 */
public class VerifierPaySuccessCallback extends BaseActivity {
    public TextView tipText;
    public Button nextButton;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_supplier_or_verifier_pay_success_callback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tipText = (TextView) findViewById(R.id.tv_explain);
        nextButton = (Button) findViewById(R.id.btn_next);

        tipText.setText("你已成功成为认证服务点");
        nextButton.setText("完成");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
