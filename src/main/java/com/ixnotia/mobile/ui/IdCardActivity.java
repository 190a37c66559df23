/*
 * Shows a supplier's link man, ID card picture and ID number, read from a JSON intent extra, and
 * lets the user edit and submit the number. A button inside the toolbar menu calls submitIdCard.
 * That method checks the number is not empty, has 15 or 18 characters, and that supplier data
 * exists. It then posts the ticket, weiid and number to SUBMIT_ID_CARD. On success the number is
 * returned in extraIdcard with RESULT_OK and the screen closes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

public class IdCardActivity extends BaseAQActivity {
    private TextView nameView;
    private EditText idNumberInput;
    private ImageView idCardImage;
    private SupplierDetailModel supplierDetail;
    private LoadingDialog loadingDialog;
    /**
     * Key of the intent extra that holds the SupplierDetailModel as a JSON string.
     */
    public static final String extraSupplier="supplier";
    /**
     * Key of the result extra that carries the submitted ID number back to the caller.
     */
    public static final String extraIdcard="extra_idcard";
    private BitmapDrawable productDrawable;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_idcard);
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameView= (TextView) findViewById(R.id.tv_name);
        idNumberInput= (EditText) findViewById(R.id.edit_idcard);
        idCardImage= (ImageView) findViewById(R.id.iv_idcard);
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
            // The same menu is also inflated into the action bar menu in onCreateOptionsMenu,
            // which is where the submit listener is attached.
            toolbar.inflateMenu(R.menu.business_license);
        }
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
    protected void initData3() {
        super.initData3();
        productDrawable= (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        Intent intent=getIntent();
        if(intent!=null) {
            String models = intent.getStringExtra(extraSupplier);
            if (!TextUtils.isEmpty(models)) {
                supplierDetail = JSON.parseObject(models, SupplierDetailModel.class);
            }
        }
        if(supplierDetail!=null){
            nameView.setText(supplierDetail.getLinkman());
            if(!TextUtils.isEmpty(supplierDetail.getIdcardpicLarge())) {
                // The large picture URL is loaded into the image view through aQuery only when it
                // is non-empty.
                aQuery.id(idCardImage).image(supplierDetail.getIdcardpicLarge(), true, true);

            }
            // Any number already on record is filled in, so the user edits it rather than typing
            // it again.
            if(!TextUtils.isEmpty(supplierDetail.getIdno())){
                idNumberInput.setText(supplierDetail.getIdno());
            }
        }else{
            ToastUtils.show(this,"供应商数据异常...");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.business_license, menu);
        MenuItem item=menu.findItem(R.id.action_ok);
        // The menu item uses an action view, whose clicks do not reach onOptionsItemSelected, so
        // the listener goes on the inner button.
        android.widget.Button button= (android.widget.Button)MenuItemCompat.getActionView(item).findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitIdCard();
            }
        });
        return true;
    }

    private void submitIdCard(){
        // Trimming means surrounding spaces do not count toward the length check; e.g. 18
        // characters plus a trailing space still passes.
        final String idNumber=idNumberInput.getText().toString().trim();
        if(TextUtils.isEmpty(idNumber)){
            idNumberInput.requestFocus();
            Toast.makeText(this,R.string.card_num_size_in_null,Toast.LENGTH_SHORT).show();
        }else if(idNumber.length()!=15 && idNumber.length()!=18){
            idNumberInput.requestFocus();
            Toast.makeText(this,R.string.identity_length_error,Toast.LENGTH_SHORT).show();
        }else if(supplierDetail==null){
            ToastUtils.show(this,"供应商数据异常...");
        }else{
            final HashMap<String,Object> map=new HashMap<>();
            // The ticket goes under "tiket", the same key used by the other requests in these
            // screens.
            map.put("tiket",AppContext.getInstance().getTicket());
            map.put("id",supplierDetail.getWeiid());
            map.put("idcardno",idNumber);
            // Created before request() so that getProgressView returns it while the submission
            // runs.
            loadingDialog=new LoadingDialog(this);
            loadingDialog.setMessage("正在提交数据到服务器...");

            request(new AQUtil.RequestInfo(ApiUrls.SUBMIT_ID_CARD, map), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    Intent intent=new Intent();
                    intent.putExtra(extraIdcard,idNumber);
                    // The number is returned so the caller can show it without loading the
                    // supplier again.
                    setResult(RESULT_OK,intent);
                    finish();
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }

    }
}
