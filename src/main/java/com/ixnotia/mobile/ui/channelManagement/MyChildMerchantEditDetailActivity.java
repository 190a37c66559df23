/*
 * Shows and edits one existing child merchant account. initViews binds the add-merchant layout,
 * reveals the sections used only when editing, wires the save and SMS buttons, then calls
 * loadAccountDetail; its success callback fills the form through showAccountDetail. The
 * receiveAddress field holds the shared location state: showAccountDetail seeds it from the
 * server's nested area tree, applyAddressList overwrites it when the address picker returns,
 * validateInput requires a district in it, and saveAccount sends its most specific code. A
 * successful save sets RESULT_OK and finishes, so the caller learns the account changed.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountDetailModel;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountEditModel;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.ImManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MyChildMerchantEditDetailActivity extends BaseAQActivity {

    private EditText linkNameInput;
    private EditText merchantNameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private EditText passwordInput;
    private TextView publishedCountText;
    private TextView auditCountText;
    private ImageView verifyImage;
    private Button sendMessageButton;
    private Button saveButton;
    /**
     * Recipient for the SMS button; set from the loaded detail and replaced on save only when the
     * phone input is non-empty.
     */
    private String phone;
    /**
     * Taken from the "account" intent extra and sent with both the detail request and the edit
     * request.
     */
    private String accountId;
    private LinearLayout locationLayout;
    private LinearLayout productReportLayout;
    private LinearLayout verifyUserInfoLayout;
    private LinearLayout merchantAccountLayout;
    private TextView locationText;
    private TextView verifyNameText;
    private TextView merchantAccountText;

    /**
     * Location shown on screen; a code above zero counts as chosen, which validateInput and
     * saveAccount both rely on.
     */
    private ReceiveAddressModel receiveAddress = new ReceiveAddressModel();

    /**
     * Ties the PickUpAddressActivity result back to onActivityResult.
     */
    private static final int PICK_ADDRESS_REQUEST = 2;

    @Override
    protected void setupLayout() {
        // The same layout serves the create screen; initViews makes the edit-only rows visible.
        setContentView(R.layout.activity_ch_add_my_merchant);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Read before loadAccountDetail runs at the end of this method, which needs it as the
        // accountId parameter.
        accountId = getIntent().getStringExtra("account");
        verifyUserInfoLayout = (LinearLayout) findViewById(R.id.ll_verify_user_info);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        productReportLayout = (LinearLayout) findViewById(R.id.ll_product_report);
        // Made visible here, but showAccountDetail hides it again for status 4.
        productReportLayout.setVisibility(View.VISIBLE);
        merchantNameInput = (EditText) findViewById(R.id.txt_merchant_name);
        passwordInput = (EditText) findViewById(R.id.txt_password);
        linkNameInput = (EditText) findViewById(R.id.txt_link_name);
        phoneInput = (EditText) findViewById(R.id.txt_link_phone);
        addressInput = (EditText) findViewById(R.id.txt_detail_address);
        locationText = (TextView) findViewById(R.id.tv_location);
        merchantAccountLayout = (LinearLayout) findViewById(R.id.ll_my_merchant_account);
        merchantAccountLayout.setVisibility(View.VISIBLE);
        merchantAccountText = (TextView) findViewById(R.id.txt_merchant_account);
        verifyNameText = (TextView) findViewById(R.id.txt_verify_name);
        verifyImage = (ImageView) findViewById(R.id.iv_verify_im);

        publishedCountText = (TextView) findViewById(R.id.txt_publish_product_count);
        auditCountText = (TextView) findViewById(R.id.txt_wait_audit_product_count);
        sendMessageButton = (Button) findViewById(R.id.btn_send_message);
        sendMessageButton.setVisibility(View.VISIBLE);
        saveButton = (Button) findViewById(R.id.btn_save);
        // Saving only happens after validateInput passes; a failure marks the first bad field and
        // sends nothing.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    saveAccount();
                }
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the device's messaging app with an empty body, addressed to the
                // phone held in the phone field.
                Intent smsIntent = new Intent();
                smsIntent.setAction(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:" + phone));
                smsIntent.putExtra("sms_body", "");
                startActivity(smsIntent);
            }
        });
        // Called last so every view that showAccountDetail touches is already bound.
        loadAccountDetail();
    }


    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No request parameters are supplied; the detail is fetched by loadAccountDetail.
        return null;
    }

    /**
     * Posts the session ticket under "tiket" and the account id to childAccountDetail, parsing the
     * reply into ChildAccountDetailModel; the error callback does nothing, so on failure the form
     * keeps its layout defaults.
     */
    private void loadAccountDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("accountId", accountId);
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.childAccountDetail, params);
        request(requestModel, ChildAccountDetailModel.class, new AQUtil.ObjectCallback<ChildAccountDetailModel>() {
            @Override
            public void onSuccess(ChildAccountDetailModel detail) {
                showAccountDetail(detail);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Copies the loaded detail into the form and registers the listeners that need the model, such
     * as the chat target and the status-dependent location picker.
     */
    private void showAccountDetail(final ChildAccountDetailModel model) {
        phone = model.getPhone();
        // The verifier section is shown only when a verify name is present; otherwise it keeps the
        // layout's visibility.
        if (!TextUtils.isEmpty(model.getVerifyName())) {
            verifyUserInfoLayout.setVisibility(View.VISIBLE);
            verifyNameText.setText(model.getVerifyName());
        }
        merchantAccountText.setText(model.getAccountId());
        merchantNameInput.setText(model.getSupplierName());
        linkNameInput.setText(model.getLinkName());
        phoneInput.setText(model.getPhone());
        addressInput.setText(model.getAddress());

        // The location arrives as a three-level tree: the top node is the province, its area the
        // city, and that area's area the district, each id a numeric string parsed to int. For
        // example ids "11", "1101", "110105" give province 11, city 1101 and district 110105.
        receiveAddress.province = Integer.parseInt(model.getLocation().getAreaId());
        receiveAddress.provinceName = model.getLocation().getAreaName();
        receiveAddress.city = Integer.parseInt(model.getLocation().getArea().getAreaId());
        receiveAddress.cityName = model.getLocation().getArea().getAreaName();
        receiveAddress.district = Integer.parseInt(model.getLocation().getArea().getArea().getAreaId());
        receiveAddress.districtName = model.getLocation().getArea().getArea().getAreaName();
        // Joined as "province,city,district" with no spaces, unlike the label applyAddressList
        // builds after a new pick.
        locationText.setText(receiveAddress.provinceName + "," + receiveAddress.cityName + "," + receiveAddress.districtName);

        publishedCountText.setText("已发布商品数量：" + model.getTotalProduct());
        auditCountText.setText("待审核商品：" + model.getWaitAuditProduct());

        // status 4: the account can no longer be edited
        if (model.getStatus() == 4) {
            productReportLayout.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
        // The chat partner is the verifier's id turned into a string.
        verifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImManager.getInstance().openChat(MyChildMerchantEditDetailActivity.this,
                        String.valueOf(model.getVerifyWeiId()));
            }
        });
        // The detailed address text is read-only on this screen whatever the status.
        addressInput.setEnabled(false);
        // Without this listener the location row never opens the picker, so a status-4 account
        // keeps its loaded location.
        if (model.getStatus() != 4) {
            locationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PickUpAddressActivity.class);
                    startActivityForResult(intent, PICK_ADDRESS_REQUEST);
                }
            });
        }
    }

    /**
     * Builds a ChildAccountEditModel from the form and posts it as JSON under "supplier" to
     * childAccountEdit, along with the session ticket.
     */
    private void saveAccount() {
        String pwd = passwordInput.getText().toString();
        String phone = phoneInput.getText().toString();
        ChildAccountEditModel model = new ChildAccountEditModel();
        // A blank password is sent as an empty string; a filled one is DES-encrypted with
        // loginSecret, and if encryption throws, an empty string is sent instead.
        if (!TextUtils.isEmpty(pwd)) {
            try {
                model.setPassword(EncryptUtil.encryptDes(pwd, ApiKeys.loginSecret));
            } catch (Exception ex) {
                model.setPassword("");
            }
        } else {
            model.setPassword("");
        }
        // The local phone shadows the field: the field is updated only for non-empty input, while
        // the model always gets the local value, empty or not.
        if (!TextUtils.isEmpty(phone)) {
            this.phone = phone;
        }
        model.setLinkName(linkNameInput.getText().toString());
        model.setCompanyName(merchantNameInput.getText().toString());
        model.setPhone(phone);
        model.setAccountId(accountId);
        model.setAddress(addressInput.getText().toString());
        // Picks the most specific level that is set; validateInput has already required district >
        // 0, so the district branch is the one normally taken, e.g. district 110105 is sent rather
        // than city 1101.
        if (receiveAddress.district > 0) {
            model.setLocation(String.valueOf(receiveAddress.district));
        }else if (receiveAddress.city > 0) {
            model.setLocation(String.valueOf(receiveAddress.city));
        }else if (receiveAddress.province > 0) {
            model.setLocation(String.valueOf(receiveAddress.province));
        }
        String json = JSON.toJSONString(model);
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("supplier",json);
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.childAccountEdit,params);
        request(requestModel, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // No result data is attached; the caller only sees RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure, focusing the field and showing an
     * error on it. Password and phone are optional but must match their formats when filled, and a
     * district must be chosen.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(merchantNameInput.getText().toString())) {
            merchantNameInput.requestFocus();
            merchantNameInput.setError("请填写供应商名称");
            return false;
        }
        // Requires six or more ASCII letters or digits, e.g. "abc123" passes while "abc12" and
        // "abc_123" fail.
        if (!TextUtils.isEmpty(passwordInput.getText().toString()) && !Pattern.compile("^[A-Za-z0-9]{6,}+$").matcher(passwordInput.getText().toString()).matches()) {
            passwordInput.requestFocus();
            passwordInput.setError("密码必须数字和英文字母，至少6位");
            return false;
        }
        if (!TextUtils.isEmpty(phoneInput.getText().toString()) && !DensityUtils.isPhoneNumber(phoneInput.getText().toString())) {
            phoneInput.requestFocus();
            phoneInput.setError("手机号码格式不正确");
            return false;
        }
        // A toast is used because the location row is not an EditText and has no error slot.
        if (receiveAddress.district <= 0) {
            Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data leave the current location untouched.
        if (requestCode == PICK_ADDRESS_REQUEST && resultCode == RESULT_OK && data != null) {
            onAddressPicked(data, PICK_ADDRESS_REQUEST);
        }
    }


    private void onAddressPicked(Intent data, int requestCode) {
        // The picker returns its levels as a serializable ArrayList of AllAddressModel under the
        // "data" extra.
        applyAddressList((ArrayList<AllAddressModel>) data.getSerializableExtra("data"), requestCode);
    }

    /**
     * The list is ordered province, city, district, street. Each lower level missing from the list
     * is reset to 0 and null, but the province is kept when the list is empty. E.g. two entries
     * set province and city and clear district to 0, which makes validateInput reject the next
     * save.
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
        // The label puts a comma after province and after city only when a district follows, and a
        // space after district and street; e.g. province A, city B, district C gives "A,B,C ",
        // while province A and city B alone give "A,B".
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
