/*
 * Entry activity that receives WeChat callbacks and finishes at once. On creation, an intent whose
 * extras mark command type 1 is forwarded to LoginManager as a WeChat login result, and any other
 * intent goes to the WeixinShareHandler singleton. An intent delivered to an existing instance
 * through onNewIntent goes to LoginManager. launchApp opens this app's launch activity, and
 * showExtInfo toasts the extInfo of an app-extend message.
 */
package com.ixnotia.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.share.weixin.WXIntentHandler;
import com.ixnotia.mobile.share.weixin.WeixinShareHandler;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * 接收微信分享和微信登录的Activity
 */
public class WXEntryActivity extends Activity {

    private WXIntentHandler shareHandler;

    private static final String COMMAND_TYPE_KEY = "_wxapi_command_type";

    private static final int COMMAND_TYPE_CALLBACK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 when the key is absent, so extras without the command-type key take the
        // share branch.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getInt(COMMAND_TYPE_KEY) == COMMAND_TYPE_CALLBACK) {
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().dispatchActivityResult(LoginManager.LOGIN_TYPE_WECHAT, getIntent());
            }
        } else {
            setShareHandler(WeixinShareHandler.getInstance());
            if (shareHandler != null) {
                shareHandler.handleIntent(this, getIntent());
            }
        }
        // finish is called on every path, so this activity never stays visible after handing the
        // intent on.
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, this path does not check the command type and treats every new intent
        // as a login result.
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().dispatchActivityResult(LoginManager.LOGIN_TYPE_WECHAT, intent);
        }
        finish();
    }

    /**
     * 启动本应用
     */
    public void launchApp(WXMediaMessage mediaMessage) {
        // The mediaMessage argument is not read; this only starts the app's own launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(intent);
    }

    /**
     * 显示返回数据浮窗
     */
    public void showExtInfo(WXMediaMessage mediaMessage) {
        // Returns silently unless the message carries a WXAppExtendObject; instanceof is already
        // false for a null mediaObject.
        if (mediaMessage == null || mediaMessage.mediaObject == null || !(mediaMessage.mediaObject instanceof WXAppExtendObject))
            return;

        WXAppExtendObject obj = (WXAppExtendObject) mediaMessage.mediaObject;
        Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
    }

    public void setShareHandler(WXIntentHandler shareHandler) {
        this.shareHandler = shareHandler;
    }
}
