/*
 * Success screen shown after a product is published to the platform. BaseActivity hooks supply the
 * layout, bind the views and read the product and two counts from the launching intent into the
 * tip text; setupData writes to tipsText, so it relies on initViews having run first. The share
 * button builds a ShareProductModel from the product and hands its JSON to SocialShare. The back
 * button finishes with RESULT_OK and do_type 2.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.Product;
import com.ixnotia.mobile.model.ShareProductModel;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.widget.LoadingDialog;

/**
 * 商品发布到平台成功
 */
public class ProductAuditPassSuccessActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_AGENT_COUNT = "agent_count";

    public static final String EXTRA_GRANT_COUNT = "grant_count";

    public static final String EXTRA_PRODUCT = "product";

    /**
     * Read from EXTRA_PRODUCT in setupData; only shareProduct uses it.
     */
    private Product product;

    private SocialShare shareHelper;

    private TextView tipsText;

    private Button shareButton;

    private Button backButton;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_product_audit_pass_success, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tipsText = (TextView) findViewById(R.id.tv_tips);
        shareButton = (Button) findViewById(R.id.btn_share);
        backButton = (Button) findViewById(R.id.btn_back);

        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        super.setupData();
        product = (Product) getIntent().getSerializableExtra(EXTRA_PRODUCT);
        // Missing counts default to 0; for example, with no extras the tip is formatted with 0 and
        // 0.
        int agentCount = getIntent().getIntExtra(EXTRA_AGENT_COUNT, 0);
        int grantCount = getIntent().getIntExtra(EXTRA_GRANT_COUNT, 0);
        tipsText.setText(getString(R.string.txt_audit_product_platform_success_info,
                agentCount, grantCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                shareProduct();
                break;
            case R.id.btn_back: {
                Intent intent = new Intent();
                // The caller receives do_type 2 with RESULT_OK; the meaning of 2 is up to the
                // activity that started this screen.
                intent.putExtra("do_type", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    private void shareProduct() {
        ShareProductModel model = new ShareProductModel();
        // The share payload carries only the product number and shop number taken from the
        // product.
        model.pid = product.getProNO();
        model.shopNo = product.getWeiNo();
        shareHelper = new SocialShare(this, JSON.toJSONString(model),
                AppContext.getInstance().getTicket(), 1, null);
        shareHelper.share(new LoadingDialog(this));
    }
}
