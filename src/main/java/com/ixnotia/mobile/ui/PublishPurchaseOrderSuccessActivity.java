/*
 * Shows the result screen after a purchase order is published. It reads the order id and class
 * name from the launching intent, fills the tip text and immediately opens the social share. Its
 * buttons share again, start a new publish, open the order detail web page or return to the main
 * screen.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

public class PublishPurchaseOrderSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView infoText;
    private Button shareButton;
    private Button publishAgainButton;
    private Button seeButton;
    private Button mainButton;

    /**
     * Order id from the "id" extra, 0 when absent; it is used both for sharing and for the detail
     * URL.
     */
    private int orderId;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_publish_purchase_order_success);
    }

    @Override
    protected void initViews() {
        infoText = (TextView) findViewById(R.id.publish_success_info);
        shareButton = (Button) findViewById(R.id.share);
        publishAgainButton = (Button) findViewById(R.id.go_publish);
        seeButton = (Button) findViewById(R.id.go_see);
        mainButton = (Button) findViewById(R.id.go_main);

        shareButton.setOnClickListener(this);
        publishAgainButton.setOnClickListener(this);
        seeButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
    }

    @Override
    protected void initData3() {
        super.initData3();

        orderId = getIntent().getIntExtra("id", 0);

        // The tip resource is a format string whose placeholder receives the class name.
        infoText.setText(String.format(getString(R.string.purchase_success_tip), getIntent().getStringExtra("name")));

        // Sharing opens once on entry, exactly as the share button does.
        SocialShare socialShare = new SocialShare(PublishPurchaseOrderSuccessActivity.this, orderId + "", AppContext.getInstance().getTicket(), SocialShare.TYPE_PURCHASE_ORDER, null);
        socialShare.share(new LoadingDialog(PublishPurchaseOrderSuccessActivity.this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                SocialShare socialShare = new SocialShare(this, orderId + "", AppContext.getInstance().getTicket(), SocialShare.TYPE_PURCHASE_ORDER, null);
                socialShare.share(new LoadingDialog(PublishPurchaseOrderSuccessActivity.this));
                break;
            case R.id.go_publish:
                // Starts a fresh, empty publish screen and closes this one.
                startActivity(new Intent(this, PublishPurchaseOrderActivity.class));
                finish();
                break;
            case R.id.go_see:
                String orderUrl = UrlConfig.getUrl(PublishPurchaseOrderSuccessActivity.this, "URL_MY_PUBLISH_ORDER_DETAIL");
                // Substitutes the id for the literal "{orderid}" in the configured URL; the braces
                // are escaped because replaceAll takes a regular expression.
                orderUrl = orderUrl.replaceAll("\\{orderid\\}", orderId + "");
                Intent intent = new Intent(PublishPurchaseOrderSuccessActivity.this, WebExActivity.class);
                intent.putExtra("url", orderUrl);
                intent.putExtra("change_href", true);
                startActivity(intent);
                finish();
                break;
            case R.id.go_main:
                // Unlike the other navigation buttons, this one leaves the activity open.
                startActivity(MainActivity.buildIntent(this));
                break;
        }
    }
}
