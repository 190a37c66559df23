/*
 * Shows the review status of an agent the user recommended, loaded by account id. initViews reads
 * the extras and requests the child-account detail. Its success handler reveals the info block,
 * replaces platformId with the returned one, fetches the platform mall's supply info when that id
 * is positive, and then fills the status row and chat button through showDetail. loadSupplyInfo
 * reads the platformId field rather than taking a parameter, so it must run after that field is
 * assigned.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountDetailModel;
import com.ixnotia.mobile.ui.channelManagement.model.SupplyInfoModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

import java.util.HashMap;
import java.util.Map;

//我推荐的代理详情
public class MyRecommandMerchantDetailAcitity extends BaseAQActivity {

    /**
     * Extra keys the caller fills. The merchant id is read as a long and the account id as a
     * string; the add-merchant screen puts its merchantId under the first key when it returns its
     * result.
     */
    public static final String EXTRA_MERCHANT_ID = "merchant_id";
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    private LinearLayout merchantInfoLayout;

    private String accountId;
    /**
     * Starts as the intent extra, or 0 if the extra is absent, and is overwritten by the detail
     * response before loadSupplyInfo sends it.
     */
    private long platformId;

    private ImageView headImageView;
    private TextView linkNameView;
    private TextView phoneView;

    private ImageView stateIconView;
    private ImageView chatIconView;
    private TextView stateTextView;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_my_recommand_merchant_detail);

    }

    @Override
    protected void initViews() {
        super.initViews();

        Intent intent = getIntent();
        platformId = intent.getLongExtra(EXTRA_MERCHANT_ID, 0);
        accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID);

        headImageView = (ImageView) findViewById(R.id.iv_merchant_headimg);
        stateIconView = (ImageView) findViewById(R.id.iv_state);
        chatIconView = (ImageView) findViewById(R.id.iv_im);
        stateTextView = (TextView) findViewById(R.id.tv_state);
        linkNameView = (TextView) findViewById(R.id.tv_merchant_link_name);
        phoneView = (TextView) findViewById(R.id.tv_merchant_phone);

        merchantInfoLayout = (LinearLayout) findViewById(R.id.ll_merchant_info);

        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // The account id from the intent selects which recommended account's detail is fetched; a
        // missing extra puts null here.
        params.put("accountId", accountId);

        request(new AQUtil.RequestInfo(ApiUrls.CHILD_ACCOUNT_DETAIL, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {

                merchantInfoLayout.setVisibility(View.VISIBLE);

                final ChildAccountDetailModel model = response.getResult(ChildAccountDetailModel.class);

                // Assigned before the check and before loadSupplyInfo, which reads this field. A
                // non-positive id skips the supply lookup, so the head image, contact name and
                // phone stay as laid out.
                MyRecommandMerchantDetailAcitity.this.platformId = model.getPlatformId();

                if (MyRecommandMerchantDetailAcitity.this.platformId > 0) {
                    loadSupplyInfo();
                }

                showDetail(model);
            }

            @Override
            public void onError(int code, String message) {

            }
        });

    }

    /**
     * Returns null; the requests on this screen are issued directly from initViews and
     * loadSupplyInfo.
     */
    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    /**
     * Picks the icon and message from the status code. Status 4 shows the failure icon with the
     * rejection reason appended, and any other value shows the success icon. Only 2 and 3 set a
     * message, so other codes keep the layout's text.
     */
    private void showDetail(final ChildAccountDetailModel model) {

        // 状态：4 被拒绝，2 待审核，3 审核通过
        if (model.getStatus() == 4) {
            stateIconView.setImageResource(R.drawable.ic_defeated);
            stateTextView.setText("sorry，您推荐的代理商被" +
                    "xxx平台商城拒绝了！\n拒绝原因：" + model.getNoPassReason());

        } else {
            stateIconView.setImageResource(R.drawable.ic_do_success);
            if (model.getStatus() == 2) {

                stateTextView.setText("您推荐的代理资料提交成功，请等待平台商城审核！");

            } else if (model.getStatus() == 3) {

                stateTextView.setText("恭喜，您推荐的代理商已审核通过！");

            }
        }

        // The chat target is this model's platform id, converted to a string.
        chatIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImManager.getInstance().openChat(MyRecommandMerchantDetailAcitity.this, String.valueOf(model.getPlatformId()));
            }
        });

    }

    private void loadSupplyInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // The mall is keyed by platformId, sent as merchantWeiId. Its response supplies the shop
        // image URL, contact name and phone, and each is shown with a fixed label prefix.
        params.put("merchantWeiId", platformId);

        request(new AQUtil.RequestInfo(ApiUrls.SUPPLY_INFO, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                SupplyInfoModel model = response.getResult(SupplyInfoModel.class);

                aQuery.id(headImageView).image(model.getShopImg());
                aQuery.id(linkNameView).text("商城负责人：" + model.getLinkName());
                aQuery.id(phoneView).text("联系电话：" + model.getPhone());
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }
}
