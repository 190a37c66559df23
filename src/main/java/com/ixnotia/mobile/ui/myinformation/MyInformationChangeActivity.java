/*
 * A screen for editing one shop field, either its name or its main business, chosen by the "type"
 * intent extra and prefilled from the "value" extra. Save rejects empty input. Otherwise it posts
 * the session ticket and the text to the shop-modify endpoint. On success it returns the submitted
 * text under "modifyValue" with RESULT_OK and closes.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

public class MyInformationChangeActivity extends BaseAQActivity {

    public static final String SHOP_NAME_KEY = "SHOPNAME";
    public static final String SHOP_MAJOR_KEY = "SHOPMAJOR";
    @Deprecated
    public static final String EMAIL_KEY = "EMAIL";

    public static int TYPE_SHOP_NAME = 1;
    public static int TYPE_SHOP_MAJOR = 2;

    private EditText etValue;
    private Button btnSave;
    /**
     * Stays 0 until onCreate reads the "type" extra, which defaults to 1. Type 1 sends the text as
     * shopname and type 2 as shopBussiness. Any other type makes the save button send nothing once
     * the empty check passes.
     */
    private int type = 0;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_mysmallstoreinformation_change);
    }

    @Override
    protected void preInit() {
        super.preInit();
        setDisplayMode(5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etValue = (EditText) findViewById(R.id.et_username);

        Intent intent = getIntent();
        // The title from the extra is replaced by a fixed title below when type is 1 or 2, so it
        // only shows for other types.
        setTitle(intent.getStringExtra("title"));
        type = intent.getIntExtra("type", 1);
        switch (type) {
            case 1:
                setTitle("修改店铺名字");
                break;
            case 2:
                setTitle("修改店铺主营");
                break;
        }

        etValue.setText(intent.getStringExtra("value"));

        btnSave = (Button) findViewById(R.id.btn_change_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = etValue.getText().toString();
                // Only zero-length input is refused. The length is not trimmed, so a string of
                // spaces passes and is sent.
                if (text.length() <= 0) {
                    Toast.makeText(MyInformationChangeActivity.this, getResources().getString(R.string.null_value), Toast.LENGTH_SHORT).show();

                } else {
                    Map<String,Object> params = new HashMap<>();
                    // The session ticket from AppContext goes with every modify request under the
                    // key "tiket".
                    params.put("tiket", AppContext.getInstance().getTicket());
                    switch (type) {
                        case 1:
                            params.put("shopname", text);
                            break;
                        case 2:
                            params.put("shopBussiness", text);
                            break;
                        default:
                            // Leaves onClick without building a request, so an unknown type gives
                            // no feedback.
                            return;
                    }
                    AQUtil.RequestInfo ri = new AQUtil.RequestInfo(ApiUrls.modifyShopInfo, params);
                    request(ri, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse cr) {
                            Toast.makeText(MyInformationChangeActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // text is the final value captured at click time, so the caller
                            // receives exactly what was sent even if the field is edited while the
                            // request runs.
                            intent.putExtra("modifyValue", text);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(int errorType, String msg) {

                        }
                    });
                }
            }
        });

    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No request parameters are supplied here; this screen's only request is built in the save
        // handler.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return this;
    }
}
