/*
 * Starts a wallet payment by opening a WalletPayDialog over the anchor view; when the popup
 * closes, its resultCode goes through notifyResult to the shared callback. No request is made
 * here: the dialog sends it, using taskListener as its requester and the params given at
 * construction.
 */
package com.ixnotia.mobile.pay.wallet;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixnotia.mobile.pay.BasePayTask;
import com.ixnotia.mobile.pay.HttpRequester;

import java.util.Map;

/**
 * 余额支付
 */
public class WalletPayLauncher extends BasePayTask{


    private View anchorView;//依附的父控件
    private double amount;//当前应付金额
    private boolean isNewFlow;

    /**
     * 初始化
     *
     * @param context       上下文
     * @param anchorView    父控件
     * @param amount        当前应付金额
     * @param isNewFlow     是否为新订单流程
     * @param requester     发送请求
     * @param params        请求参数
     */
    public WalletPayLauncher(Context context,View anchorView,double amount,boolean isNewFlow
            ,HttpRequester requester, Map<String, Object> params){
        super(context, requester, params);
        this.anchorView = anchorView;
        this.amount = amount;
        this.isNewFlow = isNewFlow;
    }

    @Override
    public void start(final String url) {
         // A new dialog is made on each start; context must be an Activity for this cast.
         final WalletPayDialog dialog = new WalletPayDialog((Activity) context,taskListener,amount,
                 isNewFlow,params);
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fires on every dismissal, so a cancelled popup reports 1, the dialog's initial
                // code.
                notifyResult(url, dialog.resultCode);
            }
        });
        // Shown at the top-left of the anchor view's window with no offset.
        dialog.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, 0, 0);
    }


    /**
     * 通知结果
     * @param url           支付url
     * @param resultCode    结果码
     */
    public void notifyResult(String url,int resultCode){
        // desc stays empty for every code; the code itself passes through unchanged, including
        // values outside 0 to 3.
        String desc = "";
        switch (resultCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                desc = "";
                break;
            default:
                break;
        }
        if(callback != null){
            callback.onPayResult(this, url, resultCode, desc);
        }
    }
}
