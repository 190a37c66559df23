// Stand-in for the Baidu wallet pay SDK (com.baidu.android.pay), which no registry serves here.
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int resultCode, String resultDesc);

    boolean isHideLoadingDialog();
}
