/*
 * Confirmation screen shown after a market is added, offering to select the new market, open the
 * market list, or just close. Choices are reported by broadcast: ACTION_SELECT_NEW_MARKET carries
 * the market JSON and area list taken from the launching intent, while ACTION_SELECT_MARKET_LIST
 * carries no extras. Every button ends by finishing the activity.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.utils.ToastUtils;

import java.util.ArrayList;

public class AddNewMarketSuccessActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_MARKET_MODEL = "extra_marketmodel";
    public static final String EXTRA_AREA = "extra_area";
    public static final String ACTION_SELECT_NEW_MARKET = "action_select_new_market";
    public static final String ACTION_SELECT_MARKET_LIST = "action_select_market_list";

    private Button selectNewMarketButton;
    private Button selectMarketListButton;
    private Button backButton;
    private ArrayList<AllAddressModel> areaList;
    /**
     * Starts empty, but getStringExtra can replace it with null when the extra is missing;
     * TextUtils.isEmpty in onClick treats both cases alike.
     */
    private String marketJson = "";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_add_new_market_success);
    }

    @Override
    protected void initViews() {
        super.initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setToolbar(toolbar);
            // The navigation icon is removed, so the three buttons are the on-screen ways out.
            toolbar.setNavigationIcon(null);
        }
        selectNewMarketButton = (Button) findViewById(R.id.btn_select_new_market);
        selectMarketListButton = (Button) findViewById(R.id.btn_select_market_list);
        backButton = (Button) findViewById(R.id.btn_market_back);
        selectNewMarketButton.setOnClickListener(this);
        selectMarketListButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData3() {
        super.initData3();
        Intent intent = getIntent();
        if(intent != null){
            marketJson = intent.getStringExtra(EXTRA_MARKET_MODEL);
            // Both values are only stored here and passed on unchanged in the select-new-market
            // broadcast.
            areaList = (ArrayList<AllAddressModel>) intent.getSerializableExtra(EXTRA_AREA);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_new_market:
                // Without market JSON nothing is broadcast and the screen stays open after the
                // toast.
                if (TextUtils.isEmpty(marketJson)) {
                    ToastUtils.show(AddNewMarketSuccessActivity.this,
                            "新增市场数据异常！请重新选择");
                    return;
                }
                Intent selectIntent = new Intent();
                selectIntent.setAction(ACTION_SELECT_NEW_MARKET);
                selectIntent.putExtra(EXTRA_MARKET_MODEL, marketJson);
                selectIntent.putExtra(EXTRA_AREA, areaList);
                sendBroadcast(selectIntent);
                finish();
                break;
            case R.id.btn_select_market_list:
                Intent intent = new Intent();
                intent.setAction(ACTION_SELECT_MARKET_LIST);
                sendBroadcast(intent);
                finish();
            case R.id.btn_market_back:
                finish();
                break;
        }
    }
}
