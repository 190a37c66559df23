/*
 * Shows why a wholesaler application was rejected and lets the user submit it again. initFindView
 * reads the rejection info and the application status from the arguments, then fills in the reason
 * text. Tapping the button first calls the reset endpoint. Only on a status-1 reply does
 * goToReapply broadcast a user-status refresh, fetch the stored supplier details, convert them
 * into an ApplyWholesalerModel, open ApplyWholesalerActivity and finish the host activity. The
 * supplier type in applyStatus decides whether the new application is marked as self or instead.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.ui.flow.ApplyWholesalerActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplierDefeatedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys. VERIFIER holds an ExamineUserInfo, EXTRA_VERIFIER holds an ApplyStatus, and
     * "type" overrides the intype of the prefilled model.
     */
    public static final String VERIFIER = "verifier";
    public static final String TYPE = "type";
    public static final String EXTRA_VERIFIER = "extra_verifier";
    private AQuery query;
    /**
     * Null unless the arguments contain EXTRA_VERIFIER.
     */
    private ApplyStatus applyStatus;
    private ExamineUserInfo userInfo;
    private Button modifyButton;
    private LoadingDialog progressDialog;
    private TextView reasonText;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_supplier_in_wholesale_defeated, null, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        query = new AQuery(getActivity(), view);
        progressDialog = new LoadingDialog(getActivity());
        // Keeps the loading dialog from being dismissed by a touch outside it while a request
        // runs.
        progressDialog.setCanceledOnTouchOutside(false);
        modifyButton = (Button) view.findViewById(R.id.btn_modify_data);
        reasonText = (TextView) view.findViewById(R.id.tv_refuse_reason);
        modifyButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(EXTRA_VERIFIER)) {
            applyStatus = (ApplyStatus) bundle.getSerializable(EXTRA_VERIFIER);
        }
        userInfo = (ExamineUserInfo) bundle.getSerializable(VERIFIER);
        // The shown reason is the message stored in the ExamineUserInfo.
        reasonText.setText("原因：" + userInfo.getMsg() + "，请更正资料后重新提交");
        modifyButton.setText("重新提交批发号申请");
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        if (v == modifyButton) {
            Map<String, Object> map = new HashMap<>();
            map.put("tiket", AppContext.getInstance().getTicket());
            query.progress(progressDialog).ajax(ApiUrls.RESET_WHOLESALER_APPLY, map, String.class,
                    new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String s, AjaxStatus status) {
                            CallResponse response = ResponseHandler.parseResponse(url, s, status);
                            // A failed or unparsed reset reply leaves the screen unchanged, with
                            // no navigation.
                            if (response != null && response.getStatus() == 1) {
                                goToReapply();
                            }
                        }
                    });
        }
    }

    private void goToReapply() {
        // Sent before the detail request, so listeners for this action refresh the user status
        // even if the detail fetch fails.
        sendBroadcast(new Intent("action_refresh_user_statu"));
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        query.progress(progressDialog).ajax(ApiUrls.SUPPLIER_APPLY_DETAIL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String s, AjaxStatus status) {
                ApplyWholesalerModel fillModle = null;
                try {
                    // A null body becomes "", which makes JSONObject throw a JSONException. That
                    // is caught below, so the user still reaches the apply screen, just without
                    // prefilled data.
                    JSONObject jsonObject = new JSONObject(s == null ? "" : s);
                    if (jsonObject != null && jsonObject.getInt("Statu") == 1) {
                        SupplierDetailModel modle = JSON.parseObject(jsonObject.getString("BaseModle"), SupplierDetailModel.class);
                        fillModle = new ApplyWholesalerModel();
                        fillModle.transferSupplierModelToApplyModel(modle);
                        // A "type" argument overrides the intype returned by the server; otherwise
                        // the server's value is kept.
                        if (getArguments() != null && getArguments().containsKey("type")) {
                            fillModle.intype = getArguments().getInt("type", modle.intype);
                        } else {
                            fillModle.intype = modle.intype;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs whether parsing succeeded or threw, so the apply
                    // screen always opens. last_info is attached only when the detail was parsed.
                    Intent intent = new Intent(getActivity(), ApplyWholesalerActivity.class);
                    if (fillModle != null) intent.putExtra("last_info", fillModle);
                    // Supplier types 1 and 3 reapply as "type_self_again"; every other type
                    // reapplies as "type_instead_again".
                    if (applyStatus.getSupplier().getType() == 1 || applyStatus.getSupplier().getType() == 3)
                        intent.putExtra("extra_apply_type", "type_self_again");
                    else
                        intent.putExtra("extra_apply_type", "type_instead_again");
                    startActivity(intent);
                    // Finishing the host activity keeps Back from returning to the rejection
                    // screen.
                    getActivity().finish();
                }
            }
        });
    }

}
