/*
 * Creates a new child merchant account. initViews wires the location row to PickUpAddressActivity
 * and the save button to validateInput followed by submitAccount; onActivityResult feeds the
 * picked list into applyAddressList, which fills receiveAddress and the location label.
 * submitAccount posts the form as JSON to childAccountAdd and, on success, returns the plain
 * password, the phone and the account id from the server to the caller in the result intent before
 * finishing.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountEditModel;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyChildMerchantNewActivity extends BaseAQActivity {

    private LinearLayout locationLayout;
    private TextView locationText;
    private Button saveButton;

    private EditText passwordInput;
    private EditText merchantNameInput;
    private EditText linkNameInput;
    private EditText phoneInput;
    private EditText addressInput;

    /**
     * Location chosen through the picker; a code above zero counts as chosen for both validation
     * and submit.
     */
    private ReceiveAddressModel receiveAddress = new ReceiveAddressModel();
    /**
     * Plain password and phone captured at submit time so the success callback can put them in the
     * result.
     */
    private String password;
    private String phone;
    /**
     * Ties the picker result back to onActivityResult.
     */
    private static final int PICK_ADDRESS_REQUEST = 2;

    @Override
    protected void setupLayout() {
        // Same layout as the edit screen; its edit-only rows are left at their layout defaults
        // here.
        setContentView(R.layout.activity_ch_add_my_merchant);
    }

    @Override
    protected void initViews() {
        super.initViews();
        locationText = (TextView) findViewById(R.id.tv_location);
        passwordInput = (EditText) findViewById(R.id.txt_password);
        merchantNameInput = (EditText) findViewById(R.id.txt_merchant_name);
        linkNameInput = (EditText) findViewById(R.id.txt_link_name);
        phoneInput = (EditText) findViewById(R.id.txt_link_phone);
        addressInput = (EditText) findViewById(R.id.txt_detail_address);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        // The picker is always available here, with no status check.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PickUpAddressActivity.class);
                startActivityForResult(intent, PICK_ADDRESS_REQUEST);
            }
        });
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitAccount();
                }
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No request parameters are supplied; the only network call is made by submitAccount.
        return null;
    }

    /**
     * Builds a ChildAccountEditModel from the form without an account id, since the id is read
     * from the server's reply.
     */
    private void submitAccount() {
        phone = phoneInput.getText().toString();
        password = passwordInput.getText().toString();
        ChildAccountEditModel model = new ChildAccountEditModel();
        model.setLinkName(linkNameInput.getText().toString());
        model.setCompanyName(merchantNameInput.getText().toString());
        model.setPhone(phone);
        model.setAddress(addressInput.getText().toString());
        // Most specific level wins; validateInput has already required district > 0, so the
        // district code is normally the one sent.
        if (receiveAddress.district > 0) {
            model.setLocation(String.valueOf(receiveAddress.district));
        } else if (receiveAddress.city > 0) {
            model.setLocation(String.valueOf(receiveAddress.city));
        } else if (receiveAddress.province > 0) {
            model.setLocation(String.valueOf(receiveAddress.province));
        }
        // DES-encrypts the password with loginSecret; if that throws, the model's password is left
        // unset and the request still goes out.
        try {
            model.setPassword(EncryptUtil.encryptDes(password, ApiKeys.loginSecret));
        } catch (Exception ex) {

        }
        String json = JSON.toJSONString(model);
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("supplier", json);
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.childAccountAdd, params);
        request(requestModel, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The reply is parsed as ChildAccountEditModel only to read the new account id.
                ChildAccountEditModel model = response.getResult(ChildAccountEditModel.class);
                Intent intent = new Intent();
                // The unencrypted password is put in the result, under the keys password, phone
                // and accountId.
                intent.putExtra("password",password);
                intent.putExtra("phone",phone);
                intent.putExtra("accountId",model.getAccountId());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data leave the location unchanged.
        if (requestCode == PICK_ADDRESS_REQUEST && resultCode == RESULT_OK && data != null) {
            onAddressPicked(data, PICK_ADDRESS_REQUEST);
        }
    }


    /**
     * Unlike the edit screen, password and phone are required, but only checked for being
     * non-empty. The order is password, name, phone, then district, stopping at the first failure.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.requestFocus();
            passwordInput.setError("请设置登录密码");
            return false;
        }
        if (TextUtils.isEmpty(merchantNameInput.getText().toString())) {
            merchantNameInput.requestFocus();
            merchantNameInput.setError("请填写供应商名称");
            return false;
        }
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            phoneInput.requestFocus();
            phoneInput.setError(getResources().getString(R.string.check_phone));
            return false;
        }
        // A toast is used because the location row has no error slot.
        if (receiveAddress.district <= 0) {
            Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void onAddressPicked(Intent data, int requestCode) {
        applyAddressList((ArrayList<AllAddressModel>) data.getSerializableExtra("data"), requestCode);
    }

    /**
     * Reads levels in order province, city, district, street; missing lower levels are reset to 0
     * and null, so a list of two entries leaves district 0 and validation fails. The label follows
     * the same pattern, e.g. A, B, C gives "A,B,C ".
     */
    private void applyAddressList(ArrayList<AllAddressModel> addressModels, int requestCode) {
        AllAddressModel p ;
        if (addressModels.size() >= 1){
            p = addressModels.get(0);
            receiveAddress.province = p.code;
            receiveAddress.provinceName = p.name;
        }

        if (addressModels.size() >= 2){
            p = addressModels.get(1);
            receiveAddress.city = p.code;
            receiveAddress.cityName = p.name;
        }else {
            receiveAddress.city = 0;
            receiveAddress.cityName = null;
        }

        if (addressModels.size() >= 3){
            p = addressModels.get(2);
            receiveAddress.district = p.code;
            receiveAddress.districtName= p.name;
        }else {
            receiveAddress.district = 0;
            receiveAddress.districtName = null;
        }
        if (addressModels.size() >=4){
            p = addressModels.get(3);
            receiveAddress.street = p.code;
            receiveAddress.streetName = p.name;
        }else {
            receiveAddress.street = 0;
            receiveAddress.streetName = null;
        }
        StringBuilder sb = new StringBuilder();
        if (receiveAddress.provinceName != null){
            sb.append(receiveAddress.provinceName + ",");
        }
        if (receiveAddress.cityName != null){
            if (receiveAddress.districtName != null)
                sb.append(receiveAddress.cityName + ",");
            else
                sb.append(receiveAddress.cityName);
        }
        if (receiveAddress.districtName != null){
            sb.append(receiveAddress.districtName + " ");
        }
        if (receiveAddress.streetName != null){
            sb.append(receiveAddress.streetName + " ");
        }
        locationText.setText(sb.toString());
    }

}
