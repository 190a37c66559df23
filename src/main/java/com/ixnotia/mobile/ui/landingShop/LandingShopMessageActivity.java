/*
 * Shows the details of one downstream store. initViews finds the views, reads the extras the
 * caller passed in and requests the detail by shop id. When the request succeeds, the result is
 * kept in detail and bound to the views. Clicks on the brand name, the shop name and two QR images
 * either open StoreActivity for a wei id or open a chat through ImManager. Every click is ignored
 * until detail has been set.
 */
package com.ixnotia.mobile.ui.landingShop;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.ui.landingShop.model.DownstreamStoreDetailModel;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 落地店详情界面
 *
 */
public class LandingShopMessageActivity extends BaseAQActivity implements View.OnClickListener {

    private TextView demandView;//需求
    private TextView brandView;//代理的品牌
    private ImageView merchantQrImage;//商家建联
    private TextView rewardView;//奖励金额
    private TextView grantView;//是否发放
    private TextView applyTimeView;//申请时间
    private TextView shopNameView;//落地店名称
    private ImageView qrImage;//落地店建联
    private TextView linkNameView;//联系人
    private TextView phoneView;//联系电话
    private TextView addressView;//落地店地址

    private String applyTime;
    private String location;

    /**
     * Stays null until the detail request succeeds, and onClick treats null as "not loaded yet".
     * It holds the same instance that bindDetail drew on screen.
     */
    private DownstreamStoreDetailModel detail;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        // Inflated with attachToRoot false, so the view is returned unattached and its placement
        // is left to the caller.
        return inflater.inflate(R.layout.activity_landingshopmessage, root, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        demandView = (TextView) findViewById(R.id.landingshop_message_purchase);
        brandView = (TextView) findViewById(R.id.develop_message_textviewbrand);
        merchantQrImage = (ImageView) findViewById(R.id.develop_message_im);
        // All four clickable views share this activity as their listener and are told apart by
        // view id in onClick.
        merchantQrImage.setOnClickListener(this);
        rewardView = (TextView) findViewById(R.id.landingshop_message_getmoney);
        grantView = (TextView) findViewById(R.id.landingshop_message_grant);
        applyTimeView = (TextView) findViewById(R.id.landingshop_message_applicationtime);
        shopNameView = (TextView) findViewById(R.id.landingshop_message_landingshopmessage);
        qrImage = (ImageView) findViewById(R.id.develop_message_im2);
        qrImage.setOnClickListener(this);
        brandView.setOnClickListener(this);
        shopNameView.setOnClickListener(this);
        linkNameView = (TextView) findViewById(R.id.develop_message_textviewname);
        phoneView = (TextView) findViewById(R.id.develop_message_textviewphone);
        addressView = (TextView) findViewById(R.id.landingshop_message_landingshopaddress);

        applyTime = getIntent().getStringExtra("time");
        // The location text is not in the detail response that bindDetail uses; it comes from the
        // list row and is placed in front of the address.
        location = getIntent().getStringExtra("location");
        // If the caller gave no shopId, -1 is sent to the server as the shop id.
        loadDetail(getIntent().getIntExtra("shopId", -1));
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;//在loadDetail方法中定义加载参数
    }

    /**
     * Copies the response fields onto the views. The reward is shown after a yuan sign, so a
     * rewardAmount of 50 shows "￥50". The address line is the location extra, a space, then the
     * detail address.
     */
    private void bindDetail(DownstreamStoreDetailModel detail) {
        demandView.setText(detail.getDemandName());
        brandView.setText(detail.getMerchantShopName());
        rewardView.setText("￥" + detail.getRewardAmount());
        applyTimeView.setText(detail.getApplyTime());
        shopNameView.setText(detail.getShopName());
        linkNameView.setText(detail.getLinkname());
        phoneView.setText(detail.getPhone());
        addressView.setText(location + " " + detail.getAddress());

        // Only 0 counts as not granted here; any other value shows the granted text and
        // background.
        if (detail.getIsPayReward() == 0) {
            grantView.setText(R.string.develop_landing_reward_state_no);
            grantView.setBackgroundResource(R.drawable.bg_develop_landing_reward_state_no);
        } else {
            grantView.setText(R.string.develop_landing_reward_state_yes);
            grantView.setBackgroundResource(R.drawable.bg_develop_landing_reward_state_yes);
        }
    }

    //联网加载详情
    private void loadDetail(int shopId) {
        // The request carries the session ticket from AppContext under the key "tiket", together
        // with the shop id.
        Map<String, Object> param = new HashMap<>();
        param.put("tiket", AppContext.getInstance().getTicket());
        param.put("shopId", shopId);
        AQUtil.RequestModel rm = new AQUtil.RequestModel(ApiUrls.DOWNSTREAM_STORE_DETAIL, param);
        request(rm, DownstreamStoreDetailModel.class, new AQUtil.ObjectCallback<DownstreamStoreDetailModel>() {
            @Override
            public void onSuccess(DownstreamStoreDetailModel data) {
                // The field is assigned before binding so that onClick sees the loaded data for
                // any tap after this point.
                detail = data;
                bindDetail(detail);
            }

            @Override
            public void onError(int requestCode, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        //详情尚未加载完成
        if (detail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.develop_message_textviewbrand://品牌
                Intent intentBrand = new Intent(LandingShopMessageActivity.this, StoreActivity.class);
                // The wei id is an int, so it is turned into a String by concatenation, because
                // StoreActivity receives it as a String extra.
                intentBrand.putExtra("extra_weino", detail.getMerchantWeiId() + "");
                startActivity(intentBrand);
                break;
            case R.id.develop_message_im://商家建联
                // Opens a chat with the merchant, using its wei id as a decimal string.
                ImManager.getInstance().openChat(LandingShopMessageActivity.this, Integer.toString(detail.getMerchantWeiId()));
                break;
            case R.id.landingshop_message_landingshopmessage://落地店微铺详情
                Intent intentLanding = new Intent(LandingShopMessageActivity.this, StoreActivity.class);
                // Same as the brand case, but uses the store's own wei id instead of the
                // merchant's.
                intentLanding.putExtra("extra_weino", detail.getWeiId() + "");
                startActivity(intentLanding);
                break;
            case R.id.develop_message_im2://建联
                ImManager.getInstance().openChat(LandingShopMessageActivity.this, Integer.toString(detail.getWeiId()));
                break;
        }
    }
}
