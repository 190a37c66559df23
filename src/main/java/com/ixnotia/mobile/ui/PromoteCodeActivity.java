/*
 * Shows the signed-in user's name, code and avatar, read from AppContext's login user. It then
 * requests the QR code image and loads it into its view. initData3 fills the user fields, creates
 * the shared placeholder bitmap and starts the request, whose success callback reads that
 * placeholder. The share button passes the user id and ticket to SocialShare. When no user is
 * signed in, initData3 shows a toast and finishes before any request is made.
 */
package com.ixnotia.mobile.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.RegisterInfo;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的推广码
 *
 * Shows the signed-in user's promotion code (the wei number new users enter as their
 * recommender) and its QR code (QRCODE_INFO, itype 2), and shares it.
 */
public class PromoteCodeActivity extends BaseAQActivity implements View.OnClickListener {

    private ImageView photoView;
    private TextView nameText;
    private TextView codeText;
    private ImageView qrCodeView;
    private Button shareButton;
    /**
     * Bitmap shown while the avatar and QR images load. It is assigned in initData3 before the
     * request starts, so the success callback can rely on it being set.
     */
    private BitmapDrawable placeholder;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_promote_code);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("我的推广码");
        photoView = (ImageView) findViewById(R.id.iv_user_photo);
        nameText = (TextView) findViewById(R.id.tv_company_name);
        codeText = (TextView) findViewById(R.id.tv_user_id);
        qrCodeView = (ImageView) findViewById(R.id.iv_mine_qrcode);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        LoginUser user = AppContext.getInstance().getLoginUser();
        Map<String, Object> params = new HashMap<String, Object>();
        // The key is sent exactly as spelled. Changing it changes the parameter name in the
        // request.
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("itype", 2);
        // The empty-string fallback covers a missing user. initData3 returns before building the
        // request in that case, so that path never sends it.
        params.put("weino", user != null ? user.getUserId() : "");
        return new AQUtil.RequestModel(ApiUrls.QRCODE_INFO, params);
    }

    @Override
    protected void initData3() {
        super.initData3();
        LoginUser user = AppContext.getInstance().getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        nameText.setText(user.getUserName());
        codeText.setText("推广码：" + user.getUserId());
        placeholder = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        // The avatar uses ic_shop as its failure fallback and the placeholder while loading. It
        // fades in only when fetched from the network, and uses an aspect ratio of 1.0, so it
        // shows square.
        aQuery.id(photoView).image(user.getPhoto(), true, true, 0, R.drawable.ic_shop,
                placeholder.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);

        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // A null result leaves the QR view untouched rather than clearing it.
                RegisterInfo info = response.getResult(RegisterInfo.class);
                if (info != null) {
                    aQuery.id(qrCodeView).image(info.getQRcodeSrc(), true, true, 0, R.drawable.ic_product,
                            placeholder.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On failure, only the server's message is shown as a toast, and the QR view keeps
                // whatever it already had.
                Toast.makeText(PromoteCodeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The login user is dereferenced without a null check here. This relies on initData3
        // finishing the activity whenever no user is signed in.
        if (v == shareButton) {
            // Type 0 shares the user's own shop page, which carries the promotion code.
            String userId = AppContext.getInstance().getLoginUser().getUserId() + "";
            SocialShare socialShare = new SocialShare(this, userId, AppContext.getInstance().getTicket(), 0, null);
            // A new LoadingDialog is created for each tap and handed to the share call.
            socialShare.share(new LoadingDialog(this));
        }
    }
}
