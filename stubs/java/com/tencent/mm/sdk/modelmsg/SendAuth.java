// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves here.
// Sign-in request and answer; only the members the app and the other stand-ins use.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public boolean checkArgs() {
            return scope != null && scope.length() > 0;
        }
    }

    public static class Resp extends BaseResp {
        /** The one-time authorization code the app exchanges for an access token. */
        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public boolean checkArgs() {
            return true;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            if (bundle != null) {
                code = bundle.getString("_wxapi_sendauth_resp_token");
                state = bundle.getString("_wxapi_sendauth_resp_state");
            }
        }
    }
}
