/*
 * Shows a brand supplier's store page and offers one-tap shelving of the brand. initViews parses
 * the supplier JSON from the intent, loads its logo, fills address, company and brand name, and
 * embeds a BrandItemFragment given the same JSON and type number. A supplier whose IsOts is 1 gets
 * the shelved button state straight away. Clicking the button sends a login redirect when no shop
 * is current, otherwise posts the brand id with IType 1001 to Add_BcShelves. BrandShelfCallback
 * then switches the button to the shelved state and broadcasts BRAND_UP_SUCCESS_ACTION with the
 * brand id.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.text.TextUtils;
import android.widget.Toast;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.LoginRedirect;
import com.ixnotia.mobile.fragment.BrandItemFragment;
import com.ixnotia.mobile.model.BrandSupplier;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class BrandShopActvitiy extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_MAX_TYPE_NO = "weishop_maxtype_no";

    public static final String EXTRA_BRAND_SUPPLIER = "brand_supplier";

    public static final String BRAND_UP_SUCCESS_ACTION = "com.ixnotia.mobile.action.BRAND_UP_SUCCESS";

    private AQuery query;

    private TextView addressText;

    private TextView addText;

    private TextView companyNameText;

    private TextView brandNameText;

    Button upButton;

    private ImageView logoImage;

    private LinearLayout logoLayout;

    BrandSupplier supplier;

    private String maxTypeNo;

    private int logoSize;

    private BitmapDrawable placeholderDrawable;
    private LoadingDialog loadingDialog;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_brand_shop);
    }

    @Override
    protected void initViews() {


        query = new AQuery(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.brand_up_now));

        // 120 dp converted to pixels for the screen density; used as the target width when loading
        // the logo.
        logoSize = DisplayUtils.dp2px(this, 120.0f);
        // Its bitmap is shown as the preset image while the logo downloads.
        placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        addressText = (TextView) findViewById(R.id.tv_address);
        addText = (TextView) findViewById(R.id.tv_add);

        companyNameText = (TextView) findViewById(R.id.tv_company_name);
        brandNameText = (TextView) findViewById(R.id.tv_name);
        logoLayout = (LinearLayout) findViewById(R.id.ll_supplier_logo);
        logoImage = (ImageView) findViewById(R.id.iv_supplier_logo);
        upButton = (Button) findViewById(R.id.btn_one_key_up);
        upButton.setOnClickListener(this);
        Intent intent = getIntent();



        logoLayout.setVisibility(View.VISIBLE);
        addText.setVisibility(View.VISIBLE);

        maxTypeNo = intent.getStringExtra(EXTRA_MAX_TYPE_NO);
        String jsonString = intent.getStringExtra(EXTRA_BRAND_SUPPLIER);


        supplier = JSON.parseObject(jsonString, BrandSupplier.class);

        // Loads with memory and file caching, target width logoSize, ic_product as fallback, a
        // fade-in only for network loads and a 0.5 aspect ratio, so the height is half the width.
        query.id(logoImage).image(supplier.getLogo(), true, true, logoSize, R.drawable.ic_product,
                placeholderDrawable.getBitmap(), AQuery.FADE_IN_NETWORK, 0.5f);


        // IsOts 1 applies the same look that BrandShelfCallback sets after a successful shelving,
        // and makes the button unclickable.
        if(supplier.getIsOts() == 1){
            upButton.setBackgroundResource(R.drawable.bg_published_production);
            upButton.setTextColor(Color.BLACK);
            upButton.setClickable(false);
            upButton.setText(getBaseContext().getResources().getString(R.string.search_putaway_down));
        }
        if(supplier != null){
            // The city is shown only together with a province, joined without a separator, e.g.
            // province "A" and city "B" give "AB"; with no province the address text is left
            // unchanged.
            if(supplier.getProvince() != null){
                if(supplier.getCity() != null){
                    addressText.setText(supplier.getProvince() + supplier.getCity());
                }else{
                    addressText.setText(supplier.getProvince());
                }
            }

            setTitle(supplier.getBrandName()+getResources().getString(R.string.brand_store));
            getToolbarHelper().setTitle(supplier.getBrandName()+getResources().getString(R.string.brand_store));
            companyNameText.setText(supplier.getCompanyName());
            brandNameText.setText(supplier.getBrandName());
            Bundle bundle = new Bundle();
            // The fragment receives the raw supplier JSON and the type number rather than the
            // parsed object.
            bundle.putString("item", jsonString);
            bundle.putString("type", maxTypeNo);
            FragmentUtil.showFragmentByClass(this, getFragmentHelper(), R.id.ll_fragment_container, BrandItemFragment.class, bundle, "fragment");
        }

    }

    @Override
    public void onClick(View view) {
        // Without a current shop the user is sent to login and no request is made.
        if(AppContext.getInstance().getCurrentShop() == null){
            LoginRedirect.redirect(this);

        }else {
            Map<String,Object> params = new HashMap<String, Object>();
            params.put("tiket",AppContext.getInstance().getTicket());
            params.put("maxTypeNo",maxTypeNo);
            params.put("BrandOrClassId",supplier.getBrandId());
            // IType 1001 marks a brand; ClassShopActvitiy posts 1002 with a class id to the same
            // endpoint.
            params.put("IType",1001);
            // progress(loadingDialog) keeps the dialog up while the request runs.
            query.progress(loadingDialog).ajax("https://api.mall.example/api/v2/Cloud2.0/Add_BcShelves.ashx",params,String.class,new BrandShelfCallback(this));
        }

    }



    /**
     * 一键上架结果（旧接口 {IsSuc, Value}）：成功后按钮变为“已上架”，并通知列表刷新
     */
    static class BrandShelfCallback extends AjaxCallback<String> {
        private final BrandShopActvitiy activity;

        BrandShelfCallback(BrandShopActvitiy activity) {
            this.activity = activity;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // The reply is parsed with BindPhoneActivity.parseResult; Result.toast receives the
            // failure and success texts, and the button is changed only when it returns true.
            if (!Result.toast(activity, BindPhoneActivity.parseResult(object), "上架失败", "上架成功")) {
                return;
            }
            activity.upButton.setBackgroundResource(R.drawable.bg_published_production);
            activity.upButton.setTextColor(Color.BLACK);
            activity.upButton.setClickable(false);
            activity.upButton.setText(activity.getResources().getString(R.string.search_putaway_down));
            Intent intent = new Intent(BRAND_UP_SUCCESS_ACTION);
            // The brand id goes out as a string under "id".
            intent.putExtra("id", String.valueOf(activity.supplier.getBrandId()));
            activity.sendBroadcast(intent);
        }
    }
}
