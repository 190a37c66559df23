/*
 * Receives the WeChat SDK's callback intent, both on creation and when the activity is reused via
 * onNewIntent. It hands the intent to an IWXAPI handler and finishes at once, so the screen shows
 * no content of its own. Only payment responses are forwarded. Each one is serialized into a
 * Bundle and broadcast inside this app with WxPay's action and extra key.
 */
package com.ixnotia.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnotia.mobile.pay.wechat.WxPay;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信支付结果的Activity：把结果（BaseResp.toBundle）以广播 callback_wx_pay 转给 WxPay，随即关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent reads the SDK data from the intent and calls onReq or onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that later getIntent calls return it rather than the one
        // that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other command type are ignored, so no broadcast goes out for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent(WxPay.ACTION_WX_PAY_CALLBACK);
            // Limiting the broadcast to this package keeps the payment result from reaching
            // receivers in other apps.
            intent.setPackage(getPackageName());
            intent.putExtra(WxPay.EXTRA_WX_PAY_BUNDLE, bundle);
            sendBroadcast(intent);
        }
    }
}
