/*
 * Shows the result after a product is posted and offers to share it or go back. initData reads the
 * push count and the Product from the intent and picks one of two success messages; onClick
 * handles the share and back buttons. Sharing builds a share model from the product and passes it,
 * with the login ticket, to SocialShare. The share button stays disabled until the share callback
 * fires. Going back sets a result with do_type 1 and, unless a from extra was given, also opens a
 * blank product editor before finishing.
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

public class ProductEditSuccessActivity extends BaseActivity implements View.OnClickListener {

    public final static String PRODUCT_EXTRA = "product";
    public final static String PUSH_COUNT_EXTRA = "push_count";

    private TextView tipsView;
    private Button shareButton;
    private Button backButton;

    /**
     * Stored as text because it is both parsed and passed into the formatted message.
     */
    private String pushCount;

    private SocialShare shareHelper;
    private Product product;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_product_edit_success, container, false);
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
    protected void initData() {
        pushCount = getIntent().getStringExtra(PUSH_COUNT_EXTRA);
        product = (Product)getIntent().getSerializableExtra(PRODUCT_EXTRA);
        // A missing or empty count becomes "0", so parseInt below gets a number in that case.
        if(TextUtils.isEmpty(pushCount)){
            pushCount = "0";
        }

        // For example, "0" shows the plain success text, while "3" shows the info message with 3
        // filled in.
        if(Integer.parseInt(pushCount) == 0){
            tipsView.setText(R.string.txt_post_product_success);
        }else{
            tipsView.setText(getString(R.string.txt_post_product_success_info, pushCount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_share:
                // Disabled before sharing to block repeated taps; the ShareDoneListener callback
                // makes it clickable again.
                shareButton.setClickable(false);
                shareProduct();
                break;
            case R.id.btn_back:
                Intent callback = new Intent();
                callback.putExtra("do_type", 1);
                setResult(RESULT_OK, callback);
                String from = getIntent().getStringExtra("from");
                // Without a from extra, a fresh editor with product_id -1 is started, so the user
                // lands on posting a new product.
                if(TextUtils.isEmpty(from)){
                    Intent intent = new Intent(this, ProductEditActivity.class);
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
        // Only the product number and shop number go into the share payload, which is serialized
        // to JSON.
        model.pid = product.getProNO();
        model.shopNo = product.getWeiNo();
        shareHelper = new SocialShare(ProductEditSuccessActivity.this, JSON.toJSONString(model),
                AppContext.getInstance().getTicket(), 1, null, new SocialShare.ShareDoneListener() {
            @Override
            public void callBack() {
                shareButton.setClickable(true);
            }
        });
        shareHelper.share(new LoadingDialog(ProductEditSuccessActivity.this));
    }
}
