/*
 * Confirms a finished push by showing the pushed count from the intent in a formatted tip, and
 * offers two actions. Back returns RESULT_OK with a do_type extra of 1 and closes; share builds a
 * ShareProductModel from the product extra and hands its JSON and the login ticket to SocialShare,
 * which is given a LoadingDialog.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
 * 产品下游铺货成功界面
 */
public class ProductPushSuccessActivity extends BaseActivity implements
        View.OnClickListener {

    public static final String EXTRA_PUSH_COUNT = "push_count";
    public static final String EXTRA_PRODUCT = "product";

    private TextView tipsView;
    private Button shareButton;
    private Button backButton;

    private String pushCount;
    private Product product;

    private SocialShare shareHelper;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_product_push_success);
    }

    @Override
    protected void initViews() {
        tipsView = (TextView) findViewById(R.id.tv_tips);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData3() {
        // Reads both extras set by ProductPushActivity; a missing or empty count becomes "0" so
        // the format string always gets a value. It writes tipsView, so initViews must already
        // have run.
        pushCount = getIntent().getStringExtra(EXTRA_PUSH_COUNT);
        product = (Product) getIntent().getSerializableExtra(EXTRA_PRODUCT);
        if (TextUtils.isEmpty(pushCount)) {
            pushCount = "0";
        }
        tipsView.setText(String.format(getString(R.string.txt_push_downstream_distribution_success_info), pushCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                sharePush();
                break;
            case R.id.btn_back:
                Intent intent = new Intent();
                intent.putExtra("do_type", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void sharePush() {
        ShareProductModel shareModel = new ShareProductModel();
        // Uses the product from the intent extra, so sharing depends on ProductPushActivity having
        // passed it.
        shareModel.pid = product.getProNO();
        shareModel.shopNo = product.getWeiNo();
        shareHelper = new SocialShare(ProductPushSuccessActivity.this, JSON.toJSONString(shareModel), AppContext.getInstance().getTicket(), 1, null);
        shareHelper.share(new LoadingDialog(ProductPushSuccessActivity.this));
    }

}
