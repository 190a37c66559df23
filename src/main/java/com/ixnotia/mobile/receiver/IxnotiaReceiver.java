/*
 * Resolves a URL broadcast through the QR parse API and opens the screen the server chooses.
 * onReceive stores the context, creates the AQuery client once and posts the URL, plus the ticket
 * when one exists, to ApiUrls.QRCODE_PARSE_URL. The anonymous callback routes the reply to
 * ajaxCallback, which reads "itype" and the optional "modelReturn" object and starts the web,
 * authorization, user preview, goods or store screen. The context field is shared by both methods,
 * so the callback uses the context of the most recent broadcast.
 */
package com.ixnotia.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.flow.SubmitAuthorizationActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IxnotiaReceiver extends BroadcastReceiver {
    public static final String ACTION_PARSE_URL = "com.ixnotia.mobile.action.PARSE_URL";
    public static final String EXTRA_URL = "url";
    /**
     * Set on every onReceive and read later by ajaxCallback to start activities.
     */
    private Context context;
    /**
     * Created on the first broadcast to this instance and reused afterwards.
     */
    private AQuery aQuery ;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if(intent.getAction().equals(ACTION_PARSE_URL )){
           if(aQuery==null){
               aQuery = new AQuery(context);
           }

            String url = intent.getStringExtra(EXTRA_URL);
            // An empty or missing URL sends no request.
            if(!TextUtils.isEmpty(url)){
                Map<String,String> params = new HashMap<>();
                // The ticket is sent under the key "tiket" only when it is non-empty.
                if(!TextUtils.isEmpty(AppContext.getInstance().getTicket())){
                    params.put("tiket",AppContext.getInstance().getTicket());
                }
                params.put("urlstr",url);
                aQuery.ajax(ApiUrls.QRCODE_PARSE_URL,params,String.class,new AjaxCallback<String>(){
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        // Forwards the request URL, body and status unchanged so that all reply
                        // handling lives in ajaxCallback.
                        IxnotiaReceiver.this.ajaxCallback(url,object,status);
                    }
                });
            }
        }
    }

    public void ajaxCallback(String url, String object, AjaxStatus status) {
        // Nothing happens unless parsing yields a response whose status is 1; other replies are
        // dropped silently.
        CallResponse response= ResponseHandler.parseResponse(url,object,status);
        if(response!=null&& response.getStatus()==1){
            try {
                JSONObject jo=new JSONObject(response.getResult());
                JSONObject jsonObject=null;
                // modelReturn is optional. Cases 1, 2, 4 and 5 launch only when it is present,
                // while cases 0 and 6 read webUrl from the top level.
                if(jo.has("modelReturn"))
                jsonObject = jo.getJSONObject("modelReturn");
                Intent intent=new Intent();
                // A missing itype throws into the catch, and an itype without a case, such as 3,
                // opens nothing.
                switch (jo.getInt("itype")){
                    case 0:
                        intent.setClass(context, WebExActivity.class);
                        // NEW_TASK is needed to start an activity from a receiver context;
                        // EXCLUDE_FROM_RECENTS keeps this screen out of the recents list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("url",jo.getString("webUrl"));
                        context.startActivity(intent);
                        break;
                    case 1://品牌商认证
                        if(jsonObject!=null){
                            intent.setClass(context, SubmitAuthorizationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            ExamineUserInfo info=new ExamineUserInfo();
                            info.setFacePic(jsonObject.getString("Photo"));
                            info.setName(jsonObject.getString("UserName"));
                            // Phone is optional, but Photo, UserName and UserID must exist; if one
                            // is missing, the JSONException is caught below and nothing is
                            // launched.
                            if(jsonObject.has("Phone")){
                                info.setPhone(jsonObject.getString("Phone"));
                            }
                            info.setWeino(jsonObject.getInt("UserID"));
                            intent.putExtra("extra_data",info);
                            context.startActivity(intent);
                        }
                        break;
                    case 2://微信售认证
                        if(jsonObject!=null){
                            intent.setClass(context, UserInfoPreviewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The numeric UserID is passed as text, so 123 becomes "123".
                            intent.putExtra("wei_id",""+jsonObject.getInt("UserID"));
                            context.startActivity(intent);
                        }
                        break;
                    case 4:
                        if(jsonObject!=null){
                            intent.setClass(context, GoodsDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.putExtra("extra_proid",jsonObject.getInt("pno"));
                            intent.putExtra("extra_pro_weino",jsonObject.getInt("pro_weino"));
                            // The share fields fall back to 0 when missing or non-numeric, unlike
                            // pno and pro_weino, which must be present.
                            intent.putExtra("extra_shareone", getIntOrDefault(jsonObject, "shareOne", 0));
                            intent.putExtra("extra_sharepageproducer", getIntOrDefault(jsonObject, "sharePageProducer", 0));
                            intent.putExtra("extra_sharepageid", getIntOrDefault(jsonObject, "sharePageId", 0));
                            context.startActivity(intent);
                        }
                        break;
                    case 5:
                        if(jsonObject!=null) {
                            intent.setClass(context, StoreActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The whole modelReturn object goes along as JSON text under
                            // extra_proid, next to a WeiShop that carries only weiid and is
                            // serialized with fastjson.
                            intent.putExtra("extra_proid", jsonObject.toString());
                            WeiShop s=new WeiShop();
                            s.setUserId(jsonObject.getInt("weiid"));
                            intent.putExtra("weishop", JSON.toJSONString(s));
                            context.startActivity(intent);
                        }
                        break;
                    // Handled exactly like case 0.
                    case 6:
                        intent.setClass(context, WebExActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("url",jo.getString("webUrl"));
                        context.startActivity(intent);
                        break;
                }
            } catch (JSONException e) {
                // Any missing required key or malformed JSON ends here after logging, and no
                // screen is opened.
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the int at key, or defaultVal when getInt throws; for example, a missing "shareOne"
     * gives 0.
     */
    private int getIntOrDefault(JSONObject json, String key, int defaultVal) {
        try {
            defaultVal = json.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

}
