/*
 * Connects the payment screen to the server and to payment tasks. The load methods send requests
 * through HttpRequester and forward results or errors to PayView. pay reads the user's choices
 * from the view and starts a wallet, coupon or coin task, or else a task chosen by the pay mode.
 * onPayResult receives every task result. When a balance payment did not cover the order, it calls
 * pay again with paying set, so the balance branches are skipped and the chosen pay mode settles
 * the rest. The paying and needsSdkPay flags carry this state between the two calls.
 */
package com.ixnotia.mobile.pay;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.BankCard;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.WalletInfo;
import com.ixnotia.mobile.pay.baidu.BaiduPayProcessor;
import com.ixnotia.mobile.pay.sdk.SdkPayProcessor;
import com.ixnotia.mobile.pay.wallet.WalletPayLauncher;
import com.ixnotia.mobile.pay.wechat.WxPay;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayPresenterImpl implements PayTask.PayTaskListener, PayPresenter {
    private PayView view;
    private HttpRequester requester;
    /**
     * True only while pay is re-entered from onPayResult or the confirm dialog; it forces pay past
     * the balance branches and is reset right after.
     */
    private boolean paying = false;
    /**
     * Set when the chosen balance is not enough, telling onPayResult that a successful balance
     * payment must be followed by a pay-mode payment.
     */
    private boolean needsSdkPay = false;

    public PayPresenterImpl(HttpRequester httpRequester, PayView payView) {
        attach(httpRequester, payView);
    }

    @Override
    public void attach(HttpRequester httpRequester, PayView payView) {
        this.requester = httpRequester;
        this.view = payView;
    }

    @Override
    public void loadPayInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());

        AQUtil.RequestInfo req = new AQUtil.RequestInfo(ApiUrls.WALLET_INFO, params);
        requester.requestObject(req, WalletInfo.class, new AQUtil.ObjectCallback<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo data) {
                view.showWalletInfo(data);
            }

            @Override
            public void onError(int errorCode, String errMessage) {
                view.showError(errorCode, errMessage);
            }
        });
    }

    @Override
    public void loadBankCards() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo req = new AQUtil.RequestInfo(ApiUrls.BANK_CARD_LIST, params);

        requester.requestWithCallback(req, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The card list is read from the "Cardlist" field of the response, not the default
                // list field.
                List<BankCard> cards = response.getResultList("Cardlist", BankCard.class);
                view.showBankCards(cards);
            }

            @Override
            public void onError(int errorCode, String errMessage) {
                view.showCardError(errorCode, errMessage);
            }
        });
    }

    @Override
    public void submitOrder(final String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("orderId", orderId);

        AQUtil.RequestInfo req = new AQUtil.RequestInfo(ApiUrls.ORDER_PAY_INFO, params);
        // No class is given, and the callback receives the raw JSONObject. The two use flags are
        // true only when the field equals 1.
        requester.requestObject(req, null, new AQUtil.ObjectCallback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.showOrderInfo(orderId,
                        data.getDoubleValue("amount"),
                        data.getIntValue("useCash") == 1, data.getDoubleValue("cashAmount"),
                        data.getIntValue("useIxnotiaCoin") == 1, data.getDoubleValue("ixnotiaCoin"),
                        data.getDoubleValue("ixnotiaCoinRate"), data.getLong("payTimeLimit"));
            }

            @Override
            public void onError(int errorCode, String errMessage) {
                view.showOrderError(errorCode, errMessage);
            }
        });
    }

    @Override
    public void pay(final String orderNo){
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("orderno", orderNo);
        params.put("UseWallet", view.isWalletUsed() ? 1 : 0);
        params.put("UseCashCoupon", view.isCashCouponUsed() ? 1 : 0);
        params.put("useIxnotiaCoin", view.isIxnotiaCoinUsed() ? 1 : 0);
        params.put("confirm", view.isConfirmed() ? 1 : 0);
        params.put("payOrder", view.getPayOrderNo());
        // The view saves its state before any task starts, since a task may leave the screen.
        view.savePayState();

        PayTask task;
        // Only one balance source runs per call, checked in this order: wallet, then coupon, then
        // coin.
        if(view.isWalletUsed() && !paying) {
            //钱包支付
            double amount = view.getOrderAmount() + view.getCashCouponAmount() + view.getIxnotiaCoinAmount();
            needsSdkPay = !view.isWalletEnough();
            task = new WalletPayLauncher(view.getContext(), view.getRootView(), amount, needsSdkPay, requester, params);
            task.setListener(this);
            task.start(orderNo);
        } else if (view.isCashCouponUsed() && !paying) {
            //优惠券支付
            double amount = view.getCashCouponAmount();
            needsSdkPay = !view.isCashCouponEnough();
            task = new WalletPayLauncher(view.getContext(), view.getRootView(), amount, needsSdkPay, requester, params);

            task.setListener(this);
            task.start(orderNo);
        } else if (view.isIxnotiaCoinUsed() && !paying) {
            //欧币支付
            double amount = view.getIxnotiaCoinAmount();
            needsSdkPay = !view.isIxnotiaCoinEnough();
            task = new WalletPayLauncher(view.getContext(), view.getRootView(), amount, needsSdkPay, requester, params);

            task.setListener(this);
            task.start(orderNo);
        } else {
            // An unrecognised pay mode starts no task.
            switch (view.getPayMode()) {
                case PayView.PAY_MODE_CARD:
                    if(view.isCardPay() && view.getSelectedCard() != null) {
                        params.put("cardno", view.getSelectedCard().getCardId());
                    }
                    // card payment continues with the same processor as PAY_MODE_ALIPAY
                case PayView.PAY_MODE_ALIPAY:
                    task = new SdkPayProcessor(view.getContext(), requester, params);
                    task.setListener(this);
                    task.start(orderNo);
                    break;
                case PayView.PAY_MODE_WECHAT:
                    task = new WxPay(view.getContext(), requester, params);
                    task.setListener(this);
                    task.start(orderNo);
                    break;
                case PayView.PAY_MODE_BALANCE:
                    task = new BaiduPayProcessor(view.getContext(), requester, params);
                    task.setListener(this);
                    task.start(orderNo);
                    break;
                default:

            }
        }
    }

    @Override
    public void onPayResult(PayTask task, String orderno, int errorCode, String errorMessage) {
        view.hideLoading();

        // Example: the wallet is short, so needsSdkPay is true. The wallet task reports 0, paying
        // is set, and pay runs again, skipping the balance branches and starting the pay-mode
        // task. Both flags are then cleared.
        if(needsSdkPay && errorCode == 0) {
            paying = true;

            if (needsSdkPay) {
                //paying上有余额，需要继续支付
                pay(orderno);

                paying = false;
                needsSdkPay = false;
            } else {
                paying = false;
                needsSdkPay = false;
                task.cancel();
            }
        } else {
            // Code 2 asks the user to confirm. Every other outcome, including code 0 when no
            // follow-up payment is needed, goes to onPayFailed with an empty sdkPayInfo.
            if(errorCode == 2){
                showPayConfirmDialog(orderno, errorMessage);
            } else {
                view.onPayFailed(orderno, errorCode, errorMessage, "");
            }

            // Cancelling releases the task's listener and requester, so it cannot report twice.
            task.cancel();
        }
    }

    /**
     * Confirming re-runs pay with paying set and needsSdkPay cleared, so it goes straight to the
     * pay-mode branch. Cancelling reports the abandonment through onCancelPay.
     */
    public void showPayConfirmDialog(final String orderNo, String errorMessage) {
        new AlertDialog.Builder(view.getContext(), R.style.UCDialog)
                .setTitle("确定去支付？")
                .setMessage(errorMessage)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paying = true;
                        needsSdkPay = false;
                        view.showLoading();
                        pay(orderNo);
                        paying = false;

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.onCancelPay();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
