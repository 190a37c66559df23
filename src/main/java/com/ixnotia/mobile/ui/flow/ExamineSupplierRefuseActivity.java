/*
 * Dialog-sized screen where the reviewer picks a refusal reason and may add free text, then hands
 * the combined reason back to the caller. setupLayout sizes the window to nearly full screen
 * width, and initViews wires cancel and ok. onClick either closes without a result, or sets
 * RESULT_OK with the reason under EXTRA_REASON before finishing.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.productmanage.ProductEditActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.FlowRadioGroup;

/**
 * 供应商审核拒绝
 */

public class ExamineSupplierRefuseActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_REASON = "extra_reason";

    private TextView cancelView, okView;
    private FlowRadioGroup reasonGroup;
    private EditText reasonEdit;
    private String reason = "";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_examine_supplier_refuse);
        // The width is the screen width in pixels less 16 dp converted by DensityUtils.dpToPx, and
        // the height wraps the content.
        getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(this,16), ViewGroup.LayoutParams.WRAP_CONTENT);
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
    protected void initData3(){
        super.initData3();

    }

    @Override
    public void onClick(View view) {
        if(view == cancelView){
            finish();
        }else if(view == okView){

            // The label of the checked radio button leads the reason. Trimmed text from the edit
            // box is appended after a comma only when it is not empty, so the label "Blurry
            // photos" with typed " wrong price " gives "Blurry photos,wrong price".
            RadioButton radioButton = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
            reason = radioButton.getText().toString();
            String other_reason = reasonEdit.getText().toString().trim();
            if(!TextUtils.isEmpty(other_reason)){
                reason = reason + "," + other_reason;
            }

            Intent intent = new Intent(this, ProductEditActivity.class);
            intent.putExtra(EXTRA_REASON, reason);
            setResult(RESULT_OK, intent);

            finish();
        }
    }
}
