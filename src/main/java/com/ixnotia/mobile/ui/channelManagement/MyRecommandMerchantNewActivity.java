/*
 * Collects a new merchant agent recommendation and submits it as a child account. The mall is
 * chosen in a dialog built from the platform supplier list. The region comes back from
 * PickUpAddressActivity as an ordered list that is applied to address, and the other values come
 * from text fields. The submit button runs validateForm, which stops at the first failing field,
 * and only then submit, which serializes the form to JSON and posts it. On success the new account
 * id and the chosen mall id go back to the caller with RESULT_OK, and the screen closes.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountEditModel;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountListModel;
import com.ixnotia.mobile.ui.channelManagement.model.PlatformSupplierKV;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 新增我推荐的商家代理
public class MyRecommandMerchantNewActivity extends BaseAQActivity {

    /**
     * Request code for the region picker; onActivityResult ignores results that arrive under any
     * other code.
     */
    private static final int REQUEST_PICK_ADDRESS = 2;

    /**
     * Chosen mall's Wei id, which stays 0 until a dialog confirm sets it. validateForm rejects 0
     * or less, submit sends it as merchantWeiId, and the success result returns it under
     * EXTRA_MERCHANT_ID.
     */
    private long merchantId;
    /**
     * Wei id checked in the open dialog, copied into merchantId only on confirm.
     */
    private long checkedMallId;
    /**
     * Region codes and names from the picker; submit sends the most specific positive code as the
     * location.
     */
    private ReceiveAddressModel address = new ReceiveAddressModel();

    /**
     * Replaced by each successful supplier-list response. The dialog's confirm button searches it
     * for the chosen id so it can show the mall name.
     */
    private List<PlatformSupplierKV> platforms = new ArrayList<>();

    private TextView mallNameView;
    private LinearLayout mallLayout;
    private RadioGroup mallRadioGroup;

    private EditText merchantNameEdit;
    private EditText linkNameEdit;
    private EditText linkPhoneEdit;

    private TextView locationView;
    private LinearLayout locationLayout;
    private EditText detailAddressEdit;

    private Button submitButton;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ch_add_my_recommand_merchant);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mallNameView = (TextView) findViewById(R.id.tv_mall);
        mallLayout = (LinearLayout) findViewById(R.id.ll_mall);
        mallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMallDialog();
            }
        });
        merchantNameEdit = (EditText) findViewById(R.id.txt_merchant_name);
        linkNameEdit = (EditText) findViewById(R.id.txt_link_name);
        linkPhoneEdit = (EditText) findViewById(R.id.txt_link_phone);
        detailAddressEdit = (EditText) findViewById(R.id.txt_detail_address);

        locationView = (TextView) findViewById(R.id.tv_location);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's reply arrives in onActivityResult under REQUEST_PICK_ADDRESS.
                Intent intent = new Intent(getApplicationContext(), PickUpAddressActivity.class);
                startActivityForResult(intent, REQUEST_PICK_ADDRESS);
            }
        });

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submit runs only when every check passes, so it can rely on a chosen mall,
                // non-empty fields, a well-formed phone and a district code.
                if (validateForm()) {
                    submit();
                }
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    private void submit() {
        ChildAccountEditModel model = new ChildAccountEditModel();
        model.setMerchantWeiId(String.valueOf(merchantId));
        model.setCompanyName(merchantNameEdit.getText().toString());
        model.setLinkName(linkNameEdit.getText().toString());
        model.setPhone(linkPhoneEdit.getText().toString());
        // Location takes the deepest level with a positive code: district, then city, then
        // province. With province 10, city 20 and district 30 the location is "30". validateForm
        // requires a district, so the district branch is the one taken when submit runs from the
        // button.
        if(address.district > 0){
            model.setLocation(String.valueOf(address.district));
        }else if(address.city > 0){
            model.setLocation(String.valueOf(address.city));
        }else if(address.province > 0){
            model.setLocation(String.valueOf( address.province));
        }
        model.setAddress(detailAddressEdit.getText().toString());

        // The whole form goes as one JSON string under "supplier", alongside the session ticket.
        String supplier = JSON.toJSONString(model);
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("supplier", supplier);

        request(new AQUtil.RequestInfo(ApiUrls.ADD_CHILD_ACCOUNT, params), ChildAccountListModel.class, new AQUtil.ObjectCallback<ChildAccountListModel>() {
            @Override
            public void onSuccess(ChildAccountListModel data) {
                Intent intent = new Intent();
                // This literal key equals the value of EXTRA_ACCOUNT_ID on the detail screen.
                intent.putExtra("account_id", data.getAccountId());
                intent.putExtra(MyRecommandMerchantDetailAcitity.EXTRA_MERCHANT_ID, merchantId);

                setResult(RESULT_OK, intent);
                MyRecommandMerchantNewActivity.this.finish();
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Checks run in form order and the first failure wins. That field gets focus and an inline
     * error; the mall and the region are not text fields, so they get a toast instead. The phone
     * is checked for emptiness before its format. The region needs a district code, so a pick that
     * stops at province or city fails here.
     */
    private boolean validateForm() {
        boolean isSuccess = false;

        if (merchantId <= 0) {
            mallNameView.requestFocus();
            Toast.makeText(this, "请选择平台商城", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(merchantNameEdit.getText().toString())) {
            merchantNameEdit.requestFocus();
            merchantNameEdit.setError("请填写供应商名称");
        } else if (TextUtils.isEmpty(linkNameEdit.getText().toString())) {
            linkNameEdit.requestFocus();
            linkNameEdit.setError("请填写负责人姓名");
        } else if (TextUtils.isEmpty(linkPhoneEdit.getText().toString())) {
            linkPhoneEdit.requestFocus();
            linkPhoneEdit.setError(getResources().getString(R.string.check_phone));
        } else if (!DensityUtils.isMobileNumber(linkPhoneEdit.getText().toString())) {
            linkPhoneEdit.requestFocus();
            linkPhoneEdit.setError("手机号码格式不正确");
        } else if(address.district <= 0){
            Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(detailAddressEdit.getText().toString())) {
            detailAddressEdit.requestFocus();
            detailAddressEdit.setError("详细地址不能为空");
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or a reply without data, leaves the current address untouched.
        if (requestCode == REQUEST_PICK_ADDRESS
                && resultCode == RESULT_OK
                && data != null) {
            handlePickResult(data, requestCode);
        }
    }

    private void handlePickResult(Intent data, int requestCode) {
        // The picker returns its levels as a serializable list under "data", ordered province,
        // city, district, street.
        ArrayList<AllAddressModel> list = (ArrayList<AllAddressModel>) data.getSerializableExtra("data");
        applyAddress(list, requestCode);
    }

    /**
     * The province is overwritten only when the list has an entry. City, district and street are
     * reset to 0 and null when their entry is missing, so a shorter pick clears deeper levels left
     * from an earlier one.
     */
    private void applyAddress(ArrayList<AllAddressModel> list, int requestCode) {

        if (list.size() >= 1) {
            AllAddressModel provinceModel = list.get(0);
            address.province = provinceModel.code;
            address.provinceName = provinceModel.name;
        }

        if (list.size() >= 2) {
            AllAddressModel cityModel = list.get(1);
            address.city = cityModel.code;
            address.cityName = cityModel.name;
        } else {
            address.city = 0;
            address.cityName = null;
        }

        if (list.size() >= 3) {
            AllAddressModel districtModel = list.get(2);
            address.district = districtModel.code;
            address.districtName = districtModel.name;
        } else {
            address.district = 0;
            address.districtName = null;
        }

        if (list.size() >= 4) {
            AllAddressModel countyModel = list.get(3);
            address.street = countyModel.code;
            address.streetName = countyModel.name;
        } else {
            address.street = 0;
            address.streetName = null;
        }

        // Builds the label from the names present. [P, C, D] gives "P,C,D ". [P, C] gives "P,C",
        // because the city comma is added only when a district follows. [P] gives "P,".
        StringBuilder builder = new StringBuilder();

        if(address.provinceName != null){
            builder.append(address.provinceName + ",");
        }

        if(address.cityName != null){
            if(address.districtName != null ) {
                builder.append(address.cityName + ",");
            }else{
                builder.append(address.cityName );
            }
        }
        if(address.districtName != null){
            builder.append(address.districtName + " ");
        }
        if(address.streetName != null){
            builder.append(address.streetName + " ");
        }

        locationView.setText(builder.toString());

    }

    /**
     * Radio view ids are the companies' Wei ids, so the checked id is the pending merchant id. clearCheck
     * reports -1, which is ignored.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId > -1){
                checkedMallId = checkedId;
            }
        }
    };

    private void showMallDialog() {

        // Reset on each opening, so confirming without checking a new button keeps the previous
        // merchantId.
        checkedMallId = 0;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        View view = getLayoutInflater().inflate(R.layout.dialog_mall_select, null);

        // Puts spacing of 10 on every side around the dialog content.
        dialog.setView(view, 10, 10, 10, 10);

        mallRadioGroup = (RadioGroup) view.findViewById(R.id.list_mall);

        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());

        request(new AQUtil.RequestInfo(ApiUrls.PLATFORM_SUPPLIER_LIST, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                platforms = response.getResultList(PlatformSupplierKV.class);

                // The dialog is shown only after a non-empty list arrives; an empty list or an
                // error opens nothing.
                if (platforms.size() > 0) {
                    // Clearing the check fires the listener with -1, which it ignores, and drops
                    // the old selection before the old buttons are removed.
                    mallRadioGroup.clearCheck();
                    mallRadioGroup.removeAllViews();
                    for (int i = 0; i < platforms.size(); i++) {
                        RadioButton radio = new RadioButton(MyRecommandMerchantNewActivity.this);
                        radio.setButtonDrawable(R.drawable.abc_btn_check_material);
                        radio.setPadding(10, 10, 10, 10);
                        radio.setText(platforms.get(i).getCompanyName());
                        radio.setTag(platforms.get(i).getCompanyName());
                        // The view id carries the Wei id that confirm copies into
                        // merchantId.
                        radio.setId((int) platforms.get(i).getCompanyWeiid());

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                                , LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins are in pixels: 100 left, top and bottom, and 120 right.
                        params.setMargins(100, 100, 120, 100);
                        mallRadioGroup.addView(radio, params);
                    }

                    dialog.show();
                }

            }

            @Override
            public void onError(int code, String message) {

            }
        });

        // The listener goes on the group that the success handler fills, so checking any of the
        // new buttons updates checkedMallId.
        mallRadioGroup.setOnCheckedChangeListener(onCheckedChange);

        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedMallId > 0) {
                    merchantId = checkedMallId;
                }
                // Matches the stored id against the last fetched list to show the mall name; if
                // nothing matches, the label stays as it was.
                for (PlatformSupplierKV kv : platforms) {
                    if (kv.getCompanyWeiid() == merchantId) {
                        mallNameView.setText(kv.getCompanyName());
                    }
                }
                dialog.cancel();

            }
        });

    }


}
