/*
 * Shows the result of one agency application, identified by the "agentId" intent extra. initViews
 * binds the views and requests the application result. showApplyResult sets the status text,
 * rejection reason and shop button from the status, then sends two follow-up requests. The first
 * is for the merchant's contact panel, keyed by merchantWeiId, and runs for any status. The second
 * is for the verifier panel, sent only when followVerifier is positive. Each panel's IM icon opens
 * a chat with that person. getRequestParams returns null; all requests here go through
 * request(...) directly.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.channelManagement.model.MyAgentApplyResultModel;
import com.ixnotia.mobile.ui.channelManagement.model.SupplyInfoModel;
import com.ixnotia.mobile.ui.channelManagement.model.VerifierInfoModel;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城代理资格申请详情
 */

public class MyApplyForAgentDetailActivity extends BaseAQActivity{
    private TextView resultView;
    private TextView reasonView;
    private ImageView iconView;
    private Button shopButton;
    private int agentId;
    private String extraValue;
    public static final String KEY_EXTRA="key_extra"; //额外信息字段
    public static final String APPLY_SUCCESS_KEY="apply_success";
    public static final String APPLY_DETAIL_KEY="apply_detail";
    private ImageView merchantHeadImage;

    private TextView merchantNameView;
    private TextView merchantPhoneView;
    private ImageView merchantImView;
    private LinearLayout verifierLayout;
    private ImageView verifierImage;
    private TextView verifierNameView;
    private TextView verifierPhoneView;
    private ImageView verifierImView;
    /**
     * Kept as a field because the verifier IM listener reads it when clicked.
     */
    private long followVerifierId;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_my_agent_apply_detail);
    }


    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Returns null; the result request is built in initViews instead.
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, and is still sent as agentId.
        agentId = intent.getIntExtra("agentId",0);
        extraValue = intent.getStringExtra(KEY_EXTRA);
        resultView = (TextView) findViewById(R.id.tv_result);
        reasonView = (TextView) findViewById(R.id.tv_result_reason);
        shopButton = (Button) findViewById(R.id.btn_goto_shop);

        //商城信息
        merchantHeadImage = (ImageView) findViewById(R.id.iv_merchant_headimg);
        merchantNameView = (TextView) findViewById(R.id.tv_merchant_link_name);
        merchantPhoneView = (TextView) findViewById(R.id.tv_merchant_phone);
        merchantImView = (ImageView) findViewById(R.id.img_merchant_im);

        iconView = (ImageView) findViewById(R.id.iv_icon);

        //认证员信息
        verifierLayout = (LinearLayout) findViewById(R.id.ll_verifier_info);
        verifierImage = (ImageView) findViewById(R.id.iv_verifier_img);
        verifierNameView = (TextView)findViewById(R.id.tv_verifier_name);
        verifierPhoneView = (TextView)findViewById(R.id.tv_verifier_phone);
        verifierImView = (ImageView) findViewById(R.id.img_rzy_im);

        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("agentId", agentId);
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.MY_AGENT_APPLY_RESULT, params);
        // onError is empty, so after a failure the screen keeps its layout defaults and no
        // follow-up requests are sent.
        request(requestInfo, MyAgentApplyResultModel.class, new AQUtil.ObjectCallback<MyAgentApplyResultModel>() {
            @Override
            public void onSuccess(MyAgentApplyResultModel result) {
                showApplyResult(result);
            }

            @Override
            public void onError(int error, String msg) {

            }
        });
    }

    private void showApplyResult(final MyAgentApplyResultModel result) {
        // Final because the shop button and merchant IM listeners capture it for later clicks.
        final int merchantWeiId = Integer.valueOf(result.getMerchantWeiId());
        // Per the case comments, 0 is pending, 1 approved and 2 rejected. Any other status changes
        // no view but still sends both follow-up requests.
        switch (result.getStatus()) {
            case 0: // 审核中
                shopButton.setVisibility(View.GONE);
                reasonView.setVisibility(View.GONE);
                // The checks run in order, so no recruitment in the area wins over an existing
                // agent. With recruitment 0 and agent 1, the first message is shown.
                if(result.getCurrentAreaHasRecruitment()==0) {
                    resultView.setText("您所在的区域暂不属于商城的招商范围，请耐心等待商城审核，是否给予代理权！");
                }else if(result.getCurrentAreaHasAgent()==1){
                    resultView.setText("代理申请提交成功，由于您申请代理的产品在该区域已有独家代理，需要平台商城确认是否给予代理权，请耐心等待！");
                }else {
                    resultView.setText("您的代理申请提交成功，请等待平台商城审核！");
                }
                break;
            case 1: // 通过
                resultView.setText("恭喜，您的代理商申请已审核通过！");
                reasonView.setVisibility(View.GONE);
                // The shop button is shown only on approval. It opens StoreActivity with a WeiShop
                // as JSON that carries only the merchant's user id.
                shopButton.setVisibility(View.VISIBLE);
                shopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeiShop weiShop = new WeiShop();
                        weiShop.setUserId(merchantWeiId);
                        Intent intent = new Intent(MyApplyForAgentDetailActivity.this, StoreActivity.class);
                        intent.putExtra("weishop", JSON.toJSONString(weiShop));
                        startActivity(intent);

                    }
                });
                break;
            case 2: // 拒绝
                resultView.setText("sorry，您提交的代理商申请被拒绝了！");
                reasonView.setText("拒绝原因：" + result.getStatusReson());
                reasonView.setVisibility(View.VISIBLE);
                // Only rejection replaces the icon; the other statuses keep the layout's image.
                iconView.setImageResource(R.drawable.ic_defeated);
                break;
        }

        //通过商城微唯ID获取商城信息
        Map<String, Object> params = new HashMap<>();
        // This merchant lookup runs for every status, using the id parsed before the switch.
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("merchantWeiId", merchantWeiId);
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.SUPPLY_INFO, params);
        request(requestInfo, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The result is parsed into SupplyInfoModel and its fields are read directly, with
                // an empty onError leaving the panel at its defaults.
                final SupplyInfoModel supply = response.getResult(SupplyInfoModel.class);
                aQuery.id(merchantHeadImage).image(supply.getShopImg(), true, true, 0, R.drawable.ic_product);
                aQuery.id(merchantNameView).text("商城负责人："+supply.getLinkName());
                aQuery.id(merchantPhoneView).text("联系电话："+supply.getPhone());
                merchantImView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        ImManager.getInstance().openChat(MyApplyForAgentDetailActivity.this, String.valueOf(merchantWeiId));
                    }
                });
            }

            @Override
            public void onError(int error, String msg) {

            }
        });

        //认证员
        followVerifierId = result.getFollowVerifier();
        // A positive id shows the panel before the reply arrives; 0 or less hides it and sends no
        // request.
        if(followVerifierId>0){
            verifierLayout.setVisibility(View.VISIBLE);
            Map<String, Object> params2 = new HashMap<>();
            params2.put("tiket", AppContext.getInstance().getTicket());
            params2.put("weiId", followVerifierId);
            AQUtil.RequestInfo requestInfo2=new AQUtil.RequestInfo(ApiUrls.VERIFIER_INFO, params2);
            request(requestInfo2, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    VerifierInfoModel verifier = response.getResult(VerifierInfoModel.class);
                    // The panel is hidden again when the reply has no name or a weiId of 0.
                    if(verifier.getWeiName()==null||verifier.getWeiId()==0){
                        verifierLayout.setVisibility(View.GONE);
                    }else{
                        aQuery.id(verifierImage).image(verifier.getImage(), true, true, 0, R.drawable.ic_product);
                        aQuery.id(verifierNameView).text("认证员："+verifier.getWeiName());
                        aQuery.id(verifierPhoneView).text("联系电话："+verifier.getPhone());
                        verifierImView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                // The chat target is the followVerifierId field from the
                                // application result, not the weiId in the verifier reply.
                                ImManager.getInstance().openChat(MyApplyForAgentDetailActivity.this, String.valueOf(followVerifierId));
                            }
                        });
                    }
                }

                @Override
                public void onError(int error, String msg) {

                }
            });
        }else{
            verifierLayout.setVisibility(View.GONE);
        }


    }
}
