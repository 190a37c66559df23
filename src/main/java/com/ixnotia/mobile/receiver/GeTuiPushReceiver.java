/*
 * Reacts to push-service broadcasts by their integer "action" extra. Action 10001 passes the
 * message intent to PushHelper.GetuiPusher. Action 10002 logs the client id and, when a
 * LoginManager instance exists, asks it to bind the account. Other values are ignored.
 */
package com.ixnotia.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.utils.PushHelper;

/**
 * 功能：接收个推推送消息
 */
public class GeTuiPushReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LoginManager manager = null;
        // getInt yields 0 when "action" is absent, which falls through to the default branch.
        switch (bundle.getInt("action")){
            case 10001: // 获取透传数据
                Log.d("GeTuiPushReceiver","Got Msg Data:"+intent.getData());
                PushHelper.GetuiPusher.handleGetuiMessage(context,intent);
                break;

            case 10002: // 获取ClientID(CID)
                // The cid is only logged here; bindAccount is called without it.
                String cid = bundle.getString("clientid");
                Log.d("GeTuiPushReceiver","Got ClientID:"+cid);

                /** 使用cid绑定用户帐号 */
                if(LoginManager.getInstance()!=null){
                    manager= LoginManager.getInstance();
                    manager.bindAccount();
                }

                break;

            default:
                break;
        }
    }
}
