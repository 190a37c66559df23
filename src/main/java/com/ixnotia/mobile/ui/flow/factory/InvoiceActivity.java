/*
 * Shows an invoice form that either collects a new personal or company invoice request or, when
 * started with an InvoiceModel as JSON in EXTRA_DATA, displays that invoice read-only. initViews
 * wires the views and picks the mode, storing it as a Boolean tag on the submit button. onClick
 * reads that tag to either validate and submit or simply finish. selectInvoiceType keeps the two
 * round icons, the enabled state of the company fields and invoiceType in step. After a successful
 * submit the activity broadcasts ACTION_REFRESH_STATE and closes.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.InvoiceModel;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 发票信息
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 发票刷新广播
     */
    public static final String ACTION_REFRESH_STATE="action_refresh_state";

    /**
     * Intent extra carrying an InvoiceModel serialized as JSON; when it parses to an object the
     * screen opens in read-only mode.
     */
    public static final String EXTRA_DATA="extra_data";

    private AQuery aQuery;
    private ImageView personIcon;
    private ImageView companyIcon;
    private EditText compayNameEt ;
    private EditText idEt;
    private EditText nameEt ;
    private EditText phoneEt;
    private EditText addressEt ;
    private Button btnSubmit  ;
    /**
     * Non-null only when an existing invoice was passed in, in which case the form shows it and
     * cannot be edited.
     */
    private InvoiceModel invoice;
    /**
     * 1个人 2公司
     */
    private int invoiceType = 1;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_invoice);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.aQuery = new AQuery(this);
        this.personIcon = (ImageView)findViewById(R.id.iv_person);
        this.companyIcon = (ImageView)findViewById(R.id.iv_company);
        this.btnSubmit = (Button)findViewById(R.id.btn_submit);
        this.companyIcon.setOnClickListener(this);
        this.personIcon.setOnClickListener(this);
        this.btnSubmit.setOnClickListener(this);
        // The tag records the mode: true means the button validates and submits, false means it
        // only closes the screen. onClick casts it to Boolean, so it must be set before any click
        // arrives.
        btnSubmit.setTag(true);
        compayNameEt = (EditText)findViewById(R.id.et_companyname);
        idEt = (EditText)findViewById(R.id.et_id);
        nameEt = (EditText)findViewById(R.id.et_name);
        phoneEt = (EditText)findViewById(R.id.et_phone);
        addressEt = (EditText)findViewById(R.id.et_address);
        // Personal is the default type, so the company-only fields start disabled until the
        // company icon is chosen.
        compayNameEt.setEnabled(false);
        idEt.setEnabled(false);

        // When this yields null the form stays editable; otherwise the block below fills every
        // field and locks the screen.
        invoice=JSON.parseObject(getIntent().getStringExtra(EXTRA_DATA),InvoiceModel.class);
        if(invoice!=null){
            // Type "1" is personal; any other value is shown as a company invoice with its company
            // name and billOrder filled in.
            if(invoice.getType().equals("1")){
                selectInvoiceType(personIcon);
            }else{
                selectInvoiceType(companyIcon);
                compayNameEt.setText(invoice.getCompanyName());
                idEt.setText(invoice.getBillOrder());
            }
            nameEt.setText(invoice.getLinkMan());
            phoneEt.setText(invoice.getPhone());
            addressEt.setText(invoice.getAddrDetail());

            btnSubmit.setText("返回");
            btnSubmit.setTag(false);
            // selectInvoiceType(companyIcon) just enabled the company fields, so they are disabled
            // again here along with the contact fields and both icons.
            compayNameEt.setEnabled(false);
            idEt.setEnabled(false);
            nameEt.setEnabled(false);
            phoneEt.setEnabled(false);
            addressEt.setEnabled(false);
            companyIcon.setEnabled(false);
            personIcon.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_person:
                selectInvoiceType(view);
                break;
            case R.id.iv_company:
                selectInvoiceType(view);
                break;
            case R.id.btn_submit:
                // Tag true is edit mode, where submission happens only after validation passes;
                // tag false is the read-only view, which just closes.
                if((Boolean)btnSubmit.getTag()){
                    if(validateInput()) {
                        submitInvoice();
                    }
                }else{
                    finish();
                }
                break;
        }
    }

    /**
     * Builds form parameters from the current field text and posts them to SUBMIT_INVOICE through
     * AQuery. Company name and billOrder are sent only when invoiceType is 2, so a personal
     * request sends just tiket, type, linkMan, phone and addrDetail.
     */
    private void submitInvoice(){
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("tiket", AppContext.getInstance().getTicket());
        if(invoiceType==1){
            paramsMap.put("type","1");
        }else{
            paramsMap.put("type","2");
            paramsMap.put("companyName",compayNameEt.getText().toString());
            paramsMap.put("billOrder",idEt.getText().toString());
        }

        paramsMap.put("linkMan", nameEt.getText().toString());
        paramsMap.put("phone", phoneEt.getText().toString());
        paramsMap.put("addrDetail", addressEt.getText().toString());
        aQuery.ajax(ApiUrls.SUBMIT_INVOICE, paramsMap, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {
                        // Only a non-null response with status 1 shows the toast, broadcasts the
                        // refresh action and finishes; for any other outcome this callback does
                        // nothing and the form stays open.
                        CallResponse callResponse = ResponseHandler
                                .parseResponse(url, object, status);
                        if (callResponse != null ) {
                            if(callResponse.getStatus()==1){
                                ToastUtils.show(InvoiceActivity.this,"提交成功");
                                sendBroadcast(new Intent(ACTION_REFRESH_STATE));
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Checks contact name, phone and address in that order and stops at the first empty one,
     * focusing that field and showing the error on it.
     */
    private boolean validateInput(){

        if(TextUtils.isEmpty(nameEt.getText().toString())){
            nameEt.requestFocus();
            nameEt.setError("请输入收件人姓名");
            return false;
        }
        if(TextUtils.isEmpty(phoneEt.getText().toString())){
            phoneEt.requestFocus();
            phoneEt.setError("请输入收件人手机");
            return false;
        }
        if(TextUtils.isEmpty(addressEt.getText().toString())){
            addressEt.requestFocus();
            addressEt.setError("请输入收件人地址");
            return false;
        }
        return true;
    }

    /**
     * Acts only on the two icon ids; any other view leaves the state unchanged. Switching to
     * personal disables the company fields but keeps their text, which submitInvoice then leaves
     * out.
     */
    private void selectInvoiceType(View view){
        if(view.getId() == R.id.iv_person){
            this.personIcon.setImageResource(R.drawable.ic_checked_round_img);
            this.companyIcon.setImageResource(R.drawable.ic_uncheck_round_img);
            compayNameEt.setEnabled(false);
            idEt.setEnabled(false);
            invoiceType = 1;
        }
        else if(view.getId() == R.id.iv_company){
            this.personIcon.setImageResource(R.drawable.ic_uncheck_round_img);
            this.companyIcon.setImageResource(R.drawable.ic_checked_round_img);
            compayNameEt.setEnabled(true);
            idEt.setEnabled(true);
            invoiceType = 2;
        }
    }
}
