/*
 * Success screen shown after a product is pushed to downstream distribution. initData reads the
 * push count, which defaults to "0" when missing, and formats it into the tip. It also keeps the
 * Product extra for sharing. onClick handles three views: submit sends a broadcast, share passes
 * the product to SocialShare with the login ticket, and the wholesale number link opens a help web
 * page. Unlike the single-product success screen, it sets no activity result and does not finish
 * itself.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.model.Product;
import com.ixnotia.mobile.model.ShareProductModel;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

public class ProductEditSuccessBatchActivity extends BaseActivity implements View.OnClickListener {

    public final static String PRODUCT_EXTRA = "product";
    public final static String PUSH_COUNT_EXTRA = "push_count";

    private TextView tipsView;
    private TextView wholesaleNumberView;
    private Button shareButton;
    private Button submitButton;

    private String pushCount;

    private Product product;
    private SocialShare shareHelper;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_product_edit_success_batch_v3, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tipsView = (TextView) findViewById(R.id.tv_tips);
        wholesaleNumberView = (TextView) findViewById(R.id.tv_about_wholesale_number);
        shareButton = (Button) findViewById(R.id.btn_share);
        submitButton = (Button) findViewById(R.id.btn_submit);

        shareButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        wholesaleNumberView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Any non-empty value is shown as given, because the count is not parsed here. For
        // example, "5" appears as 5 in the formatted tip.
        pushCount = getIntent().getStringExtra(PUSH_COUNT_EXTRA);
        if (TextUtils.isEmpty(pushCount)) {
            pushCount = "0";
        }
        product = (Product)getIntent().getSerializableExtra(PRODUCT_EXTRA);
        tipsView.setText(getString(R.string.txt_push_downstream_distribution_success_info,
                pushCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                sendSubmitBroadcast();
                break;
            case R.id.btn_share:
                shareProduct();
                break;
            case R.id.tv_about_wholesale_number:
                // The help page URL is looked up by key through UrlConfig, and change_href is
                // passed as true to the web screen.
                Intent intentWeb = new Intent(this, WebExActivity.class);
                intentWeb.putExtra("url", UrlConfig.getUrl(this, "OKW_USER_HELP_URL"));
                intentWeb.putExtra("change_href", true);
                startActivity(intentWeb);
                break;
        }
    }

    /**
     * 发送成功提交后的点击广播
     */
    private void sendSubmitBroadcast(){
        // An implicit broadcast with action CLICK_SELF and no extras; what happens next depends on
        // the receivers registered for that action.
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixnotia.mobile.action.CLICK_SELF");
        sendBroadcast(broadcast);
    }

    /**
     * 分享
     */
    private void shareProduct() {
        ShareProductModel model = new ShareProductModel();
        model.pid = product.getProNO();
        model.shopNo = product.getWeiNo();
        // No done listener is passed here, and the share button is not disabled while sharing.
        shareHelper = new SocialShare(ProductEditSuccessBatchActivity.this, JSON.toJSONString(model),
                AppContext.getInstance().getTicket(), 1, null);
        shareHelper.share(new LoadingDialog(ProductEditSuccessBatchActivity.this));
    }
}
