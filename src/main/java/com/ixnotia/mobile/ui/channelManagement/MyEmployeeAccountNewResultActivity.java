/*
 * Shows the new account id and plaintext password taken from the intent extras. Its button opens
 * the device's messaging app through ACTION_SENDTO with an "smsto:" URI for the employee's phone.
 * The message body is pre-filled with the logged-in user's shop name and these credentials. The
 * list screen refreshes whenever this screen returns.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

public class MyEmployeeAccountNewResultActivity extends BaseActivity {
    private TextView accountIdText;
    private TextView passwordText;
    private Button sendButton;
    private String accountId, password, phone;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_add_employee_account_result);
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountIdText = (TextView) findViewById(R.id.txt_account_id);
        passwordText = (TextView) findViewById(R.id.txt_account_password);
        sendButton = (Button) findViewById(R.id.btn_send_message);

        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountId");
        password = intent.getStringExtra("password");
        phone = intent.getStringExtra("phone");

        accountIdText.setText("员工帐号：" + accountId);
        passwordText.setText("登录密码：" + password);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                // The "sms_body" extra pre-fills the message. It is built from the logged-in
                // user's shop name, the account id and the password.
                sendIntent.putExtra("sms_body", "我是" + AppContext.getInstance().getLoginUser().getShopName() + "平台商城，我在乐购坊为你开通了员工账号，账号：" + accountId + "，密码：" + password + "，你可通过账号密码登陆乐购坊，管理发布产品（注意及时修改密码，确保账号安全）乐购坊APP下载地址：app.shop.example【乐购坊】");
                startActivity(sendIntent);
            }
        });
    }
}
