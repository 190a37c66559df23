/*
 * Shows one downstream agent's details and, when the screen is opened for auditing, lets the user
 * pass or reject that agent. initViews reads agentId and status from the intent, sets the title
 * and which rows show, and calls loadDetail, whose model goes to showDetail. showDetail fills the
 * views and starts two follow-up requests: the verifier info and, for action 0, the follow logs.
 * The pass and reject buttons call the audit endpoint with status 1 or 2 and end the screen with
 * RESULT_OK plus the returned agent id, or with RESULT_CANCELED. agentId, cityCode and demandId
 * are set on the load path and read later by the click handlers.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.channelManagement.adapter.FollowLogAdapter;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.DownstreamAgentDetailModel;
import com.ixnotia.mobile.ui.channelManagement.model.FollowLogModel;
import com.ixnotia.mobile.ui.channelManagement.model.JsonResultModel;
import com.ixnotia.mobile.ui.channelManagement.model.VerifierInfoModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ListViewHelper;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下游代理商详细信息
 */
public class MyDownstreamAgentDetailActivity extends BaseAQActivity {

    /**
     * Holds every detail view and stays GONE from initViews until showDetail has filled it, so a
     * failed load leaves it hidden.
     */
    private LinearLayout detailLayout;
    /**
     * The pass/reject row, shown only for status 0.
     */
    private LinearLayout auditButtonLayout;
    /**
     * The store report row, shown for statuses 1, 2 and 3, and clickable only when storeCount is
     * above 0.
     */
    private LinearLayout storeReportLayout;
    //代理商图片
    private ImageView agentPicView;
    //代理商聊天按钮
    private ImageView agentImage;
    //开发人员聊天按钮
    private ImageView developmentImage;
    //联系人
    private TextView linkNameView;
    //联系人电话
    private TextView linkPhoneView;
    //地区
    private TextView areaView;
    //详细地址
    private TextView addressView;
    //营业执照图片
    private ImageView businessLicenseImage;
    //简介
    private TextView introView;
    //投资需求
    private TextView demandNameView;
    //已代理
    private TextView hasDemandView;
    //开发部人员布局
    private LinearLayout developmentLayout;
    //开发部
    private TextView developmentView;
    //电话
    private TextView developmentPhoneView;
    //店铺数量
    private TextView storeCountView;
    //跟进日志布局
    private LinearLayout followLogLayout;
    //跟进日志列表
    private ListView followLogListView;
    //不同意按钮
    private Button notPassButton;
    //通过按钮
    private Button passButton;
    //代理商id
    private int agentId;
    //代理商地区
    private String cityCode;
    //投资需求id
    private int demandId;
    // 加载框
    private LoadingDialog loadingDialog;
    // 适配器
    FollowLogAdapter followLogAdapter;
    // 请求
    public static final int REQUEST_CODE_ONE = 1;
    public static final int REQUEST_CODE_TWO = 2;
    //跟进日志数据集合
    List<FollowLogModel> followLogs = new ArrayList<FollowLogModel>();

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_audit_my_agent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // Missing extras default to 0, so an intent without a status opens the audit view for
        // agent id 0.
        agentId = intent.getIntExtra("agentId", 0);
        int status = intent.getIntExtra("status", 0);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        auditButtonLayout = (LinearLayout) findViewById(R.id.ll_audit_button);
        storeReportLayout = (LinearLayout) findViewById(R.id.ll_store_report);
        agentPicView = (ImageView) findViewById(R.id.iv_agent_pic);
        agentImage = (ImageView) findViewById(R.id.iv_agent_im);
        developmentImage = (ImageView) findViewById(R.id.iv_development_im);
        linkNameView = (TextView) findViewById(R.id.tv_link_name);
        linkPhoneView = (TextView) findViewById(R.id.tv_link_phone);
        areaView = (TextView) findViewById(R.id.tv_area_str);
        addressView = (TextView) findViewById(R.id.tv_detail_address);
        businessLicenseImage = (ImageView) findViewById(R.id.iv_business_license_img);
        introView = (TextView) findViewById(R.id.tv_agent_intro);
        demandNameView = (TextView) findViewById(R.id.tv_demand_name);
        hasDemandView = (TextView) findViewById(R.id.tv_has_demand);
        developmentLayout = (LinearLayout) findViewById(R.id.ll_development);
        developmentView = (TextView) findViewById(R.id.tv_development);
        developmentPhoneView = (TextView) findViewById(R.id.tv_development_phone);
        storeCountView = (TextView) findViewById(R.id.tv_store_count);
        followLogLayout = (LinearLayout) findViewById(R.id.ll_follow_log);
        followLogListView = (ListView) findViewById(R.id.listView_fllow_log);
        loadingDialog = new LoadingDialog(this);
        // The dialog is cancelled at the end of showDetail, or when the detail request fails.
        loadingDialog.show();
        detailLayout.setVisibility(View.GONE);
        // status picks both the title and the endpoint. 0 is the audit view with the pass/reject
        // row; 2 shows the store row but still loads through action 0, with follow logs; 1 and 3
        // load through action 1, without follow logs. Any other value makes no request.
        switch (status) {
            case 0:
                setTitle("审核代理商");
                auditButtonLayout.setVisibility(View.VISIBLE);
                storeReportLayout.setVisibility(View.GONE);
                loadDetail(0);
                break;
            case 2:
                setTitle("代理商详情");
                auditButtonLayout.setVisibility(View.GONE);
                storeReportLayout.setVisibility(View.VISIBLE);
                loadDetail(0);
                break;
            case 1:
            case 3:
                setTitle("代理商详情");
                auditButtonLayout.setVisibility(View.GONE);
                storeReportLayout.setVisibility(View.VISIBLE);
                loadDetail(1);
                break;
        }
        // The listeners are attached for every status, but they can only be reached while
        // auditButtonLayout is visible.
        notPassButton = (Button) findViewById(R.id.btn_not_pass);
        notPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectAudit();
            }
        });

        passButton = (Button) findViewById(R.id.btn_pass);
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPass();
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    /**
     * Fetches the follow logs for agentId and is called from showDetail only for action 0. A null
     * or empty list hides the log section, and an error leaves it unchanged.
     */
    private void loadFollowLog(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("agentId",agentId);
        AQUtil.RequestModel followLog = new AQUtil.RequestModel(ApiUrls.AGENT_FOLLOW_LOGS,params);
        request(followLog, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // followLogs is emptied before the result is checked; it is the same list instance
                // that showFollowLogs hands to the adapter.
                followLogs.clear();
                List<FollowLogModel> temp = response.getResultList(FollowLogModel.class);
                if (temp!=null && temp.size()>0){
                    followLogs.clear();
                    followLogs.addAll(temp);
                    showFollowLogs(followLogs);
                }else {
                    followLogLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void showFollowLogs(List<FollowLogModel> data){
        // A new adapter is built on each call, and the height helper runs after setAdapter so it
        // works on the new rows.
        followLogAdapter = new FollowLogAdapter(this, data);
        followLogListView.setAdapter(followLogAdapter);
        ListViewHelper.setListViewHeight(followLogListView);
    }

    private void showDetail(final DownstreamAgentDetailModel model, int action) {
        // The image viewer gets bigImgs when that list has entries, otherwise imgs. The on-screen
        // license thumbnail still uses imgs.get(0). temp is the final copy the click listener
        // below needs.
        List<String> imgs = model.imgs;
        if (model.bigImgs != null && model.bigImgs.size() != 0) {
            imgs = model.bigImgs;
        }
        final List<String> temp = imgs;
        // Reshapes the downloaded avatar into a round bitmap before AQuery's own callback sets it
        // on the view.
        BitmapAjaxCallback params = new BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                Bitmap map = null;
                if (bm != null) {
                    // The shorter side drives both scaling passes. A 300x200 download is first
                    // scaled with 200, then with the smaller of the result's shorter side and
                    // dip2px(100), so the second length never exceeds 100dp in pixels.
                    int length = Math.min(bm.getWidth(), bm.getHeight());
                    map = DensityUtils.scaleBitmap(bm, length);
                    if (map != null) {
                        length = Math.min(map.getWidth(), map.getHeight());
                        int realLength = Math.min(length, DensityUtils.dip2px(MyDownstreamAgentDetailActivity.this, 100.0F));
                        Bitmap bitmap = DensityUtils.scaleBitmap(map, realLength);
                        // If the second scaling returns null, the first result is kept; rounding
                        // uses the bitmap's width as its size.
                        map = bitmap == null ? map : bitmap;
                        map = DensityUtils.toRoundBitmap(map, map.getWidth());
                    }
                    // When scaling yields nothing, the rounded ic_avatar drawable is used instead.
                    // A null download skips all of this and passes null on.
                    if (map == null) {
                        map = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_avatar)).getBitmap();
                        if (map != null) {
                            map = DensityUtils.toRoundBitmap(map, map.getWidth());
                        }
                    }
                }
                super.callback(url, iv, map, status);
            }
        };
        // ratio(1) makes AQuery set the view's height equal to its width. The file and memory
        // caches let a repeat visit reuse the download, and fallback shows ic_avatar when the load
        // fails.
        params.url(model.weiPicture).fileCache(true).memCache(true).ratio(1).fallback(R.drawable.ic_avatar);
        aQuery.id(agentPicView).image(params);
        aQuery.id(linkNameView).text("姓名：" + model.linkname);
        aQuery.id(linkPhoneView).text("联系电话：" + model.phone);

        if (model.agentAreas != null && model.agentAreas.size() > 0) {

            String areaName = "代理地区：" + model.agentAreas.get(0).getAreaName() + "  ";
            // Uses the first agent area and the first of its sub-areas, e.g. "代理地区：A  B". The
            // sub-area is left out when that first area has none.
            boolean hasSubArea = model.agentAreas.get(0).getAreas() != null
                    && model.agentAreas.get(0).getAreas().size() > 0;
            if (hasSubArea) {
                areaName += model.agentAreas.get(0).getAreas().get(0).getAreaName();
            }

            aQuery.id(areaView).text(areaName);

            // The store list opened from this screen is filtered by this code. It stays null when
            // there are no agent areas or no sub-areas.
            if (hasSubArea) {
                cityCode = model.agentAreas.get(0).getAreas().get(0).getAreaId();
            }
        }

        aQuery.id(addressView).text("详细地址：" + model.address);

        // Only the first license image is shown. It is cached in memory and on disk, with no
        // target width and ic_product as the fallback; with no images the view is hidden.
        if (model.imgs != null && model.imgs.size() > 0) {
            aQuery.id(businessLicenseImage).image(model.imgs.get(0), true, true, 0, R.drawable.ic_product);

            // The viewer opens at position 0 over the whole temp list. An empty first URL leaves
            // the image without a click handler.
            if (!model.imgs.get(0).equals("")) {
                businessLicenseImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imagesIntent = new Intent(MyDownstreamAgentDetailActivity.this, ImageDetailsActivity.class);
                        imagesIntent.putStringArrayListExtra("extra_images", (ArrayList<String>) temp);
                        imagesIntent.putExtra("extra_position", 0);
                        startActivity(imagesIntent);
                    }
                });
            }
        } else {
            businessLicenseImage.setVisibility(View.GONE);
        }
        aQuery.id(introView).text(model.intro);

        // Only the first investment demand is shown. Its id becomes demandId for the store list
        // and stays 0 when there are no demands.
        if (model.demands != null && model.demands.size() > 0) {
            aQuery.id(demandNameView).text(model.demands.get(0).investmentDemandName);
            demandId = model.demands.get(0).investmentDemandId;
        }

        if (model.hasDemands != null && model.hasDemands.size() > 0) {
            String demands = "已代理：";

            // Each name is followed by two spaces, e.g. demands A and B give "已代理：A  B  ". With
            // none, the text is cleared and the view hidden.
            for (DownstreamAgentDetailModel.DemandModel demandModel : model.hasDemands) {
                demands += demandModel.investmentDemandName + "  ";
            }

            aQuery.id(hasDemandView).text(demands);
        } else {
            aQuery.id(hasDemandView).text("");
            hasDemandView.setVisibility(View.GONE);
        }

        // followVerifier is sent as the weiId of a verifier lookup. Name, id, phone and the chat
        // button are filled only when that request succeeds; a value of 0 or less hides the whole
        // section.
        if (model.followVerifier > 0) {
            developmentLayout.setVisibility(View.VISIBLE);
            Map<String, Object> weiParams = new HashMap<String, Object>();

            weiParams.put("tiket", AppContext.getInstance().getTicket());
            weiParams.put("weiId", model.followVerifier);

            request(new AQUtil.RequestModel(ApiUrls.VERIFIER_INFO, weiParams),
                    new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse response) {
                            VerifierInfoModel verifier = response.getResult(VerifierInfoModel.class);

                            aQuery.id(developmentView).text("认证员：" + verifier.getWeiName() + "（" + verifier.getWeiId() + "）");
                            aQuery.id(developmentPhoneView).text("手机号：" + verifier.getPhone());
                            // The chat is opened with the verifier's id as a decimal string.
                            final String weiIdText = Long.toString(verifier.getWeiId());
                            developmentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImManager.getInstance().openChat(MyDownstreamAgentDetailActivity.this,weiIdText);
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String msg) {
                        }
                    });
        } else {
            developmentLayout.setVisibility(View.GONE);
        }
        // With no stores the row still shows the count but gets no click listener. The store list
        // receives demandId and cityCode as set above, under REQUEST_CODE_ONE.
        if (model.storeCount > 0) {
            storeReportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyDownstreamAgentDetailActivity.this, MyDownstreamAgentStoreListActivity.class);
                    intent.putExtra("demandID", demandId);
                    intent.putExtra("cityCode", cityCode);
                    startActivityForResult(intent, REQUEST_CODE_ONE);
                }
            });
        }
        // The count is wrapped in full-width brackets, e.g. 3 stores show "（3）".
        storeCountView.setText("（" + model.storeCount + "）");
        // Action 1 is the detail path for status 1 or 3 and shows no follow logs; action 0 shows
        // the section and starts loadFollowLog.
        if (action == 1) {
            followLogLayout.setVisibility(View.GONE);
        } else {
            followLogLayout.setVisibility(View.VISIBLE);
            // 加载跟进日志
            loadFollowLog();
        }
        // Opens a chat with the agent's own weiId as a decimal string.
        agentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImManager.getInstance().openChat(MyDownstreamAgentDetailActivity.this,Long.toString(model.weiId));
            }
        });
        // The dialog closes and the details appear only after all views above are set; the
        // verifier and follow-log requests may still be running.
        loadingDialog.cancel();
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both actions parse into the same model; only the endpoint differs (1: AGENT_DETAIL, 0:
     * AGENT_AUDIT_DETAIL). Errors close the loading dialog; ResponseHandler shows the message.
     */
    private void loadDetail(final int action) {
        if (action == 1) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("agentId", agentId);
            AQUtil.RequestModel reqAudit = new AQUtil.RequestModel(ApiUrls.AGENT_DETAIL, params);
            requestObject(reqAudit, DownstreamAgentDetailModel.class,
                    new AQUtil.ObjectCallback<DownstreamAgentDetailModel>() {
                        @Override
                        public void onSuccess(DownstreamAgentDetailModel model) {
                            showDetail(model, action);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            loadingDialog.cancel();
                        }
                    });
        }

        if (action == 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("agentId", agentId);
            AQUtil.RequestModel reqAudit = new AQUtil.RequestModel(ApiUrls.AGENT_AUDIT_DETAIL, params);
            requestObject(reqAudit, DownstreamAgentDetailModel.class,
                    new AQUtil.ObjectCallback<DownstreamAgentDetailModel>() {
                        @Override
                        public void onSuccess(DownstreamAgentDetailModel model) {
                            showDetail(model, action);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            loadingDialog.cancel();
                        }
                    });
        }
    }

    //通过审核
    private void confirmPass() {
        // Nothing is sent until the user confirms. onConfirm then posts the audit with status 1
        // and an empty reason.
        final CommonDialog dialog = new CommonDialog(this, "您是否确认审核通过？", "(审核通过后该用户将可见代理价并且您需支付认证员悬赏佣金)");

        dialog.showConfirmDialog();
        dialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm(Object obj) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("agentId", agentId);
                params.put("status", 1);
                params.put("statusReson", "");
                AQUtil.RequestModel request = new AQUtil.RequestModel(ApiUrls.AUDIT_AGENT, params);
                request(request, new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        // The result code decides the outcome: 11 returns RESULT_OK with the
                        // agentId from the response and closes, 12 and 13 open warning dialogs and
                        // keep the screen open, and any other code does nothing.
                        JsonResultModel resultModel = response.getResult(JsonResultModel.class);
                        //审核通过，返回代理商id
                        if (resultModel.getResult() == 11) {
                            Intent intent = new Intent();
                            intent.putExtra("agentId", resultModel.getAgentId());

                            setResult(RESULT_OK, intent);

                            finish();
                        } else if (resultModel.getResult() == 12) {
                            //该地区已有代理商，不能重复指定
                            showRegionOccupied();
                        } else if (resultModel.getResult() == 13) {
                            //超过3笔悬赏佣金未支付
                            showUnpaidRewardWarning();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
            }
        });
    }

    //显示超过3笔悬赏佣金未支付提示
    private void showUnpaidRewardWarning() {
        // Its confirm listener has an empty body, so confirming only dismisses what the dialog
        // itself dismisses.
        final CommonDialog dialog = new CommonDialog(this, "超过3笔悬赏佣金未支付", "");

        dialog.showConfirmDialog();
        dialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm(Object obj) {
            }
        });
    }

    //显示该地区已有代理商提示
    private void showRegionOccupied() {
        // Uses the one-button style and sets no confirm listener.
        CommonDialog dialog = new CommonDialog(this, "该地区已有代理商，请先取消该地区的代理商身份！",
                "", CommonDialog.DialogButtonStyle.ONEBUTTON);

        dialog.showConfirmDialog();
    }

    //不通过审核
    private void rejectAudit() {
        // The text the user enters arrives as obj, and String.valueOf turns it into the
        // statusReson sent with status 2.
        final CommonDialog dialog = new CommonDialog(this, "不通过原因", "请输入不通过原因");

        dialog.showInputDialog();
        dialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm(Object obj) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("agentId", agentId);
                params.put("status", 2);
                params.put("statusReson", String.valueOf(obj));
                AQUtil.RequestModel request = new AQUtil.RequestModel(ApiUrls.AUDIT_AGENT, params);
                request(request, new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        // A successful rejection ends the screen with RESULT_CANCELED and no data,
                        // which the caller receives the same way as a back press.
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
            }
        });
    }
}
