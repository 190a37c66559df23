/*
 * Entry screen for supplier review that offers two tappable rows and sends each to its own screen.
 * initViews finds both rows and makes the activity their click listener. onClick then picks the
 * destination by view id: one row opens ExamineSupplierActivity and the other opens
 * MySubstituteApplicationActivity.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

/**
 * 供应商入驻入口
 */

public class ExamineSupplierEnterActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout myExamineLayout, substituteApplicationLayout;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_examine_supplier_enter);
    }

    @Override
    protected void initViews() {
        super.initViews();

        myExamineLayout = (RelativeLayout) findViewById(R.id.rl_my_examine);
        substituteApplicationLayout = (RelativeLayout) findViewById(R.id.rl_substitute_application);

        myExamineLayout.setOnClickListener(this);
        substituteApplicationLayout.setOnClickListener(this);
    }

    @Override
    protected void initData3(){
        super.initData3();

    }

    /**
     * Ids other than the two rows match no case, so any other view given this listener does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_my_examine://我的待审核
                startActivity(new Intent(this, ExamineSupplierActivity.class));
                break;
            case R.id.rl_substitute_application://代备货审核
                startActivity(new Intent(this, MySubstituteApplicationActivity.class));
                break;
        }
    }
}
