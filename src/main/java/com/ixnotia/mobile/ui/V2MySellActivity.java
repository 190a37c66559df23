/*
 * Shows a seller screen of two rows, each opening WebActivity on a page whose id parameter is the
 * current user's id run through Encryptor.encrypt. The login user is read once in bindViews and
 * reused by both rows. With no user, an empty string is encrypted.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.utils.Encryptor;

/**
 * @des 我卖的
 */
public class V2MySellActivity extends BaseActivity implements View.OnClickListener{

    private TableRow sellTab1;
    private TableRow sellTab2;
    private LoginUser currentUser;

    @Override
    protected void setupView() {
        setContentView(R.layout.activity_v2_mysell);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Read once here; both click branches use this field.
        currentUser = AppContext.getInstance().getLoginUser();

        sellTab1 = (TableRow) findViewById(R.id.v2_mysell_tab1);
        sellTab1.setOnClickListener(this);
        sellTab2 = (TableRow) findViewById(R.id.v2_mysell_tab2);
        sellTab2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.v2_mysell_tab1:
                Intent ycintent = new Intent();
                String userIdStr = "";
                if(currentUser != null)
                    userIdStr = String.valueOf(currentUser.getUserId());
                else
                    userIdStr = "";

                // Any exception from encryption is shown as a toast with its message, and no page
                // is opened.
                try {
                    String enStr = Encryptor.encrypt(userIdStr,
                            "YOUR_KEY");// 加密用户ID
                    String url = "http://m.shop.example/app/JyYjList.aspx";
                    // The encrypted string becomes the id query value.
                    url += String.format("?id=%s", enStr);
                    ycintent.setClass(V2MySellActivity.this,
                            WebActivity.class);
                    ycintent.putExtra("url", url);
                    startActivity(ycintent);
                } catch (Exception e) {
                    Toast.makeText(V2MySellActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.v2_mysell_tab2:
                Intent hyintent = new Intent();
                // Same steps as the first row, for the second page.
                String userIdStr1 = currentUser != null
                        ? String.valueOf(currentUser.getUserId()) : "";
                try {
                    String enStr = Encryptor.encrypt(userIdStr1,
                            "YOUR_KEY");// 加密用户ID
                    String url = "http://m.shop.example/app/FxsList.aspx";
                    url += String.format("?id=%s", enStr);
                    hyintent.setClass(V2MySellActivity.this,
                            WebActivity.class);
                    hyintent.putExtra("url", url);
                    startActivity(hyintent);
                } catch (Exception e) {
                    Toast.makeText(V2MySellActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                // Views with any other id do nothing.
                break;
        }
    }
}
