/*
 * Shows a paid supplier's record, passed as a Serializable "data" extra. It sets a header with the
 * weino, a paid-date line with the intime, and six detail fields. Three clickable views open a
 * chat by weino through ImManager, close the screen, or open the supplier's shop in StoreActivity.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ExamineSupplierModel;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

public class HasAccessActivity extends BaseAQActivity implements View.OnClickListener{
    private TextView paidDateView,paidView;
    private ExamineSupplierModel examineModel;
    /**
     * The first six ids match, by index, the strings array in initData3. Ids 6 to 8 are the
     * clickable views that onClick tells apart by index, so the order must stay in step with both
     * methods.
     */
    private int[] fieldIds;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_has_access);
    }

    @Override
    protected void initViews() {
        super.initViews();
        paidView= (TextView) findViewById(R.id.tv_has_paid);
        paidDateView= (TextView) findViewById(R.id.tv_paid_date);
        fieldIds=new int[]{R.id.tv_shop_name, R.id.tv_name, R.id.tv_phone,
                R.id.tv_area, R.id.tv_market_name, R.id.tv_shop_position,
                R.id.tv_contact, R.id.btn_go_examine, R.id.tv_go_shop};
        aQuery.id(fieldIds[6]).clicked(this);
        aQuery.id(fieldIds[7]).clicked(this);
        aQuery.id(fieldIds[8]).clicked(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        if(getIntent().hasExtra("data")){
            examineModel= (ExamineSupplierModel) getIntent().getSerializableExtra("data");
        }
        if(examineModel!=null){
            // The txt_has_paid format string is filled with the weino.
            String topContent=String.format(getResources().getString(R.string.txt_has_paid),examineModel.getWeino());
            paidView.setText(topContent);
            paidDateView.setText(getResources().getString(R.string.txt_paid_date)+examineModel.getIntime());
            String[] strings = {
                    examineModel.getCompanyName(),
                    examineModel.getLinkMan(),
                    examineModel.getPhone(),
                    examineModel.getArea(),
                    examineModel.getMarketName(),
                    examineModel.getShopPosition(),
            };
            // The loop is bounded by the six strings, so the last three ids keep their layout
            // text.
            for(int i=0;i<strings.length;i++){
                aQuery.id(fieldIds[i]).text(strings[i]);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==fieldIds[6]){//聊一聊
            ImManager.getInstance().openChat(this,examineModel.getWeino()+"");
        }else if(view.getId()==fieldIds[7]){//审核中心
            finish();
        }else if(view.getId()==fieldIds[8]){//查看店铺
            openShop(examineModel.getCompanyName(),examineModel.getWeino());
        }
    }

    /**
     * Builds a WeiShop that uses the one name as company, user and shop name, with the weino as
     * user id, and passes it as JSON under "weishop".
     */
    private void openShop(String name, int userId) {
        Intent intent = new Intent(this, StoreActivity.class);
        WeiShop weiShop = new WeiShop();
        weiShop.setCompanyName(name);
        weiShop.setUserId(userId);
        weiShop.setUserName(name);
        weiShop.setShopName(name);
        String shopString= JSON.toJSONString(weiShop);
        intent.putExtra("weishop", shopString);
        startActivity(intent);
    }
}
