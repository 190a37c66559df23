/*
 * Collects a return reason in a narrow dialog-style window. OK returns the non-empty trimmed text
 * under EXTRA_REASON with RESULT_OK, and cancel closes without setting a result.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ToastUtils;

/**
 * 打回理由
 */

public class CallbackReasonActivity extends BaseActivity implements View.OnClickListener{
    public static final String EXTRA_REASON="extra_reason";
    private EditText reasonInput;
    private TextView cancelButton,okButton;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_callback_reason);
        // The width is the screen width minus 16dp.
        getWindow().setLayout(getResources().getDisplayMetrics().widthPixels-DensityUtils.dp2px(this,16),ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews() {
        reasonInput= (EditText) findViewById(R.id.edit_reason);
        cancelButton= (TextView) findViewById(R.id.tv_cancel);
        okButton= (TextView) findViewById(R.id.tv_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData3() {

    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by view identity against the two stored buttons.
        if(view==cancelButton){
            finish();
        }else if(view==okButton){
            // Input that is only spaces, such as "   ", trims to "" and leaves reason empty, so
            // the toast shows and the screen stays open.
            String reason="";
            String inputStr=reasonInput.getText().toString().trim();
            if(!TextUtils.isEmpty(inputStr)){
                reason+=inputStr;
            }
            if(TextUtils.isEmpty(reason)){
                ToastUtils.show(CallbackReasonActivity.this,"请先填写打回理由！");
            }else {
                // Only a non-empty reason reaches the caller.
                Intent intent=new Intent();
                intent.putExtra(EXTRA_REASON,reason);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }
}
