// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves here.
// Only the members the app and the other stand-ins use.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
