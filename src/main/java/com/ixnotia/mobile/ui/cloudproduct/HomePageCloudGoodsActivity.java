/*
 * Home screen for cloud goods: hosts one CloudProductClassFragment in the fl_cloud container and
 * offers header shortcuts to the user's page, collection and shopping cart plus a search entry.
 * That fragment is also the CloudGoodsRefresher, told on every window focus change that its class
 * items are ready. The selected type from the launch intent is forwarded to the search screen.
 * Collection and cart require a non-empty session ticket and otherwise open the login screen.
 */
package com.ixnotia.mobile.ui.cloudproduct;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.cloudproduct.callback.CloudGoodsRefresher;
import com.ixnotia.mobile.ui.cloudproduct.fragment.CloudProductClassFragment;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.UrlConfig;

public class HomePageCloudGoodsActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAB_RETAIL = "tab_retail";
    public static final String TAB_AREA = "tab_area";
    public static final String TAB_AGENT = "tab_agent";
    public static final String EXTRA_TYPE_SELECT = "type_select";
    /**
     * Stays 0 when the launch intent has no type extra.
     */
    private int selectedType = 0;
    private TextView titleText;
    private FrameLayout tabContent;
    private TextView tabLabelOne;
    private TextView tabLabelTwo;

    private ImageView myButton;
    private ImageView collectionButton;
    private ImageView shoppingCartButton;
    private CloudGoodsRefresher refresher;
    private LinearLayout searchLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_home_cloud_goods, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getIntent().hasExtra(EXTRA_TYPE_SELECT)) {
            selectedType = getIntent().getIntExtra(EXTRA_TYPE_SELECT, 0);
        }
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageCloudGoodsActivity.this, NewSearchActivity.class);
                // Search opens with the same type this screen was launched with.
                intent.putExtra(EXTRA_TYPE_SELECT, selectedType);
                startActivity(intent);
            }
        });
        tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);

        myButton = (ImageView) findViewById(R.id.cloud_goods_my);
        collectionButton = (ImageView) findViewById(R.id.cloud_goods_collection);
        shoppingCartButton = (ImageView) findViewById(R.id.cloud_goods_shopping_car);
        myButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        shoppingCartButton.setOnClickListener(this);
        Bundle retailBundle = new Bundle();
        retailBundle.putString("url", buildShopUrl("OKWWAPURL_CLOUD_STORE"));
        Bundle agentBundle = new Bundle();
        agentBundle.putString("url", buildShopUrl("OKWWAPURL_CLOUD_AGENT"));

        // After recreation the fragment manager restores the earlier fragment into fl_cloud, so it
        // is reused instead of adding a second copy on top.
        Object existing = getSupportFragmentManager().findFragmentById(R.id.fl_cloud);
        if (existing instanceof CloudProductClassFragment) {
            refresher = (CloudProductClassFragment) existing;
        } else {
            CloudProductClassFragment fragment = new CloudProductClassFragment();
            refresher = fragment;
            getSupportFragmentManager().beginTransaction().add(R.id.fl_cloud,fragment).commit();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    /**
     * 构建门店或旺铺url
     */
    private String buildShopUrl(String type) {

        // Any type other than the two known keys returns this empty string.
        String url = "";
        //获取url
        if (type.equals("OKWWAPURL_CLOUD_STORE")) {
            url = UrlConfig.getUrl(this, "OKWWAPURL_CLOUD_STORE");
            // Blanks the keyword placeholder so the URL carries no search term.
            url = url.replaceAll("\\{keyword\\}", "");
        } else if (type.equals("OKWWAPURL_CLOUD_AGENT")) {
            url = UrlConfig.getUrl(this, "OKWWAPURL_CLOUD_AGENT");
            url = url.replaceAll("\\{keyword\\}", "");
        }
        LogUtils.error("type", url);
        return url;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both focus gain and loss, so the refresher may be told more than once.
        if (refresher != null) {
            refresher.onClassItemsReady();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_goods_my:
                startActivity(new Intent(this, MineActivity.class));
                break;
            case R.id.cloud_goods_collection:
                // An empty or null ticket counts as logged out and sends the user to login
                // instead.
                if (! TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(this, NewCollectActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.cloud_goods_shopping_car:
                if (! TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }
}
