/*
 * Hosts ApplyWholesalerFirstFragment for the 申请供应商 flow and reacts to its result. initViews reads
 * the apply type, the direct-apply flag, verifier details and an optional last submission from the
 * intent, and sets the title from the direct-apply flag. It then copies these values into the
 * fragment's arguments and registers itself as the fragment's ResultCallback. When the fragment
 * reports back through onResult, a non-zero result opens SupplierInWholesaleActivity, broadcasts
 * ACTION_APPLY_END and "action_refresh_user_statu", returns RESULT_OK and finishes.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.ui.flow.fragment.ApplyWholesalerFirstFragment;

/**
 * 申请供应商
 */
public class ApplyWholesalerActivity extends BaseActivity implements ApplyWholesalerFirstFragment.ResultCallback {

    /**
     * Values handled below are "type_instead", "type_self_again", "type_instead_again" and
     * "type_verifier". The "type_self" default applies when the intent carries no such extra.
     */
    public static final String EXTRA_APPLY_TYPE = "extra_apply_type";//申请类型
    public static final String EXTRA_VERIFIER_ID = "extra_verifier_id";
    public static final String LAST_INFO = "last_info";//最后一次提交信息
    public static final String IS_NEED_DIRECT_APPLY = "isNeedDirectApply";// 是否需要直接申请供应商
    public static final String ACTION_APPLY_END = "action_apply_end";
    /**
     * Stays -1 unless applyType is "type_verifier" and the intent carries "wei_id".
     */
    private long weiId = -1;// 微店id
    private boolean isVerifyPerson = false;// 是否有认证资格
    private boolean isBatchVerifier = false;
    /**
     * Replaced only when the intent has EXTRA_APPLY_TYPE; every branch below compares against this
     * string, so an unknown value falls through with no extra reads.
     */
    private String applyType = "type_self";//默认为自申请
    private int verifierId = -1;//认证点id
    private boolean needDirectApply;
    private ApplyWholesalerFirstFragment applyFragment;
    private ApplyWholesalerModel applyModel;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_apply_wholesaler);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_APPLY_TYPE)) {
                applyType = intent.getStringExtra(EXTRA_APPLY_TYPE);
            }
            // The flag alone picks the title, whatever the apply type.
            needDirectApply = intent.getBooleanExtra(IS_NEED_DIRECT_APPLY, false);
            if (needDirectApply) {
                setTitle("微店网认证服务点申请");
            } else {
                setTitle("批发号供应商进驻");
            }
            // Callers must put a non-null type: hasExtra above is also true for a null value, and
            // equals here would then throw.
            if (applyType.equals("type_instead")) {
                verifierId = intent.getIntExtra(EXTRA_VERIFIER_ID, -1);
            } else if (applyType.equals("type_self_again") ||
                    applyType.equals("type_instead_again")) {
                // 重新申请不读取额外参数
            } else if (applyType.equals("type_verifier")) {
                // 认证员申请
                weiId = intent.getLongExtra("wei_id", -1);
                // Keys read here are the same ones written into the fragment's bundle below, so
                // the fragment sees them under unchanged names.
                isVerifyPerson = intent.getBooleanExtra("isVerifyPerson", false);
                isBatchVerifier = intent.getBooleanExtra("isBatchVerifierport", false);
            }
            if (intent.hasExtra(LAST_INFO)) {
                // Stays null when no LAST_INFO is sent; it still goes into the bundle under
                // "data", so the fragment must accept a null model.
                applyModel = (ApplyWholesalerModel) intent.getSerializableExtra(LAST_INFO);
            }

        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (applyFragment == null) {
            applyFragment = new ApplyWholesalerFirstFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", applyModel);
            bundle.putLong("wei_id", weiId);
            bundle.putBoolean("isVerifyPerson", isVerifyPerson);
            bundle.putBoolean("isBatchVerifierport", isBatchVerifier);
            bundle.putString("extra_type", applyType);
            bundle.putBoolean(IS_NEED_DIRECT_APPLY, needDirectApply);
            applyFragment.setArguments(bundle);
            // Registering the callback here is what routes the fragment's outcome to onResult.
            applyFragment.setResultCallback(this);
        }
        transaction.add(R.id.ll_content, applyFragment);
        transaction.commit();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public void onResult(int result, ExamineUserInfo info) {
        //根据结果跳转
        Intent intent = new Intent(ApplyWholesalerActivity.this, SupplierInWholesaleActivity.class);
        // Result 0 attaches the verifier under "extra_verifier" with flag "defeated"; the activity
        // is started only in the else branch.
        if (result == 0) {
            intent.putExtra("extra_verifier", info);
            intent.putExtra("flag", "defeated");
        } else {
            // Any other value starts SupplierInWholesaleActivity; only 1 adds "verifier" and flag
            // "successed", so for example 2 starts it with no extras.
            if (result == 1) {
                intent.putExtra("verifier", info);
                intent.putExtra("flag", "successed");
            }
            startActivity(intent);
            //申请结束，发送广播
            Intent endIntent = new Intent();
            endIntent.setAction(ACTION_APPLY_END);
            ApplyWholesalerActivity.this.sendBroadcast(endIntent);
            // Same action text as ApplySubstituteWholesalerActivity.ACTION_REFRESH_USER_STATU, so
            // user-status listeners hear from both flows.
            Intent statuIntent = new Intent();
            statuIntent.setAction("action_refresh_user_statu");
            ApplyWholesalerActivity.this.sendBroadcast(statuIntent);
            // Tells a caller that used startActivityForResult that the application ended, before
            // this screen closes.
            this.setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
