/*
 * Shows a supplier's business license image and number, lets the user edit the number, and sends
 * it to the server. The supplier arrives as a JSON string in an intent extra and is parsed in
 * initData3. The toolbar's OK button calls submitLicense. That method checks the input and the
 * parsed supplier, then posts the update. On success it returns the new number to the caller and
 * closes the screen.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 营业执照界面
 */

public class BusinessLicenseActivity extends BaseAQActivity{
    private EditText licenseInput;
    private ImageView licenseImage;
    private BitmapDrawable placeholderDrawable;
    private LoadingDialog loadingDialog;

    /**
     * EXTRA_SUPPLIER carries a SupplierDetailModel as JSON; EXTRA_LICENSE returns the number that
     * was sent.
     */
    public static final String EXTRA_SUPPLIER = "supplier";
    public static final String EXTRA_LICENSE = "extra_license";
    private SupplierDetailModel supplier;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_business_license);
    }

    @Override
    protected void initViews() {
        super.initViews();
        licenseInput = (EditText) findViewById(R.id.edit_business_license);
        licenseImage = (ImageView) findViewById(R.id.iv_business_license);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The inherited toolbar field is set only when the layout contains R.id.toolbar, and is
        // used only when present.
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
            toolbar.inflateMenu(R.menu.business_license);
        }
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // This screen builds no request model; its data comes from the intent.
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        placeholderDrawable= (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        Intent intent = getIntent();
        if(intent!=null){
            String jsonStr = intent.getStringExtra(EXTRA_SUPPLIER);
            // A missing or empty extra leaves supplier null, which shows the toast below and
            // blocks submitLicense.
            if(!TextUtils.isEmpty(jsonStr))
                supplier = JSON.parseObject(jsonStr,SupplierDetailModel.class);
        }
        if(supplier!=null){
            if(!TextUtils.isEmpty(supplier.getBussnesspicLarge()))
                aQuery.id(licenseImage).image(supplier.getBussnesspicLarge(),true,true);
            if(!TextUtils.isEmpty(supplier.getBussnessno())){
                licenseInput.setText(supplier.getBussnessno());
            }
        }else {
            ToastUtils.show(this,"供应商数据异常...");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.business_license,menu);
        MenuItem menuItem=menu.findItem(R.id.action_ok);
        // The action_ok item must have an action view that contains btn_ok, otherwise this line
        // throws NullPointerException.
        Button okBtn= (Button) MenuItemCompat.getActionView(menuItem).findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLicense();
            }
        });
        return true;
    }

    private void submitLicense(){
        // The value is trimmed and final, so onSuccess returns exactly the number that was sent.
        final String license=licenseInput.getText().toString().trim();
        if(TextUtils.isEmpty(license)){
            ToastUtils.show(this,"请先填写营业执照号!");
        }else if(supplier==null){
            ToastUtils.show(this,"供应商数据异常...");
        }else {
            HashMap<String,Object> params=new HashMap<>();
            // The ticket comes from AppContext.getTicket(), not from the login user, and the
            // supplier's weiid is sent as id.
            params.put("tiket",AppContext.getInstance().getTicket());
            params.put("id",supplier.getWeiid());
            params.put("licence",license);
            // Each submit makes a new dialog and only sets its message here.
            loadingDialog=new LoadingDialog(this);
            loadingDialog.setMessage("正在提交数据到服务器...");
            request(new AQUtil.RequestModel(ApiUrls.UPDATE_BUSINESS_LICENSE,params),null, new AQUtil.ObjectCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The new number goes back to the caller. On error the screen stays open with
                    // the input unchanged.
                    Intent intent=new Intent();
                    intent.putExtra(EXTRA_LICENSE,license);
                    setResult(RESULT_OK,intent);
                    finish();
                }

                @Override
                public void onError(int error, String message) {

                }
            });
        }
    }
}
