package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.ImManager;

/**
 * 企业名片
 *
 * Opened from WeiShopCompanyListFragment with USER_ID, USER_IMG, USER_NAME and USER_COMPANY:
 * shows the company's card and opens its shop or a chat with it.
 */
public class CompanyCardActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_USER_ID = "USER_ID";
    public static final String EXTRA_USER_IMG = "USER_IMG";
    public static final String EXTRA_USER_NAME = "USER_NAME";
    public static final String EXTRA_USER_COMPANY = "USER_COMPANY";

    private String userId;
    private String userImg;
    private String userName;

    @Override
    protected void setupView() {
        setContentView(R.layout.activity_company_card);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        Intent intent = getIntent();
        Object id = intent.getExtras() != null ? intent.getExtras().get(EXTRA_USER_ID) : null;
        userId = id != null ? String.valueOf(id) : "";
        userImg = intent.getStringExtra(EXTRA_USER_IMG);
        userName = intent.getStringExtra(EXTRA_USER_NAME);
        String company = intent.getStringExtra(EXTRA_USER_COMPANY);
        setTitle(company != null ? company : userName);

        new AQuery(this).id(R.id.iv_user_photo).image(userImg, true, true, 0, R.drawable.ic_shop);
        ((TextView) findViewById(R.id.tv_user_name)).setText(userName);
        ((TextView) findViewById(R.id.tv_company_name)).setText(company);
        ((TextView) findViewById(R.id.tv_user_id)).setText("微店号：" + userId);
        ((Button) findViewById(R.id.btn_go_shop)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_chat)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_shop:
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra(StoreActivity.EXTRA_WEI_NO, userId);
                startActivity(intent);
                break;
            case R.id.btn_chat:
                ImManager.getInstance().openChat(this, userId, userName, userImg);
                break;
        }
    }
}
