package com.ixnotia.mobile.ui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.model.RegisterInfo;
import com.ixnotia.mobile.share.ShareBuilderFactory;
import com.ixnotia.mobile.share.ShareController;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐用户类
 */
public class RecommendActivity extends BaseActivity {

    RegisterInfo registerInfo = null;
    private TextView nameView;
    private TextView idView;
    private Button shareButton;
    private String shareUrl;
    private String shareTitle;
    ImageView imageView;
    BitmapDrawable productDrawable;
    AQuery query;
    ShareController shareHandler;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void initView() {
        query = new AQuery(this);
        shareHandler = ShareBuilderFactory.create(this, 3);
        productDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        nameView = (TextView) findViewById(R.id.weiname);
        nameView.setText("" + AppContext.getInstance().getWeiShop().getUserName());
        idView = (TextView) findViewById(R.id.weiid);
        idView.setText("" + AppContext.getInstance().getWeiShop().getUserId());
        imageView = (ImageView) findViewById(R.id.img);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new RecommendShareClickListener(this));
    }

    @Override
    protected void loadData() {
        Map<String, Object> registerInfoParams = new HashMap<String, Object>();
        registerInfoParams.put("itype", 1002);
        if (AppContext.getInstance().getWeiShop() == null) {
            LoginHelper.showLogin(this);
        } else {
            registerInfoParams.put("weino", AppContext.getInstance().getWeiShop().getUserId());
            query.ajax("http://app.shop.example/api/v2/user/GetRegisterInfo.ashx", registerInfoParams, String.class, new RecommendInfoCallback(this));
        }
    }
}
