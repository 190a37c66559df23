// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves here.
// Hands out the stand-in API (StandInWeChat), which plays an installed WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWeChat(context, appId);
    }
}
