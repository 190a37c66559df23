/*
 * Shows the result of a supplier's application as one of two fragments. initData3 reads the flag,
 * apply status, verifier info and type from the launching intent. If no apply status arrived with
 * the intent, it first fetches one from the server using the session ticket. Then
 * showStatusFragment picks a fragment by the flag and hands it its inputs in an argument bundle.
 * Only the success path also sends the "action_apply_end" broadcast.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.ui.flow.fragment.SupplierDefeatedFragment;
import com.ixnotia.mobile.ui.flow.fragment.SupplierSuccessFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 供货商进驻批发号审核结果
 */
public class SupplierInWholesaleActivity extends BaseAQActivity {

    /**
     * Keys shared by the launching intent and the fragment argument bundles. The apply-status
     * key's value is "extra_verifier", while the verifier key's value is "verifier".
     */
    public static final String TYPE_EXTRA_KEY = "type";
    public static final String FLAG_EXTRA_KEY = "flag";
    public static final String APPLY_STATUS_EXTRA_KEY = "extra_verifier";
    public static final String VERIFIER_EXTRA_KEY = "verifier";

    /**
     * The only two flag values showStatusFragment acts on; any other value, or none, adds no
     * fragment.
     */
    public static final String STATUS_DEFEATED = "defeated";//供货商未通过
    public static final String STATUS_SUCCESSED = "successed";//供货商通过

    /**
     * Created in initViews and handed to the base class through getProgressView.
     */
    private LoadingDialog loadingDialog;
    private SupplierDefeatedFragment failFragment;//未通过申请界面
    private SupplierSuccessFragment successFragment;//申请成功界面

    private ApplyStatus applyStatus;//供货商审核信息
    private ExamineUserInfo verifierInfo;//供货商申请表单信息
    /**
     * The initial "" is replaced by getStringExtra, which yields null when the extra is absent;
     * TextUtils.isEmpty treats null and "" alike.
     */
    private String flag = "";//供货商状态，通过，不通过
    /**
     * Defaults to 1 when the launching intent has no "type" extra.
     */
    private int type;//审核类型

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_supplier_in_wholesaler);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No request description is supplied here; this screen's only request is issued explicitly
        // in initData3.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getStringExtra(FLAG_EXTRA_KEY);
            if (intent.hasExtra(APPLY_STATUS_EXTRA_KEY)) {
                applyStatus = (ApplyStatus) intent.getSerializableExtra(APPLY_STATUS_EXTRA_KEY);
            }
            if (intent.hasExtra(VERIFIER_EXTRA_KEY)) {
                verifierInfo = (ExamineUserInfo) intent.getSerializableExtra(VERIFIER_EXTRA_KEY);
            }
            type = intent.getIntExtra(TYPE_EXTRA_KEY, 1);
        }
        // Without a passed-in status, the fragment is shown only after the server reply is parsed;
        // the error callback is empty, so a failed fetch leaves the content area blank.
        if (applyStatus == null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tiket", AppContext.getInstance().getTicket());
            request(new AQUtil.RequestInfo(ApiUrls.GET_APPLY_STATUS, map), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    applyStatus = JSON.parseObject(response.getResult(), ApplyStatus.class);
                    showStatusFragment();
                }

                @Override
                public void onError(int status, String errorDesc) {

                }
            });
        } else {
            showStatusFragment();
        }
    }

    /**
     * Adds the fragment chosen by the flag to ll_content and commits. Each fragment is created
     * once, and its bundle is built only then. The success fragment gets verifierInfo and type,
     * and the failure fragment gets applyStatus, verifierInfo and type. When neither flag matches,
     * an empty transaction is committed.
     */
    private void showStatusFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!TextUtils.isEmpty(flag)) {
            if (flag.equals(STATUS_SUCCESSED)) {
                if (successFragment == null) {
                    successFragment = new SupplierSuccessFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(APPLY_STATUS_EXTRA_KEY, verifierInfo);
                    bundle.putInt(TYPE_EXTRA_KEY, type);
                    successFragment.setArguments(bundle);
                }
                transaction.add(R.id.ll_content, successFragment);
                // Sent only when the success fragment is added; the defeated path sends nothing.
                sendBroadcast(new Intent("action_apply_end"));
            } else if (flag.equals(STATUS_DEFEATED)) {
                if (failFragment == null) {
                    failFragment = new SupplierDefeatedFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(APPLY_STATUS_EXTRA_KEY, applyStatus);
                    bundle.putSerializable(VERIFIER_EXTRA_KEY, verifierInfo);
                    bundle.putInt(TYPE_EXTRA_KEY, type);
                    failFragment.setArguments(bundle);
                }
                transaction.add(R.id.ll_content, failFragment);
            }
        }
        transaction.commit();
    }
}
