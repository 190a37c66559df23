// Stand-in for the WeChat app behind the WeChat open SDK (com.tencent.mm.sdk); no registry serves
// the SDK and no WeChat app runs here. No network.
//
// It plays an installed WeChat that answers each request the way WeChat does: it starts the app's
// <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity (pay)
// with the answer in the intent extras, and handleIntent reads that answer back for the app.
// - Sign-in (SendAuth.Req) is confirmed: the answer carries a fresh one-time code and the request's
//   state, so the app goes on to exchange the code for a token through its own REST calls.
// - Share (SendMessageToWX.Req) is confirmed once the request passes its argument checks.
// - Pay (PayReq) is cancelled by the user unless a test has called setPayAccepted(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public final class StandInWeChat implements IWXAPI {

    private static volatile boolean payAccepted = false;

    /** Test hook: makes the stand-in answer later WeChat Pay requests as paid (true) or cancelled (false). */
    public static void setPayAccepted(boolean accepted) {
        payAccepted = accepted;
    }

    private final Context context;
    private String appId;

    StandInWeChat(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        BaseResp resp;
        String target;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.code = UUID.randomUUID().toString().replace("-", "");
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
            target = ".wxapi.WXEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            target = ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.prepayId = ((PayReq) req).prepayId;
            pay.errCode = payAccepted ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = pay;
            target = ".wxapi.WXPayEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;
        resp.openId = req.openId;

        final Bundle extras = new Bundle();
        resp.toBundle(extras);
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + target);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // WeChat answers after the app has returned from sendReq.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getExtras() == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp(extras);
                break;
            default:
                return false;
        }
        handler.onResp(resp);
        return true;
    }
}
