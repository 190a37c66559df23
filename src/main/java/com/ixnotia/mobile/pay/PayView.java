/*
 * Screen contract used by PayPresenterImpl. It receives loaded wallet, card and order data and
 * errors, and it exposes the user's current choices, which pay reads when building parameters and
 * choosing a task.
 */
package com.ixnotia.mobile.pay;

import android.content.Context;
import android.view.View;

import com.ixnotia.mobile.model.BankCard;
import com.ixnotia.mobile.model.WalletInfo;

import java.util.List;

public interface PayView {
    int STATUS_IDLE = 0;
    int STATUS_LOADING = 1;
    int STATUS_SUCCESS = 2;
    int STATUS_FAILED = 3;

    /**
     * getPayMode returns one of these values; PayPresenterImpl starts the same processor for card
     * and PAY_MODE_ALIPAY, adding the card number for cards.
     */
    int PAY_MODE_CARD = 0;
    int PAY_MODE_BALANCE = 1;
    int PAY_MODE_ALIPAY = 2;
    int PAY_MODE_WECHAT = 3;

    /**
     * 显示钱包信息
     */
    void showWalletInfo(WalletInfo walletInfo);

    /**
     * 显示订单信息
     * @param isCashAvailable 优惠券可用
     * @param isIxnotiaCoinAvailable 欧币可用
     * @param timeLimit 支付截止时间
     */
    void showOrderInfo(String payOrderNo, double amount, boolean isCashAvailable, double cashCoupon, boolean isIxnotiaCoinAvailable, double ixnotiaCoin, double ixnotiaCoinRate, long timeLimit);

    /**
     * PayPresenterImpl always passes an empty sdkPayInfo.
     */
    void onPayFailed(String orderno, int errorCode, String errorMessage, String sdkPayInfo);

    /**
     * 显示绑定的信用卡列表
     */
    void showBankCards(List<BankCard> cards);

    View getRootView();

    Context getContext();
    void showLoading();
    void hideLoading();
    void onCancelPay();
    void savePayState();

    void showCardError(int code, String msg);
    void showOrderError(int code, String msg);

    //界面操作
    String getPayOrderNo();
    boolean isWalletUsed();
    boolean isCashCouponUsed();
    boolean isIxnotiaCoinUsed();
    boolean isConfirmed();
    double getWalletAmount();
    double getOrderAmount();
    double getCashCouponAmount();
    double getIxnotiaCoinAmount();
    /**
     * Each of these decides whether the presenter must follow a successful payment from that
     * balance with a pay-mode payment.
     */
    boolean isWalletEnough();
    boolean isCashCouponEnough();
    boolean isIxnotiaCoinEnough();
    boolean isCardPay();
    int getPayMode();
    BankCard getSelectedCard();

    void showError(int code, String msg);
}
