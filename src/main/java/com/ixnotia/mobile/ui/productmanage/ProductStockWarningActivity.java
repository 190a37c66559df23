/*
 * Loads the shop's stock warning quantity while the views are set up and saves a new value on
 * demand. loadStockWarning fills the input from the GET_STOCK_WARNING response; the save button
 * checks the input, then sends the request built by getRequestParams with this activity as
 * callback, whose onSuccess and onError show toasts. The LoadingDialog is returned as the progress
 * view and given its message before saving.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品库存预警值设置界面
 */
public class ProductStockWarningActivity extends BaseAQActivity implements
        View.OnClickListener, AQUtil.ResponseCallback {

    private LoadingDialog loadingDialog;

    private EditText quantityInput;
    private Button saveButton;

    /**
     * Holds the last loaded value, -1 until a response containing quantity arrives; it is only
     * written.
     */
    private int quantity = -1;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_product_stock_warning, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        quantityInput = (EditText) findViewById(R.id.txt_quantity);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        loadStockWarning();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // Integer.valueOf throws NumberFormatException for text that is not an int, such as "12a"
        // or "3000000000"; onClick calls this inside its try block to turn that into a toast.
        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
            params.put("quantity", Integer.valueOf(quantityInput.getText().toString()));
        }
        return new AQUtil.RequestModel(ApiUrls.SAVE_STOCK_WARNING, params);
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    public void onSuccess(CallResponse callResponse) {
        String msg = callResponse.getStatusReson();
        // Shows the server's status reason when present, else a default success text.
        Toast.makeText(ProductStockWarningActivity.this, TextUtils.isEmpty(msg) ? "设置成功!" : msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int errorCode, String message) {
        Toast.makeText(ProductStockWarningActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Empty input is caught before parsing, because getRequestParams would otherwise
                // just leave quantity out of the request.
                if (TextUtils.isEmpty(quantityInput.getText().toString())) {
                    Toast.makeText(ProductStockWarningActivity.this, "库存预警值不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog.setMessage("正在处理,请稍候…");
                    try {
                        request(getRequestParams(), this);
                    } catch (NumberFormatException e) {
                        Toast.makeText(ProductStockWarningActivity.this, "库存预警值无效!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void loadStockWarning() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.GET_STOCK_WARNING, params);
        // Fills the input only when the response contains quantity; failures leave the field as it
        // was.
        request(requestModel, null, new AQUtil.ObjectCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                if (object != null && object.containsKey("quantity")) {
                    quantity = object.getIntValue("quantity");
                    quantityInput.setText(String.valueOf(quantity));
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

    }

}
