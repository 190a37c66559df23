/*
 * Shows a supplier application that was rejected after approval and lets the user edit it, chat,
 * or open the shop. The supplier comes in as MySubstituteApplicationModel JSON under
 * EXTRA_SUPPLIER. initData writes six of its fields into the first six views of viewIds and the
 * reason into tv_reason. Editing broadcasts "action_refresh_statu" and fetches SUPPLIER_DETAIL for
 * the supplier's wei number. It converts the detail into an ApplyWholesalerModel and hands it to
 * SubstituteWholesalerActivity under "last_data" before finishing. onClick refuses every action
 * while the model is null.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MySubstituteApplicationModel;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 通过后被驳回
 */
public class BackDataActivity extends BaseAQActivity implements View.OnClickListener {
    public static final String EXTRA_SUPPLIER = "extra_supplier";
    /**
     * Order matters: indices 0 to 5 are the text views filled from the model in the same order, 6
     * is the contact link and 7 the shop link, and onClick matches on ids 6 and 7.
     */
    private int viewIds[];
    private MySubstituteApplicationModel applicationModel;
    private LoadingDialog loadingDialog;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_back_data);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewIds = new int[]{R.id.tv_shop_name, R.id.tv_name, R.id.tv_phone, R.id.tv_area,
                R.id.tv_market_name, R.id.tv_shop_position, R.id.tv_contact, R.id.tv_go_shop};
        aQuery.id(R.id.btn_modify_data).clicked(this);
        aQuery.id(viewIds[6]).clicked(this);
        aQuery.id(viewIds[7]).clicked(this);
        loadingDialog = new LoadingDialog(this);
        // Under the standard Dialog rule, a touch outside the dialog does not dismiss it.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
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
            // Values follow the order of viewIds[0..5]; each getter must return a String or null,
            // or the cast below throws ClassCastException.
            Object[] texts = new Object[]{applicationModel.getCompanyName(), applicationModel.getLinkMan(),
                    applicationModel.getPhone(), applicationModel.getArea(),
                    applicationModel.getMarketName(), applicationModel.getShopPosition()
            };
            for (int i = 0; i < texts.length; i++) {
                aQuery.id(viewIds[i]).text((String) texts[i]);
            }
            aQuery.id(R.id.tv_reason).text("原因：" + applicationModel.getBackReason());
        } else {
            ToastUtils.show(this, "供应商数据异常...");
        }
    }

    @Override
    public void onClick(View v) {
        // One guard covers all three buttons, so none of them runs without parsed data.
        if (applicationModel == null) {
            ToastUtils.show(this, "供应商数据异常...");
            return;
        }
        if (v.getId() == R.id.btn_modify_data) {
            //修改数据

            Intent intent = new Intent("action_refresh_statu");
            sendBroadcast(intent);
            final HashMap<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getTicket());
            // The detail is looked up by the supplier's wei number, sent under "id".
            params.put("id", applicationModel.getWeino());
            request(new AQUtil.RequestInfo(ApiUrls.SUPPLIER_DETAIL, params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse result) {
                    // result.getResult() is parsed as SupplierDetailModel JSON;
                    // transferSupplierModelToApplyModel then copies it into a fresh
                    // ApplyWholesalerModel, which the edit screen receives as its previous data.
                    SupplierDetailModel detailModel = JSON.parseObject(result.getResult(), SupplierDetailModel.class);
                    ApplyWholesalerModel applyModel = new ApplyWholesalerModel();
                    applyModel.transferSupplierModelToApplyModel(detailModel);
                    Intent intent = new Intent(BackDataActivity.this, SubstituteWholesalerActivity.class);
                    intent.putExtra("last_data", applyModel);
                    startActivity(intent);
                    // Finishing here drops this screen from the back stack, so going back from the
                    // edit form skips it.
                    finish();
                }

                @Override
                public void onError(int statusCode, String errorMsg) {

                }
            });


        } else if (v.getId() == viewIds[6]) {
            //联系我 弹出聊天窗口
            ImManager.getInstance().openChat(this, applicationModel.getWeino() + "");
        } else if (v.getId() == viewIds[7]) {
            //去店铺
            openShop(applicationModel.getCompanyName(), applicationModel.getWeino());
        }
    }

    /**
     * Builds the WeiShop that StoreActivity receives as JSON in the "weishop" extra; the one name
     * fills company, user and shop name, and weino becomes the user id.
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
