/*
 * Lets the reviewer pick a refusal reason, optionally add free text, and returns the combined text
 * to the caller. The window is sized to the screen width less 16 dp. okView builds the reason and
 * finishes with RESULT_OK, while cancelView finishes without setting a result, which the detail
 * screen ignores.
 */
package com.ixnotia.mobile.ui.flow.factory;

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

public class ExamineFactoryRefuseReasonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result key under which the combined reason string is returned.
     */
    public static final String EXTRA_REASON = "extra_reason";

    private FlowRadioGroup reasonGroup;

    private EditText reasonEdit;

    private TextView cancelView;

    private TextView okView;

    private String reason = "";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_verifier_examine_refuse);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is the screen width minus 16 dp converted to pixels, which leaves a margin around
        // the dialog; the height wraps the content.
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
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            finish();
        } else if (v == okView) {
            // When no button is checked the group reports an id of -1, which finds no view, so
            // reasonButton is null.
            RadioButton reasonButton = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
            // The reason is the checked button's text (none checked gives ""), plus a comma and
            // the trimmed free text when that is non-empty. For example, "X" with " y " gives "X,y".
            reason = reasonButton == null ? "" : reasonButton.getText().toString();
            String msg = reasonEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(msg)) {
                reason += "," + msg;
            }

            Intent intent = new Intent();
            intent.putExtra(EXTRA_REASON, reason);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
