/*
 * Screen shown after a platform audit rejection. setupData puts the reject info from the intent
 * into the tip string. The back button finishes with RESULT_OK and do_type 2, the same result the
 * pass screen returns.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

public class ProductAuditRejectSuccessActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_REJECT_INFO = "reject_info";

    private TextView tipsText;

    private Button backButton;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_product_audit_reject_success, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        tipsText = (TextView) findViewById(R.id.tv_tips);
        backButton = (Button) findViewById(R.id.btn_back);

        backButton.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        super.setupData();

        // Null if the launcher gave no EXTRA_REJECT_INFO; the value is passed as the format
        // argument without any check.
        String rejectInfo = getIntent().getStringExtra(EXTRA_REJECT_INFO);

        tipsText.setText(getString(R.string.txt_audit_product_platform_reject_tips, rejectInfo));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns the same do_type 2 result as ProductAuditPassSuccessActivity, so the caller
            // can handle both screens the same way.
            case R.id.btn_back: {
                Intent intent = new Intent();
                intent.putExtra("do_type", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
