package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.FlowRadioGroup;

/**
 * 认证服务点审核拒绝：对话框样式，选择拒绝原因后以 EXTRA_REASON 返回给审核详情页。
 */
public class VerifierExamineRefuseActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_REASON = "extra_reason";

    private FlowRadioGroup reasonGroup;
    private EditText reasonEdit;
    private TextView cancelView;
    private TextView okView;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_verifier_examine_refuse);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getWindow().setLayout(dm.widthPixels - DensityUtils.dip2px(this, 16.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews() {
        super.initViews();
        reasonGroup = (FlowRadioGroup) findViewById(R.id.frg_reason);
        reasonEdit = (EditText) findViewById(R.id.edit_reason);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        okView = (TextView) findViewById(R.id.tv_ok);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            finish();
        } else if (v == okView) {
            RadioButton reasonButton = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
            String reason = reasonButton == null ? "" : reasonButton.getText().toString();
            String msg = reasonEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(msg)) {
                reason = TextUtils.isEmpty(reason) ? msg : reason + "," + msg;
            }
            Intent intent = new Intent();
            intent.putExtra(EXTRA_REASON, reason);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
