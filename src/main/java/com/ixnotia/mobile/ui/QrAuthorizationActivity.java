/*
 * Shows the logged-in user's QR code image from the server and lets the user share it. The image
 * is loaded through AQuery using the session ticket and itype=1, with ic_product as both the
 * placeholder and the fallback. Sharing passes the user id with share type 2.
 */
package com.ixnotia.mobile.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

public class QrAuthorizationActivity extends BaseAQActivity implements View.OnClickListener{
    private ImageView qrImageView;
    private Button shareButton;

    private BitmapDrawable qrDrawable;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_qr_authorization);
    }

    @Override
    protected void initViews() {
        super.initViews();

        qrImageView = (ImageView) findViewById(R.id.iv_qrcode);
        shareButton = (Button) findViewById(R.id.btn_share);

        shareButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();

        // The ic_product bitmap is shown while the QR image loads; the cast requires that resource
        // to be a bitmap drawable.
        qrDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        // The AQuery arguments enable memory and file caching, give a target width of 0 (no
        // downsampling), set the fallback resource and preset bitmap, fade in on network loads,
        // and use a 1.0 aspect ratio.
        aQuery.id(qrImageView).image(ApiUrls.QR_CODE_IMAGE+"?tiket="+AppContext.getInstance().getTicket()+"&itype=1", true, true,0,R.drawable.ic_product,qrDrawable.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
    }

    @Override
    public void onClick(View v) {
        if(v == shareButton){
            String userId = AppContext.getInstance().getLoginUser().getUserId() + "";
            // Uses the literal share type 2, where the purchase-order screen passes
            // SocialShare.TYPE_PURCHASE_ORDER.
            SocialShare socialShare = new SocialShare(QrAuthorizationActivity.this, userId, AppContext.getInstance().getTicket(), 2, null);
            socialShare.share(new LoadingDialog(QrAuthorizationActivity.this));
        }
    }
}
