/*
 * Shows a supplier that has entered and been verified, with links to chat with it or open its
 * shop. initData parses MySubstituteApplicationModel JSON from EXTRA_SUPPLIER and copies six
 * fields into the first six views of viewIds. onClick uses the same model for the two links and
 * shows a toast instead when parsing gave nothing.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.MySubstituteApplicationModel;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ToastUtils;

/**
 * 进驻成功，已认证状态
 */
public class EnterSuccessActivity extends BaseAQActivity implements View.OnClickListener {
    public static final String EXTRA_SUPPLIER = "extra_supplier";
    /**
     * Positions are fixed: 0 to 5 receive the six model fields in order, 6 opens the chat and 7
     * opens the shop.
     */
    private int viewIds[];
    private MySubstituteApplicationModel applicationModel;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_enter_success);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewIds = new int[]{R.id.tv_shop_name, R.id.tv_name, R.id.tv_phone, R.id.tv_area,
                R.id.tv_market_name, R.id.tv_shop_position, R.id.tv_contact, R.id.tv_go_shop};
        aQuery.id(viewIds[6]).clicked(this);
        aQuery.id(viewIds[7]).clicked(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            String supplierStr = intent.getStringExtra(EXTRA_SUPPLIER);
            if (!TextUtils.isEmpty(supplierStr)) {
                applicationModel = JSON.parseObject(supplierStr, MySubstituteApplicationModel.class);
            }
        }
        if (applicationModel != null) {
            // Same order as viewIds[0..5]; each getter must yield a String or null for the cast
            // below.
            Object[] texts = new Object[]{applicationModel.getCompanyName(), applicationModel.getLinkMan(),
                    applicationModel.getPhone(), applicationModel.getArea(),
                    applicationModel.getMarketName(), applicationModel.getShopPosition()
            };
            for (int i = 0; i < texts.length; i++) {
                aQuery.id(viewIds[i]).text((String) texts[i]);
            }
        } else {
            ToastUtils.show(this, "供应商数据异常...");
        }
    }

    @Override
    public void onClick(View v) {
        // Both links depend on the parsed model, so this guard runs before any id is checked.
        if (applicationModel == null) {
            ToastUtils.show(this, "供应商数据异常...");
            return;
        }
        if (v.getId() == viewIds[6]) {
            //联系我 弹出聊天窗口
            ImManager.getInstance().openChat(this, applicationModel.getWeino() + "");
        } else if (v.getId() == viewIds[7]) {
            //去店铺
            openShop(applicationModel.getCompanyName(), applicationModel.getWeino());
        }
    }

    /**
     * Packs name and wei number into a WeiShop serialized with fastjson under "weishop", the form
     * StoreActivity is started with; the single name fills company, user and shop name.
     */
    private void openShop(String name, int weino) {
        Intent shopIntent = new Intent(this, StoreActivity.class);
        WeiShop weiShop = new WeiShop();
        weiShop.setCompanyName(name);
        weiShop.setUserId(weino);
        weiShop.setUserName(name);
        weiShop.setShopName(name);
        shopIntent.putExtra("weishop", JSON.toJSONString(weiShop));
        startActivity(shopIntent);
    }
}
