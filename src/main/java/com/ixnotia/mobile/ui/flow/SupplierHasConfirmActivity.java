/*
 * Shows a confirmed supplier passed in as a JSON extra, and offers chat and store links for it.
 * initData3 parses the extra into applyModel and fills six text views by matching index. onClick
 * opens a chat keyed by the supplier's weino or opens StoreActivity with a WeiShop built from its
 * name and weino. Both handlers show a toast instead when applyModel is null.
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
 * 真实的供应商
 */
public class SupplierHasConfirmActivity extends BaseAQActivity implements View.OnClickListener{

    /**
     * Intent key for the supplier, a MySubstituteApplicationModel serialized as a JSON string.
     */
    public static final String EXTRA_SUPPLIER = "extra_supplier";
    /**
     * Order matters: indices 0 to 5 match the datas array in initData3, and 6 and 7 are the
     * contact and go-shop views.
     */
    private int[] viewIds;
    private MySubstituteApplicationModel applyModel;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_supplier_has_confirm);
    }

    @Override
    protected void initViews() {
        super.initViews();

        viewIds = new int[]{R.id.tv_shop_name,R.id.tv_name,R.id.tv_phone,R.id.tv_area,R.id.tv_market_name,R.id.tv_shop_position,R.id.tv_contact,R.id.tv_go_shop};
        // Only the contact and go-shop views are clickable.
        aQuery.id(viewIds[6]).clicked(this);
        aQuery.id(viewIds[7]).clicked(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        Intent intent = getIntent();
        if (intent !=  null){
            String data = intent.getStringExtra(EXTRA_SUPPLIER);
            if (!TextUtils.isEmpty(data)){
                // A missing or empty extra leaves applyModel null, which the code below and
                // onClick both handle.
                applyModel = JSON.parseObject(data,MySubstituteApplicationModel.class);
            }
        }
        if (applyModel != null){
            String [] datas = {applyModel.getCompanyName(),applyModel.getLinkMan(),applyModel.getPhone(),applyModel.getArea(),applyModel.getMarketName(),applyModel.getShopPosition()};
            // datas[i] goes to viewIds[i] for i from 0 to 5; for example, getMarketName at index 4
            // fills tv_market_name.
            for (int i=0;i<datas.length;i++){
                aQuery.id(viewIds[i]).text(datas[i]);
            }
        }else{
            ToastUtils.show(this, "供应商数据异常...");
        }
    }

    @Override
    public void onClick(View v) {
        // Without supplier data, neither chat nor store can open.
        if (applyModel == null) {
            ToastUtils.show(this, "供应商数据异常...");
            return;
        }
        if (v.getId() == viewIds[6]){
            // The int weino is turned into a string because openChat takes the id in that form.
            ImManager.getInstance().openChat(this, applyModel.getWeino() + "");
        }else if (v.getId() == viewIds[7]){
            openStore(applyModel.getCompanyName(),applyModel.getWeino());
        }
    }

    /**
     * The supplier name fills company, user and shop name alike, and weiNo becomes the shop's
     * userId; the shop goes as a JSON string under "weishop".
     */
    private void openStore(String name,int weiNo) {
        Intent intent = new Intent(this, StoreActivity.class);
        WeiShop shop = new WeiShop();
        shop.setCompanyName(name);
        shop.setUserId(weiNo);
        shop.setUserName(name);
        shop.setShopName(name);
        intent.putExtra("weishop", JSON.toJSONString(shop));
        startActivity(intent);
    }
}
