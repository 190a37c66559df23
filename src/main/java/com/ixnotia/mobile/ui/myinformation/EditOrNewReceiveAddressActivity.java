/*
 * Form for creating a new receive address or editing an existing one. initData picks the mode: a
 * "data" extra loads that model, switches to update mode and fills the fields and check boxes;
 * otherwise a blank model is used in new mode. The region is chosen in PickUpAddressActivity under
 * request code 1, and the returned levels fill the province, city, district and street codes and
 * names. The check boxes write isDefault and isStoreAddress straight into the model. Save
 * validates the fields, copies the text into the model and posts it as "new" or "update" to
 * editReceiveAddress; delete posts "delete", or for an unsaved address simply cancels.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditOrNewReceiveAddressActivity extends BaseAQActivity implements View.OnClickListener {
    private EditText receiveNameEdit;
    private EditText phoneEdit;
    private TextView addressText;
    private EditText detailEdit;
    private Button saveButton;
    private Button deleteButton;
    private CheckBox defaultCheck;
    private CheckBox landingShopCheck;
    private ImageView helpIcon;


    private LoadingDialog loadingDialog;

    private ReceiveAddressModel address;
    /**
     * Cleared only when initData receives an existing model. It decides whether save sends "new"
     * or "update", and whether delete calls the server at all.
     */
    private boolean isNewAddress = true;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_edit_or_new_receive_address);
    }

    @Override
    protected void initViews() {
        super.initViews();
        receiveNameEdit = (EditText) findViewById(R.id.et_receive_person);
        phoneEdit = (EditText) findViewById(R.id.et_telephone);
        addressText = (TextView) findViewById(R.id.tv_receive_address);
        addressText.setOnClickListener(this);
        detailEdit = (EditText) findViewById(R.id.et_receive_address_detail);
        detailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // swallow the enter key so no line break gets into the detail address
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    // Returning true consumes the event, so the field never acts on that key.
                    return true;
                }
                return false;
            }
        });
        saveButton = (Button) findViewById(R.id.btn_save_receive_address);
        saveButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_delete_receive_address);
        deleteButton.setOnClickListener(this);
        defaultCheck = (CheckBox) findViewById(R.id.cb_receive);
        landingShopCheck = (CheckBox) findViewById(R.id.cb_landing_shop);
        // These listeners write through address, so it must be set before any check change;
        // initData assigns it before calling setChecked, which fires them.
        defaultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    address.isDefault =1;
                }else{
                    address.isDefault=0;
                }
            }
        });
        landingShopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    address.isStoreAddress = 1;
                }else{
                    address.isStoreAddress = 0;
                }
            }
        });
        helpIcon = (ImageView) findViewById(R.id.iv_ask);
        helpIcon.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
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

    /**
     * Replaces the model and refills the text fields, but leaves isNewAddress and the check boxes
     * as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("data")){
            address = (ReceiveAddressModel) intent.getSerializableExtra("data");
            fillViews();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra("data")){
            address = (ReceiveAddressModel) getIntent().getSerializableExtra("data");
            isNewAddress = false;
            // The title switches to the edit wording only in update mode.
            setTitle(getResources().getString(R.string.txt_edit_receive_address));
            fillViews();
            // Boxes are ticked only when a flag is 1; ticking fires the listeners above, which
            // write the same value back into the model.
            if (address.isStoreAddress==1){
                landingShopCheck.setChecked(true);
            }
            if (address.isDefault==1){
                defaultCheck.setChecked(true);
            }
        }else {
            // New mode edits this blank model, which save posts with type "new".
            address = new ReceiveAddressModel();
        }
    }

    /**
     * Joins the non-null region names, each followed by a space, so that a province and city alone
     * show as "P C " with a trailing space; a null level adds nothing.
     */
    private void fillViews(){
        receiveNameEdit.setText(address.receiverName);
        phoneEdit.setText(address.mobilePhone);
        detailEdit.setText(address.detailAddr);
        StringBuilder builder = new StringBuilder();
        if (address.provinceName!=null){
            builder.append(address.provinceName+" ");
        }
        if (address.cityName!=null){
            builder.append(address.cityName+" ");
        }
        if (address.districtName!=null){
            builder.append(address.districtName+" ");
        }
        if (address.streetName!=null){
            builder.append(address.streetName+" ");
        }
        addressText.setText(builder);
    }

    @Override
    public void onClick(View view) {
        // The ticket is added before the switch, but only the save and delete branches send these
        // params.
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        switch (view.getId()){
            case R.id.tv_receive_address:
                Intent intent = new Intent(this, PickUpAddressActivity.class);
                // Request code 1 is the value onActivityResult checks before reading the picked
                // region list.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_ask:
                // Help dialog for the question icon; its text and button label are set after
                // setContentView because those views belong to that layout.
                final Dialog dialog = new Dialog(this);
                dialog.setTitle("提示");
                dialog.setContentView(R.layout.dialog_examinecashfund_1);
                dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ((TextView) dialog.findViewById(R.id.tv_detail)).setText("当供应商的订单中收货人地址匹配到默认落地店地址时，会自动把订单分配给该落地店~");
                ((TextView) dialog.findViewById(R.id.tv_sure)).setText("关闭");
                dialog.show();

                break;
            case R.id.btn_save_receive_address:
                // Checks run in this order: name present, phone present, phone format, region
                // chosen, detail present. The first failure shows a toast, and break leaves the
                // switch without sending a request.
                if (receiveNameEdit.getText()==null||receiveNameEdit.getText().toString().equals("")){
                    Toast.makeText(this, getResources().getString(R.string.txt_please_input_receive_name), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (phoneEdit.getText()==null||phoneEdit.getText().toString().equals("")){
                    Toast.makeText(this, getResources().getString(R.string.txt_please_input_phone_number), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The format check runs only after the empty check has passed, so it never sees an
                // empty string.
                if (!DensityUtils.isMobileNumber(phoneEdit.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.txt_please_input_correct_phone_number), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The region text is filled only by fillViews or by a picker result, so an empty
                // label means no region has been chosen yet.
                if (addressText.getText()==null||addressText.getText().toString().equals("")){
                    Toast.makeText(this, getResources().getString(R.string.txt_please_choose_receive_address), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (detailEdit.getText()==null||detailEdit.getText().toString().equals("")){
                    Toast.makeText(this, getResources().getString(R.string.txt_please_input_detail_address), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the three text fields are copied here; the region codes and the two flags
                // are already in the model from the picker result and the check-box listeners.
                address.receiverName = receiveNameEdit.getText().toString();
                address.mobilePhone = phoneEdit.getText().toString();
                address.detailAddr = detailEdit.getText().toString();
                if (isNewAddress){
                    params.put("type", "new");
                }else{
                    params.put("type", "update");
                }
                // WriteMapNullValue makes fastjson emit null fields as explicit nulls, so a
                // three-level pick still sends streetName as null. The delete call below uses
                // default serialization, which leaves null fields out.
                params.put("model", JSON.toJSONString(address, SerializerFeature.WriteMapNullValue));
                request(new AQUtil.RequestInfo(ApiUrls.editReceiveAddress, params), new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        Toast.makeText(EditOrNewReceiveAddressActivity.this, getResources().getString(R.string.txt_change_address_success),Toast.LENGTH_SHORT).show();
                        Intent resultIntent = new Intent();
                        // The caller gets back the same model object that was posted.
                        resultIntent.putExtra("data", address);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
                break;
            case R.id.btn_delete_receive_address:
                // An address that was never saved has nothing on the server to delete, so the
                // screen just closes with RESULT_CANCELED.
                if (isNewAddress){
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
                params.put("type", "delete");
                params.put("model", JSON.toJSONString(address));
                request(new AQUtil.RequestInfo(ApiUrls.editReceiveAddress, params), new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        Toast.makeText(EditOrNewReceiveAddressActivity.this, getResources().getString(R.string.txt_delete_success),Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        // A successful delete reports "do" = "delete" in place of a model.
                        data.putExtra("do", "delete");
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through here, and the region label is rebuilt whatever the request
        // code is. A cancelled pick gives null data; the resulting NullPointerException is caught
        // below, leaving the model and label unchanged.
        try {
            if (requestCode==1){
                // List entries are taken in the order province, city, district, street. Each level
                // beyond the list's length is reset to code 0 and a null name so that no stale
                // lower level survives a shorter pick; for example, two entries keep the province
                // and city and clear the district and street.
                ArrayList<AllAddressModel> dic = (ArrayList<AllAddressModel>) data.getSerializableExtra("data");
                if (dic.size()>=1){
                    AllAddressModel chooseaddressModel=dic.get(0);
                    address.province=chooseaddressModel.code;
                    address.provinceName=chooseaddressModel.name;
                }
                if (dic.size()>=2){
                    AllAddressModel chooseaddressModel=dic.get(1);
                    address.city=chooseaddressModel.code;
                    address.cityName=chooseaddressModel.name;
                }else{
                    address.city=0L;
                    address.cityName=null;
                }
                if (dic.size()>=3){
                    AllAddressModel chooseaddressModel=dic.get(2);
                    address.district=chooseaddressModel.code;
                    address.districtName=chooseaddressModel.name;
                }else{
                    address.district=0L;
                    address.districtName=null;
                }
                if (dic.size()>=4){
                    AllAddressModel chooseaddressModel=dic.get(3);
                    address.street=chooseaddressModel.code;
                    address.streetName=chooseaddressModel.name;
                }else{
                    address.street=0L;
                    address.streetName=null;
                }
            }
            // Same joining rule as fillViews, applied to the model as it now stands.
            StringBuilder builder = new StringBuilder();
            if (address.provinceName!=null){
                builder.append(address.provinceName+" ");
            }
            if (address.cityName!=null){
                builder.append(address.cityName+" ");
            }
            if (address.districtName!=null){
                builder.append(address.districtName+" ");
            }
            if (address.streetName!=null){
                builder.append(address.streetName+" ");
            }
            addressText.setText(builder);

        }catch (ClassCastException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            // no address was picked
        }
    }
}
