/*
 * Shows the screen reached after a distribution order is submitted; its single button opens the
 * order list with fixed extras and closes this screen, and initData3 adds nothing to the base
 * class.
 */
package com.ixnotia.mobile.ui.shoppingcart;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.order.OrdersListActivity;

/**
 * 分销订单提交成功页
 */
public class DistributionSubmitSuccessActivity extends BaseActivity implements View.OnClickListener {
    private Button contactButton;

    @Override
    protected void setupLayout() {
        // Reuses the schedule submit success layout, which must contain btn_suppler_info_contact
        // or the listener setup in initViews fails.
        setContentView(R.layout.activity_schedule_submit_success);
    }

    @Override
    protected void initViews() {
        super.initViews();
        contactButton = (Button) findViewById(R.id.btn_suppler_info_contact);
        contactButton.setOnClickListener(this);
    }

    @Override
    protected void initData3() {
        super.initData3();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_suppler_info_contact:
                Intent intent=new Intent(this, OrdersListActivity.class);
                intent.putExtra("style",12);
                intent.putExtra("isSold",false);
                startActivity(intent);
                // Finishing removes this page from the back stack, so pressing back in the order
                // list does not return here.
                finish();
                break;
        }
    }
}
