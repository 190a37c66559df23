package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;

/**
 * 认证服务点申请未通过：显示未通过原因（审核人信息的 msg）和审核人，可联系审核人或重新申请。
 * isNeedDirectApply 为 true 时直接以申请表重新申请，否则打开认证服务点申请页面。
 */
public class VerifierApplicationSubmitFailureActivity extends BaseAQActivity implements View.OnClickListener {

    public static final String EXTRA_VERIFIER = "extra_verifier";
    public static final String EXTRA_WEI_ID = "extra_wei_id";
    public static final String IS_NEED_DIRECT_APPLY = "isNeedDirectApply";

    private TextView reasonText;
    private ImageView photoView;
    private TextView nameView;
    private TextView weinoView;
    private TextView phoneView;
    private Button contactButton;
    private Button reapplyButton;

    private ExamineUserInfo verifier;
    private boolean needDirectApply;
    private long weiId;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_verifier_application_submit_failure);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("认证服务点申请");
        reasonText = (TextView) findViewById(R.id.tv_refuse_reason);
        photoView = (ImageView) findViewById(R.id.iv_verifier_photo);
        nameView = (TextView) findViewById(R.id.tv_verifier_name);
        weinoView = (TextView) findViewById(R.id.tv_verifier_weinum);
        phoneView = (TextView) findViewById(R.id.tv_verifier_phone);
        contactButton = (Button) findViewById(R.id.btn_contact);
        reapplyButton = (Button) findViewById(R.id.btn_reapply);
        contactButton.setOnClickListener(this);
        reapplyButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        needDirectApply = intent.getBooleanExtra(IS_NEED_DIRECT_APPLY, true);
        weiId = intent.getLongExtra(EXTRA_WEI_ID, 0);
        String json = intent.getStringExtra(EXTRA_VERIFIER);
        if (!TextUtils.isEmpty(json)) {
            verifier = JSON.parseObject(json, ExamineUserInfo.class);
        }
        if (verifier != null) {
            reasonText.setText("原因：" + (verifier.getMsg() == null ? "" : verifier.getMsg()) + "，请更正资料后重新提交");
            if (!TextUtils.isEmpty(verifier.getFacePic())) {
                aQuery.id(photoView).image(verifier.getFacePic(), true, true);
            }
            nameView.setText(verifier.getName());
            weinoView.setText(verifier.getWeino() + "");
            phoneView.setText(verifier.getPhone());
        } else {
            contactButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == contactButton && verifier != null) {
            ImManager.getInstance().openChat(this, verifier.getWeino() + "");
        } else if (v == reapplyButton) {
            if (needDirectApply) {
                reapplyWithForm();
            } else {
                Intent intent = new Intent(this, WebExActivity.class);
                intent.putExtra("change_href", true);
                intent.putExtra("url", UrlConfig.getUrl(this, "URL_APPLY_VERIFIER"));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 取上次提交的资料，填入申请表后重新申请。
     */
    private void reapplyWithForm() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestInfo(ApiUrls.SUPPLIER_APPLY_DETAIL, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                ApplyWholesalerModel lastModel = null;
                try {
                    SupplierDetailModel detailModel = JSON.parseObject(response.getResult(), SupplierDetailModel.class);
                    if (detailModel != null) {
                        lastModel = new ApplyWholesalerModel();
                        lastModel.transferSupplierModelToApplyModel(detailModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openApplyForm(lastModel);
            }

            @Override
            public void onError(int code, String msg) {
                openApplyForm(null);
            }
        });
    }

    private void openApplyForm(ApplyWholesalerModel lastModel) {
        Intent intent = new Intent(this, ApplyWholesalerActivity.class);
        intent.putExtra("extra_apply_type", "type_self_again");
        if (lastModel != null) {
            intent.putExtra("last_info", lastModel);
        }
        intent.putExtra("isNeedDirectApply", true);
        if (weiId != 0) {
            intent.putExtra("wei_id", weiId);
            intent.putExtra("extra_apply_type", "type_verifier");
        }
        startActivity(intent);
        finish();
    }
}
