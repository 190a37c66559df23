/*
 * Shows the delivery companies returned by the server and returns the tapped one to the caller.
 * initViews starts the request and parses the JSON array result into parallel lists of
 * DeliveryCompany objects and their names, then binds the names to the list view. A tap looks up
 * the company at the same position and sends back its typeName and typeNo before finishing.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.DeliveryCompany;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLogisticsCompanyActivity extends BaseAQActivity {

    //variable
    private LoadingDialog loadingDialog;
    private ArrayList<DeliveryCompany> companies;
    private ArrayList<String> companyNames;
    //view
    private ListView companyList;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_choose_logistics_company);
        // companyList must exist before initViews runs, since initViews attaches its click
        // listener to it.
        companyList = (ListView) findViewById(R.id.lv_content);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The two lists are filled together and share indices, which lets the click handler map a
        // list position straight back to its company.
        companies = new ArrayList<>();
        companyNames = new ArrayList<>();
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                try {
                    // The result must be a JSON array of objects carrying typeName and typeNo; a
                    // parse error stops the loop, but the adapter is still set with whatever was
                    // added before it.
                    JSONArray array = new JSONArray(callResponse.getResult());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = (JSONObject) array.get(i);
                        DeliveryCompany company = new DeliveryCompany();
                        company.typeName = temp.getString("typeName");
                        company.typeNo = temp.getString("typeNo");
                        companies.add(company);
                        companyNames.add(company.typeName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ChooseLogisticsCompanyActivity.this, R.layout.item_listview_textview, companyNames);
                companyList.setAdapter(arrayAdapter);
            }

            // A failed request leaves the list empty with no message.
            @Override
            public void onError(int errCode, String errString) {

            }
        });
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                it.putExtra("typeName", companies.get(position).typeName);
                it.putExtra("typeNo", companies.get(position).typeNo);
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.GET_DELIVERY_COMPANIES, params);
        return requestInfo;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }
}
