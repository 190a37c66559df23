/*
 * Shows the shop user's name and ID with a recommendation QR code fetched from the server, and
 * shares that code to WeChat or QQ. loadData sends the user to login when no WeiShop is known;
 * otherwise it posts a request whose RecommendInfoCallback fills registerInfo, the share URL and
 * the share title. The share button's listener depends on that callback having succeeded, and
 * until registerInfo is set it only shows a waiting message.
 */
package com.ixnotia.mobile.ui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.share.ShareContent;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.model.RegisterInfo;
import com.ixnotia.mobile.share.ShareBuilderFactory;
import com.ixnotia.mobile.share.ShareController;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐用户类
 */
public class RecommendActivity extends BaseActivity {

    /**
     * Stays null until a successful response. The share listener checks it to know whether the
     * share fields are ready.
     */
    RegisterInfo registerInfo = null;
    private TextView nameView;
    private TextView idView;
    private Button shareButton;
    private String shareUrl;
    private String shareTitle;
    ImageView imageView;
    BitmapDrawable productDrawable;
    AQuery query;
    ShareController shareHandler;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void initView() {
        query = new AQuery(this);
        // One controller for both the WeChat and QQ platforms, made by or-ing their flags and
        // reused for every share from this screen.
        shareHandler = ShareBuilderFactory.create(this, ShareController.PLATFORM_WEIXIN | ShareController.PLATFORM_QQ);
        // The bitmap of this drawable is the placeholder while the QR code loads.
        productDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        nameView = (TextView) findViewById(R.id.weiname);
        idView = (TextView) findViewById(R.id.weiid);
        // Without a WeiShop the two labels keep their layout text.
        if (AppContext.getInstance().getWeiShop() != null) {
            nameView.setText("" + AppContext.getInstance().getWeiShop().getUserName());
            idView.setText("" + AppContext.getInstance().getWeiShop().getUserId());
        }
        imageView = (ImageView) findViewById(R.id.img);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new RecommendShareClickListener(this));
    }

    @Override
    protected void loadData() {
        Map<String, Object> registerInfoParams = new HashMap<String, Object>();
        // itype is sent unchanged with every request, and weino carries the WeiShop user ID.
        registerInfoParams.put("itype", 1002);
        if (AppContext.getInstance().getWeiShop() == null) {
            // No request is made without a WeiShop, so registerInfo stays null and sharing stays
            // blocked.
            LoginHelper.login(this);
        } else {
            registerInfoParams.put("weino", AppContext.getInstance().getWeiShop().getUserId());
            // AQuery sends the request asynchronously and hands the raw response string to
            // RecommendInfoCallback.
            query.ajax("http://app.shop.example/api/v2/user/GetRegisterInfo.ashx", registerInfoParams, String.class, new RecommendInfoCallback(this));
        }
    }

    /**
     * 推荐信息（旧接口 {IsSuc, Value = RegisterInfo}）：显示推荐二维码，准备分享内容
     */
    static class RecommendInfoCallback extends AjaxCallback<String> {
        private final RecommendActivity activity;

        RecommendInfoCallback(RecommendActivity activity) {
            this.activity = activity;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            Result<RegisterInfo> result = null;
            // A parse error is only logged. It leaves result null, so it falls into the failure
            // branch below along with an unsuccessful or empty answer.
            try {
                result = JSON.parseObject(object, new TypeReference<Result<RegisterInfo>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null || !result.getIsSuc() || result.getValue() == null) {
                // Failure keeps registerInfo null, so later share taps still show the waiting
                // message.
                Toast.makeText(activity, R.string.no_connect_server, Toast.LENGTH_SHORT).show();
                return;
            }
            activity.registerInfo = result.getValue();
            // AQuery loads the QR code with memory and file caching. ic_product is the fallback
            // and its bitmap the preset, and the image fades in when it comes from the network.
            activity.query.id(activity.imageView).image(activity.registerInfo.getQRcodeSrc(), true, true, 0,
                    R.drawable.ic_product, activity.productDrawable.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
            // The share URL and title are prepared here, so the share listener only has to read
            // them.
            activity.shareUrl = UrlConfig.getUrl(activity, "OKWWAPURL_SHAREPROMOTE");
            activity.shareTitle = AppContext.getInstance().getWeiShop().getUserName() + "邀请您加入";
        }
    }

    /**
     * 分享推荐二维码
     */
    static class RecommendShareClickListener implements View.OnClickListener {
        private final RecommendActivity activity;

        RecommendShareClickListener(RecommendActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.registerInfo == null) {
                Toast.makeText(activity, "推荐信息加载中，请稍候", Toast.LENGTH_SHORT).show();
                return;
            }
            // The content is built fresh on each tap. The image is attached only when a QR code
            // source exists, parsed as a Uri.
            ShareContent content = ShareBuilderFactory.createContent(activity.shareHandler);
            content.setTitle(activity.shareTitle);
            // The referrer is named by the WeiShop user ID, read again at share time.
            content.setText("推荐人：" + AppContext.getInstance().getWeiShop().getUserId());
            content.setUrl(activity.shareUrl);
            if (!TextUtils.isEmpty(activity.registerInfo.getQRcodeSrc())) {
                content.setImage(Uri.parse(activity.registerInfo.getQRcodeSrc()));
            }
            activity.shareHandler.share(activity, content, "分享到");
        }
    }
}
