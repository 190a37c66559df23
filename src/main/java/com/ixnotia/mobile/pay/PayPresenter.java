/*
 * Presenter contract for the payment screen; attach must supply the requester and view before any
 * load or pay call.
 */
package com.ixnotia.mobile.pay;

public interface PayPresenter {
    /**
     * 加载钱包信息
     */
    void loadPayInfo();

    /**
     * 加载银行卡列表
     */
    void loadBankCards();

    /**
     * 预提交
     */
    void submitOrder(String orderId);

    /**
     * 支付
     */
    void pay(String orderNo);

    void attach(HttpRequester requester, PayView view);
}
