package com.ixnotia.mobile.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnotia.mobile.share.ShareCallback;
import com.ixnotia.mobile.share.ShareHandler;
import com.ixnotia.mobile.share.ShareModel;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 通过QQ SDK分享网页：scene 0 分享给QQ好友，1 分享到QQ空间。
 */
public class QQShareHandler implements ShareHandler, IUiListener {

    private static final String APP_ID = "YOUR_QQ_APP_ID";

    private Tencent tencent;
    private ShareCallback callback;

    @Override
    public void share(ShareModel model, Context context, int scene, ShareCallback callback) {
        this.callback = callback;
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
        }
        Bundle params = new Bundle();
        params.putString("title", model.title);
        params.putString("summary", model.content);
        params.putString("targetUrl", model.shareUrl);
        if (scene == 0) {
            params.putInt("req_type", 1);
            params.putString("imageUrl", model.imageUrl);
            tencent.shareToQQ((Activity) context, params, this);
        } else {
            ArrayList<String> images = new ArrayList<String>();
            if (model.imageUrl != null) {
                images.add(model.imageUrl);
            }
            params.putInt("req_type", 1);
            params.putStringArrayList("imageUrl", images);
            tencent.shareToQzone((Activity) context, params, this);
        }
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public void onError(UiError error) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
