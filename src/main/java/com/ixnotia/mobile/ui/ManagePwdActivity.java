/*
 * Menu for the payment password with two rows: one opens the screen to change it and the other
 * opens the screen to recover it.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.myinformation.FindPayPasswordActivity;

/**
 * 密码管理
 * <p/>
 * 包括  修改支付密码  和        找回支付密码
 */
public class ManagePwdActivity extends BaseActivity implements View.OnClickListener {
    private TableRow modifyPwdRow;

    private TableRow findPwdRow;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_manage_pwd);
    }

    @Override
    protected void initViews() {
        modifyPwdRow = (TableRow) findViewById(R.id.tr_modify_pwd);
        findPwdRow = (TableRow) findViewById(R.id.tr_find_pwd);

        modifyPwdRow.setOnClickListener(this);
        findPwdRow.setOnClickListener(this);
    }

    /**
     * Both rows share this listener, which is registered in initViews. Dispatch is by view id, so
     * any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改支付密码
            case R.id.tr_modify_pwd:
                startActivity(new Intent(this, ModifyPayPasswordActivity.class));
                break;
            // 找回支付密码
            case R.id.tr_find_pwd:
                startActivity(new Intent(this, FindPayPasswordActivity.class));
                break;
            default:
                break;
        }
    }
}
