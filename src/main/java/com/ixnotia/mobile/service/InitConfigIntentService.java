/*
 * When the "INFO_ID" extra is 1, starts two independent requests, each sending the ticket from
 * AppContext. The first refreshes the type-2 address list held by AddressManager and saves its
 * version under "ADD_VER". The second saves each name/value URL entry through UrlConfig. Each
 * response is handled in its own callback, and any other INFO_ID does nothing.
 */
package com.ixnotia.mobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.AddressAllModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AddressManager;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class InitConfigIntentService extends IntentService {
    /**
     * Equals the INFO_ID value that onHandleIntent handles.
     */
    public static int defaultInfoId = 1;
    /**
     * Created when the service object is built, with the service as its context.
     */
    public AQuery aQuery = new AQuery(this);

    public InitConfigIntentService() {
        super("MAINPAGE_UPDATE");
    }

    /**
     * Last parsed address response, set by the address callback.
     */
    public AddressAllModel addressModel;

    private void loadAddressData() {

        // Number of stored type-2 addresses. A null list counts as 0.
        long cnt = AddressManager.getInstance().getAddressList(2L,this) == null? 0 :
                AddressManager.getInstance().getAddressList(2L,this).size();
        // With no stored addresses, version 0 is sent even if "ADD_VER" holds a saved version. For
        // example, 0 addresses and a saved version of 5 sends ver 0.
        int addressVersion = cnt > 0 ?
                JsonPreferences.getObjectOrDefault(
                        InitConfigIntentService.this, "ADD_VER", Integer.class, 0) : 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("ver", "" + addressVersion);
        params.put("type", "2");
        aQuery.ajax(ApiUrls.GET_ADDRESS_ALL, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(url, object, status);
                        if (response != null) {
                            if (response.getStatus() == 1) {
                                addressModel = response.getResult(AddressAllModel.class);
                                // List and version are stored together, and only when regionalList
                                // is present. Any other response leaves both unchanged.
                                if (addressModel != null && addressModel.regionalList != null) {
                                    AddressManager.getInstance().saveAddressList(addressModel.regionalList, InitConfigIntentService.this);
                                    JsonPreferences.putObject(InitConfigIntentService.this, "ADD_VER", addressModel.ver);
                                }
                            }
                        }
                    }
                });
    }

    private void loadUrlData(){
        String ticket = AppContext.getInstance().getTicket();
        Map<String, String> params = new HashMap<>();
        params.put("tiket", ticket);
        aQuery.ajax(ApiUrls.GET_URL_CONFIG, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, json, status);
                if (response != null) {
                    if (response.getStatus() == 1) {
                        // The result is parsed as a JSON array of objects. Each object's "name"
                        // and "value" are saved as a key and value pair.
                        JSONArray jsonArray = JSON.parseArray(response.getResult());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                            String key = jsonObject.getString("name");
                            String value = jsonObject.getString("value");
                            UrlConfig.saveUrl(InitConfigIntentService.this, key, value);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as 0, which matches no case and does nothing.
        switch (intent.getIntExtra("INFO_ID", 0)) {
            case 1:
                loadAddressData();      //地址更新
                loadUrlData();          //url更新
                break;
        }
    }

}
