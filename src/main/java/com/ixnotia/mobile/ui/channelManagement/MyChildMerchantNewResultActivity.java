/*
 * Shows the credentials of a newly created supplier account from the password, accountId and phone
 * extras, and lets the user send them to that phone by SMS.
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

public class MyChildMerchantNewResultActivity extends BaseActivity {
    private TextView passwordText;
    private TextView accountText;
    private Button sendSmsButton;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_add_my_merchant_result);
    }

    @Override
    protected void initViews() {
        super.initViews();
        passwordText = (TextView)findViewById(R.id.txt_merchant_password);
        accountText = (TextView)findViewById(R.id.txt_merchant_account);
        Intent intent = getIntent();
        // Final so the click listener can capture them; a missing extra prints as "null" in the
        // labels and SMS.
        final String password = intent.getStringExtra("password");
        final String accountId = intent.getStringExtra("accountId");
        final String phone = intent.getStringExtra("phone");
        accountText.setText("供应商帐号："+accountId);
        passwordText.setText("登录密码："+password);
        sendSmsButton = (Button)findViewById(R.id.button);
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsIntent = new Intent();
                smsIntent.setAction(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:"+phone));
                // The message is built at click time from the logged-in user's shop name plus the
                // account id and plain password, and the messaging app opens with it prefilled.
                smsIntent.putExtra("sms_body", "我是"+ AppContext.getInstance().getLoginUser().getShopName()+"平台商城，我在示例网为你开通了供应商账号，账号："+accountId+"，密码："+password+"，" +
                        "你可通过账号密码登陆示例网，管理发布产品（注意及时修改密码，确保账号安全）示例网APP下载地址：app.shop.example【示例网】");
                startActivity(smsIntent);
            }
        });
    }


}
