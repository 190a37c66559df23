/*
 * Success screen shown after a product is submitted to a platform provider. initData reads the
 * Product and the platform name and puts the name into the success tip. The share button
 * serializes the product number and shop number into a ShareProductModel and passes that JSON,
 * with the login ticket, to SocialShare. The back button sets a do_type 1 result, opens a new
 * blank product editor unless a from extra was set, and finishes.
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
import com.ixnotia.mobile.model.Product;
import com.ixnotia.mobile.model.ShareProductModel;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.widget.LoadingDialog;

public class ProductEditSuccessPlatformProviderActivity extends BaseActivity implements View.OnClickListener{

    public final static String PRODUCT_EXTRA = "product";
    public final static String PLATFORM_NAME_EXTRA = "platform_name";
    public final static String PLATFORM_WEIID_EXTRA = "platform_weiid";

    private TextView tipsView;
    private Button shareButton;
    private Button backButton;

    private SocialShare shareHelper;
    private Product product;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_product_edit_success_platform_provider, container, false);
    }

    @Override
    protected void initViews() {
        tipsView = (TextView) findViewById(R.id.tv_tips);

        shareButton = (Button) findViewById(R.id.btn_share);
        backButton = (Button) findViewById(R.id.btn_back);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        product = (Product)getIntent().getSerializableExtra(PRODUCT_EXTRA);
        // A missing name extra yields null here, and that value is still passed unchanged into the
        // formatted tip.
        String platformName = getIntent().getStringExtra(PLATFORM_NAME_EXTRA);

        tipsView.setText(getString(R.string.txt_post_product_platform_provider_success_info,
                platformName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_share:
                shareProduct();
                break;
            case R.id.btn_back:
                Intent callback = new Intent();
                callback.putExtra("do_type", 1);
                setResult(RESULT_OK, callback);
                String from = getIntent().getStringExtra("from");
                // Callers that set from are simply returned to; otherwise a fresh editor with
                // product_id -1 is opened.
                if(TextUtils.isEmpty(from)){
                    Intent intent = new Intent(ProductEditSuccessPlatformProviderActivity.this, ProductEditActivity.class);
                    intent.putExtra("product_id", -1);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    /**
     * 分享
     */
    private void shareProduct() {
        ShareProductModel model = new ShareProductModel();
        model.pid = product.getProNO();
        model.shopNo = product.getWeiNo();
        // No done listener is passed, so the share button stays clickable while sharing.
        shareHelper = new SocialShare(ProductEditSuccessPlatformProviderActivity.this, JSON.toJSONString(model),
                AppContext.getInstance().getTicket(), 1, null);
        shareHelper.share(new LoadingDialog(ProductEditSuccessPlatformProviderActivity.this));
    }
}
