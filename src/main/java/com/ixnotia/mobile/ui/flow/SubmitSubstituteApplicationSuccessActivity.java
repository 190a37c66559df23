/*
 * Shows the supplier that was just applied for on someone's behalf, taken from a Serializable
 * ExamineUserInfo under EXTRA_APPLIER. Six detail values are written into text views by index from
 * viewIds, and the last two IDs are wired as contact and go-shop. Contact opens a chat by weino,
 * and go-shop opens StoreActivity with a WeiShop built from the company name and weino. Any click
 * without supplier data only shows a toast.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

/**
 * 提交代申请页面成功页面
 */
public class SubmitSubstituteApplicationSuccessActivity extends BaseAQActivity implements
        View.OnClickListener {
    public static final String EXTRA_APPLIER = "extra_applier";
    private ExamineUserInfo applier;                                 //代申请的供应商
    private int[] viewIds;                                           //序列化的控件的Id的数组

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_submit_substitute_application_success);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The first six IDs line up by index with the values array in initData3; indexes 6 and 7
        // are the clickable contact and shop views.
        viewIds = new int[]{
                R.id.tv_shop_name, R.id.tv_name, R.id.tv_phone, R.id.tv_area,
                R.id.tv_market_name, R.id.tv_shop_position, R.id.tv_contact, R.id.tv_go_shop
        };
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
        if (intent != null) {
            applier = (ExamineUserInfo) intent.getSerializableExtra(EXTRA_APPLIER);
        }
        if (applier != null) {
            //给控件设值
            String[] values = new String[]{applier.getCompanyName(),
                    applier.getName() + "", applier.getPhone(), applier.getArea(),
                    applier.getMarketName(), applier.getShopPosition()
            };
            // values and viewIds share order, so the loop fills viewIds[0] to [5] and leaves the
            // two clickable views untouched.
            for (int i = 0; i < values.length; i++) {
                aQuery.id(viewIds[i]).text(values[i]);
            }
        } else {
            Toast.makeText(this, "供应商数据异常...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // A missing extra leaves applier null; this guard covers both click targets with the same
        // toast as initData3.
        if (applier == null) {
            Toast.makeText(this, "供应商数据异常...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares against viewIds entries, which hold the same R.id values set up in initViews.
        if (v.getId() == viewIds[6]) {
            ImManager.getInstance().openChat(this, applier.getWeino() + "");
        } else if (v.getId() == viewIds[7]) {
            openStore(applier.getCompanyName(), applier.getWeino());
        }
    }

    /**
     * 打开店铺
     */
    private void openStore(String companyName, int weiId) {
        // The company name fills the company, user and shop name fields, the weino becomes the
        // user ID, and the shop goes to StoreActivity as JSON under "weishop".
        Intent intent = new Intent(this, StoreActivity.class);
        WeiShop weiShop = new WeiShop();
        weiShop.setCompanyName(companyName);
        weiShop.setUserId(weiId);
        weiShop.setUserName(companyName);
        weiShop.setShopName(companyName);
        intent.putExtra("weishop", JSON.toJSONString(weiShop));
        startActivity(intent);
    }
}
