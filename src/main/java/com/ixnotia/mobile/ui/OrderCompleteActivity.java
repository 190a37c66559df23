package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

/**
 * 下单成功
 *
 * Opened by ShoppingOrderActivity (request 7) with "OrderWeiID" = the new order's id. The user
 * pays now (PayActivity) or later; either way the screen returns RESULT_OK, which closes the
 * checkout, because the order is already placed.
 */
public class OrderCompleteActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_ORDER_ID = "OrderWeiID";
    private static final int REQUEST_PAY = 10;

    private int orderId;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_complete);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("下单成功");
        orderId = getIntent().getIntExtra(EXTRA_ORDER_ID, 0);
        ((TextView) findViewById(R.id.tv_order_no)).setText("订单号：" + orderId);
        ((Button) findViewById(R.id.btn_pay)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_done)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra(PayActivity.EXTRA_ORDER_CODE, String.valueOf(orderId));
                startActivityForResult(intent, REQUEST_PAY);
                break;
            case R.id.btn_done:
                close();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }
}
