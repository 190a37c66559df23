/*
 * Shows the details of a refused supplier taken from a JSON string extra, with buttons to chat,
 * close, or visit the supplier's shop. initViews builds viewIds, whose first six ids are text
 * fields and last three are clickable. initData3 parses the extra into supplierModel and writes
 * the fields by position, so viewIds must already exist. onClick uses supplierModel for the chat
 * id and for the WeiShop passed to StoreActivity.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ExamineSupplierModel;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

/**
 * 供应商审核拒绝
 */

public class ExamineSupplierRefuseReasonActivity extends BaseAQActivity implements View.OnClickListener{

    public static final String EXTRA_SUPPLIER = "supplier";

    /**
     * Indexes 0 to 5 receive model text in initData3, and indexes 6 to 8 are the contact, close
     * and shop buttons checked in onClick.
     */
    private int[] viewIds;

    private ExamineSupplierModel supplierModel;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_examine_supplier_refuse_reason);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewIds = new int[]{
                R.id.tv_shop_name,
                R.id.tv_name,
                R.id.tv_phone,
                R.id.tv_area,
                R.id.tv_market_name,
                R.id.tv_shop_position,
                R.id.tv_contact,
                R.id.btn_go_examine,
                R.id.tv_go_shop,

        };

        aQuery.id(viewIds[6]).clicked(this);
        aQuery.id(viewIds[7]).clicked(this);
        aQuery.id(viewIds[8]).clicked(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData3(){
        super.initData3();

        Intent intent = getIntent();
        if(intent != null){
            String supplierStr = intent.getStringExtra(EXTRA_SUPPLIER);
            if(!TextUtils.isEmpty(supplierStr)){
                supplierModel = JSON.parseObject(supplierStr, ExamineSupplierModel.class);
            }
        }
        if(supplierModel != null){
            // Values pair with viewIds by index, so getPhone() at index 2 goes to tv_phone. Only
            // probs.length, six, views are written, which leaves the buttons' text untouched.
            String[] probs = {
                    supplierModel.getCompanyName(),
                    supplierModel.getLinkMan(),
                    supplierModel.getPhone(),
                    supplierModel.getArea(),
                    supplierModel.getMarketName(),
                    supplierModel.getShopPosition(),
            };
            for (int i = 0; i < probs.length ; i++) {
                aQuery.id(viewIds[i]).text(probs[i]);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Ids are compared with viewIds entries. Contact opens a chat keyed by weino turned into a
        // string, and the close button just finishes this screen.
        if(view.getId() == viewIds[6]){
            //在线联系
            ImManager.getInstance().openChat(ExamineSupplierRefuseReasonActivity.this, supplierModel.getWeino() + "");
        }else if(view.getId() == viewIds[7]){
            //去审核
            finish();
        }else if(view.getId() == viewIds[8]){
            //去逛店
            openStore(supplierModel.getCompanyName(), supplierModel.getWeino());
        }
    }

    /**
     * Builds a WeiShop that uses the shop name for the company, user and shop name fields and
     * userId for the user id. It then starts StoreActivity with the object as JSON under
     * "weishop".
     */
    private void openStore(String shopName, int userId){
        Intent intent = new Intent(this, StoreActivity.class);
        WeiShop weiShop = new WeiShop();
        weiShop.setCompanyName(shopName);
        weiShop.setUserId(userId);
        weiShop.setUserName(shopName);
        weiShop.setShopName(shopName);
        intent.putExtra("weishop", JSON.toJSONString(weiShop));
        startActivity(intent);
    }
}
