/*
 * Confirms a supplier's entry into wholesale with fixed text and offers one button that opens
 * ProductEditActivity.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.productmanage.ProductEditActivity;

public class SupplierPaySuccessCallback extends BaseActivity {
    public TextView tipText;
    public Button nextButton;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_supplier_or_verifier_pay_success_callback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tipText=(TextView)findViewById(R.id.tv_explain);
        nextButton=(Button) findViewById(R.id.btn_next);

        tipText.setText("你已成功进驻批发号");
        nextButton.setText("马上发布产品");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SupplierPaySuccessCallback.this,ProductEditActivity.class);
                // A product_id of -1 is what ProductEditActivity receives from this screen.
                intent.putExtra("product_id",-1);
                startActivity(intent);
            }
        });
    }

    /**
     * Adds nothing to the base class's data step; everything this screen shows is set in
     * initViews.
     */
    @Override
    protected void initData3() {
        super.initData3();

    }
}
