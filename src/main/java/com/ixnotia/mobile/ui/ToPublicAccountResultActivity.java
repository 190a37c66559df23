/*
 * Shows the state and details of the corporate bank account certification. initData3 fetches the
 * account info with the login ticket, and on success showAccountInfo sets the status text, the
 * reason and the button visibility from the status code, then fills in each non-empty field. The
 * submit button opens AddToPublicAccountActivity, tells it whether the account is verified, and
 * closes this screen.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ToPublicAccountInfoModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 转对公帐户认证结果
 */
public class ToPublicAccountResultActivity extends BaseAQActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private TextView tvCompanyName;
    private TextView tvBank;
    private TextView tvBankBranch;
    private TextView tvBankAddress;
    private TextView tvBankAccount;
    private LinearLayout llReason;
    private TextView tvStatus;
    private TextView tvReason;
    private Button btnSubmit;
    private ToPublicAccountInfoModel accountInfo;
    private int status = 1;//0审核，1成功2失败
    private boolean isVerified = false;//是否已经通过审核


    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_to_public_accout_result);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        tvCompanyName = (TextView)findViewById(R.id.tv_company_name);
        tvBank = (TextView)findViewById(R.id.tv_bank);
        tvBankBranch =(TextView)findViewById(R.id.tv_bank_branch);
        tvBankAccount = (TextView)findViewById(R.id.tv_bank_account);
        tvBankAddress = (TextView)findViewById(R.id.tv_bank_address);
        llReason = (LinearLayout)findViewById(R.id.ll_reason);
        tvStatus = (TextView)findViewById(R.id.tv_stu);
        tvReason = (TextView)findViewById(R.id.tv_reason);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        Map<String,Object> params = new HashMap<>();
        // The ticket is sent under the key "tiket".
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestInfo(ApiUrls.PUBLIC_ACCOUNT_INFO,params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Errors are ignored, so the screen keeps its layout defaults when the request
                // fails.
                accountInfo = JSON.parseObject(response.getResult(), ToPublicAccountInfoModel.class);
                showAccountInfo();
            }

            @Override
            public void onError(int error, String msg) {
            }
        });
    }

    private void showAccountInfo() {
        if(accountInfo != null){
            // Status 0 hides the reason and the button. Status 1 marks the account verified and
            // hides the reason row, leaving the status text as laid out. Any other value shows the
            // failure text and a reason only if one is given.
            status = accountInfo.statas;
            if(status == 0){
                tvStatus.setText(getResources().getString(R.string.public_account_status_examining));
                tvReason.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
            }else if(status == 1){
                isVerified = true;
                llReason.setVisibility(View.GONE);
            }else {
                isVerified = false;
                tvStatus.setText("审核不通过");
                if(!TextUtils.isEmpty(accountInfo.reason)){
                    tvReason.setText(accountInfo.reason);
                }
            }
            // Empty fields keep whatever text the layout has.
            if(!TextUtils.isEmpty(accountInfo.accountHolder)){
                tvCompanyName.setText(accountInfo.accountHolder);
            }
            if(!TextUtils.isEmpty(accountInfo.bankName)){
                tvBank.setText(accountInfo.bankName);
            }
            if(!TextUtils.isEmpty(accountInfo.branchBankName)){
                tvBankBranch.setText(accountInfo.branchBankName);
            }
            if(!TextUtils.isEmpty(accountInfo.bankCard)){
                tvBankAccount.setText(accountInfo.bankCard);
            }
            // District names are joined with a trailing space, so ["A", "B"] becomes "A B ".
            if(accountInfo.district != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < accountInfo.district.size(); i++) {
                    sb.append(accountInfo.district.get(i).name).append(" ");
                }
                tvBankAddress.setText(sb.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                Intent addIntent = new Intent(this, AddToPublicAccountActivity.class);
                // true only after a loaded status of 1; it stays false if the info never arrived.
                addIntent.putExtra("extra_type",isVerified);
                startActivity(addIntent);
                // Closes this screen so it does not stay behind the edit screen.
                finish();
                break;
        }
    }
}
