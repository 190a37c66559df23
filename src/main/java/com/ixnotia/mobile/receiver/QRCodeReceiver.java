/*
 * Turns a scanned code into navigation. onReceive stores the context and the just_need_weino flag,
 * then, for the parse action, posts the code and any ticket to ApiUrls.QRCODE_PARSE_URL, and
 * AQuery calls ajaxCallback by name. On a status-1 reply, ajaxCallback first broadcasts CLOSE_SCAN
 * carrying the raw result. It then dispatches on "itype" to open a web page or an authorization,
 * user preview, goods, store, supplier, share page, area or registration screen. Any other reply
 * shows a toast and broadcasts PARSE_FINISHED so that scanning resumes. The context and flag live
 * in fields, so the callback sees the values from the latest broadcast.
 */
package com.ixnotia.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.MoreSuppliersDetailActivity;
import com.ixnotia.mobile.ui.NewRegisterActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.flow.SubmitAuthorizationActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.ui.shopping.AreaDetailsActivity;
import com.ixnotia.mobile.ui.shopping.DailySaleActivity;
import com.ixnotia.mobile.ui.shopping.FlashSaleActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeReceiver extends BroadcastReceiver {

    public static final String ACTION_SCAN_QRCODE = "com.ixnotia.mobile.action.SCAN_QRCODE";
    public static final String ACTION_PARSE_QRCODE = "com.ixnotia.mobile.action.PARSE_QRCODE";
    public static final String ACTION_PARSE_FINISHED = "com.ixnotia.mobile.action.PARSE_FINISHED";
    public static final String ACTION_CLOSE_SCAN = "com.ixnotia.mobile.action.CLOSE_SCAN";

    public static final String EXTRA_BARCODE = "barcode";
    /**
     * When true, a user code (itype 2) closes the scanner without opening the preview screen.
     */
    public static final String EXTRA_JUST_NEED_WEINO = "just_need_weino";
    private Context context;
    private AQuery aQuery ;
    /**
     * Overwritten from the intent on every broadcast and defaults to false.
     */
    private boolean justNeedWeino = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Read before the action check, so any broadcast to this receiver resets it.
        justNeedWeino = intent.getBooleanExtra(EXTRA_JUST_NEED_WEINO,false);
        if(intent.getAction().equals(ACTION_PARSE_QRCODE)){
            if(aQuery==null){
                aQuery = new AQuery(context);
            }
            String code = intent.getStringExtra(EXTRA_BARCODE);
            // An empty code sends no request and no broadcast.
            if(!TextUtils.isEmpty(code)){
                Map<String,String> params = new HashMap<>();
                if(!TextUtils.isEmpty(AppContext.getInstance().getTicket())){
                    params.put("tiket",AppContext.getInstance().getTicket());
                }
                params.put("urlstr",code);
                // AQuery finds ajaxCallback by its name, so renaming that public method or
                // changing its parameters breaks the reply path.
                aQuery.ajax(ApiUrls.QRCODE_PARSE_URL,params,String.class,this,"ajaxCallback");
            }
        }
    }

    public void ajaxCallback(String url, String object, AjaxStatus status) {
        CallResponse response= ResponseHandler.parseResponse(url,object,status);
        if(response!=null&& response.getStatus()==1) {
            // The close broadcast goes out before any parsing, so the scanner closes even when the
            // JSON below fails; setPackage limits delivery to this app.
            Intent intent = new Intent(ACTION_CLOSE_SCAN);
            intent.setPackage(context.getPackageName());
            // The scan-core receiver sees this "result" extra and hands the intent to
            // Capture.onScanResult instead of just finishing.
            intent.putExtra("result", response.getResult());
            context.sendBroadcast(intent);
            try {

                JSONObject jo = new JSONObject(response.getResult());
                JSONObject jsonObject = null;
                // Cases 5 to 9 launch only when modelReturn is present, and case 0 reads webUrl
                // from the top level.
                if (jo.has("modelReturn"))
                    jsonObject = jo.getJSONObject("modelReturn");
                Intent screenIntent = new Intent();
                // A missing itype throws and shows the failure toast, and an itype without a case,
                // such as 3, closes the scanner but opens nothing.
                switch (jo.getInt("itype")) {
                    case 0:
                        Uri uri=Uri.parse(jo.getString("webUrl"));
                        // The scheme decides the route: an okwp URL in any letter case opens
                        // through ACTION_VIEW, and anything else opens in WebExActivity.
                        if(uri!=null&&"okwp".equalsIgnoreCase(uri.getScheme())){//okwp开头的链接走系统
                            Intent viewIntent=new Intent(Intent.ACTION_VIEW,uri);
                            // setPackage means only activities of this app can resolve the
                            // ACTION_VIEW intent.
                            viewIntent.setPackage(context.getPackageName());
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(viewIntent);
                        }else{
                            screenIntent.setClass(context, WebExActivity.class);
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            screenIntent.putExtra("url",jo.getString("webUrl"));
                            context.startActivity(screenIntent);
                        }
                        break;
                    case 1://品牌商认证
                        screenIntent.setClass(context, SubmitAuthorizationActivity.class);
                        screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        ExamineUserInfo info = new ExamineUserInfo();
                        info.setFacePic(jsonObject.getString("Photo"));
                        info.setName(jsonObject.getString("UserName"));
                        // Phone is optional, but the other fields must exist, or the JSONException
                        // leads to the failure toast.
                        if (jsonObject.has("Phone")) {
                            info.setPhone(jsonObject.getString("Phone"));
                        }
                        info.setWeino(jsonObject.getInt("UserID"));
                        screenIntent.putExtra("extra_data", info);
                        context.startActivity(screenIntent);
                        break;
                    case 2://微信售认证
                        if (!justNeedWeino) {
                            screenIntent.setClass(context, UserInfoPreviewActivity.class);
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // UserID is sent as text, so 42 becomes "42".
                            screenIntent.putExtra("wei_id", "" + jsonObject.getInt("UserID"));
                            context.startActivity(screenIntent);
                        }
                        break;
                    case 4:
                        screenIntent.setClass(context, GoodsDetailActivity.class);
                        screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        screenIntent.putExtra("extra_proid", jsonObject.getInt("pno"));
                        screenIntent.putExtra("extra_pro_weino", jsonObject.getInt("pro_weino"));
                        context.startActivity(screenIntent);
                        break;
                    case 5:
                        if (jsonObject != null) {
                            screenIntent.setClass(context, StoreActivity.class);
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The whole modelReturn object goes along as JSON text under
                            // extra_proid, with a WeiShop that holds only weiid.
                            screenIntent.putExtra("extra_proid", jsonObject.toString());
                            WeiShop s = new WeiShop();
                            s.setUserId(jsonObject.getInt("weiid"));
                            screenIntent.putExtra("weishop", JSON.toJSONString(s));
                            context.startActivity(screenIntent);
                        }
                        break;
                    case 6:
                        if (jsonObject != null) {
                            screenIntent.setClass(context, MoreSuppliersDetailActivity.class);
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            screenIntent.putExtra("market_id", jsonObject.getString("marketId"));
                            context.startActivity(screenIntent);
                        }
                        break;
                    case 7://分享页详情
                        if (jsonObject != null) {
                            // Page id and shareOne are always attempted, and producer and template
                            // only when present; any failed read is swallowed, that field keeps
                            // the model's default, and the page still opens.
                            SharePageDetailModel model = new SharePageDetailModel();
                            try {
                                model.setPageId(jsonObject.getInt("sharePageId"));
                            } catch (JSONException e) {
                            }
                            try {
                                model.setShareOne(jsonObject.getInt("shareOne"));
                            } catch (JSONException e) {
                            }
                            if (jsonObject.has("sharePageProducer")) {
                                try {
                                    model.setPageProducer(jsonObject.getInt("sharePageProducer"));
                                } catch (JSONException e) {
                                }
                            }
                            if (jsonObject.has("sharePageTemplate")) {
                                try {
                                    model.setPageTemplate(jsonObject.getInt("sharePageTemplate"));
                                } catch (JSONException e) {
                                }
                            }
                            screenIntent.setClass(context, SharePageDetailsActivity.class);
                            screenIntent.putExtra("share_page", JSON.toJSONString(model));
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(screenIntent);
                        }
                        break;
                    case 8://区域
                        if(jsonObject != null){
                            // Both keys are required, and a missing one ends in the catch with the
                            // failure toast.
                            int areaId = jsonObject.getInt("areaId");
                            int areaType = jsonObject.getInt("areaType");
                            /**1为限时抢购，2为每日特惠，其他为普通活动*/
                            if (areaType == 1){
                                screenIntent.setClass(context, FlashSaleActivity.class);
                                screenIntent.putExtra("areaId",areaId);
                            }else if (areaType == 2){
                                screenIntent.setClass(context, DailySaleActivity.class);
                                screenIntent.putExtra("areaId",areaId);
                            }else{
                                screenIntent.setClass(context, AreaDetailsActivity.class);
                                screenIntent.putExtra("areaId",areaId);
                            }
                            context.startActivity(screenIntent);
                        }
                        break;
                    case 9://二维码邀请注册
                        if(jsonObject != null){
                            Intent registerIntent=new Intent(context, NewRegisterActivity.class);
                            // getString throws when reference is absent, so the key must exist; an
                            // empty value only skips the COMPANY_NAME extra.
                            if(!TextUtils.isEmpty(jsonObject.getString("reference"))){
                                registerIntent.putExtra("COMPANY_NAME",jsonObject.getString("reference") );
                            }

                            // Only NEW_TASK is set here, without EXCLUDE_FROM_RECENTS as in the
                            // other cases.
                            registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(registerIntent);
                        }
                        break;
                }

            } catch (JSONException e) {
                // The scanner is already closed at this point because CLOSE_SCAN was sent first,
                // so only the toast reports the failure.
                e.printStackTrace();
                ToastUtils.show(context,"获取扫描结果失败");
            }
        }else{
            // Reached on a null response or on any status other than 1.
            ToastUtils.show(context,"获取扫描结果失败，已重新开始扫描");
            // The scan-core receiver passes this to Capture.onParseFinished with result code 0,
            // since no result code extra is set.
            Intent finishedIntent = new Intent(ACTION_PARSE_FINISHED);
            finishedIntent.setPackage(context.getPackageName());
            context.sendBroadcast(finishedIntent);//通知二维码页面继续扫码
        }
    }

}
