/*
 * Maps each buyer order state from 0 to 13 to the notes and buttons shown on the order detail
 * page, and to whether the receiver's details are hidden. onDataLoaded fills statusMap using flags
 * on the loaded orderDetail. onCreate then picks the entry for the order's state into
 * currentStatus, and initData adds its notes and then its buttons to operateLayout. A click is
 * routed by the OperateEnum in the button's tag to the matching action; confirmFinish and
 * openCommentPage are the only ones defined here.
 */
package com.ixnotia.mobile.ui.order.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.ui.order.model.OperateEnum;
import com.ixnotia.mobile.ui.order.model.OrderStatusModel;
import com.ixnotia.mobile.utils.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class BuyerOrderStatuses extends OrderDetailFragment {

    /**
     * Set by loadCurrentStatus and read by the add methods and isPersonInfoHidden, so it must be
     * set before any of them runs.
     */
    protected OrderStatusModel currentStatus;
    /**
     * Keyed by the numeric order state that orderDetail.getState() returns, and filled by
     * onDataLoaded.
     */
    protected Map<Integer, OrderStatusModel> statusMap = new HashMap<Integer, OrderStatusModel>();
    LoginUser loginUser = AppContext.getInstance().getLoginUser();

    @Override
    protected void onDataLoaded() {

        //待付款
        OrderStatusModel status0 = new OrderStatusModel();
        status0.setStatus(0);
        status0.setHidePersonInfo(false);
        status0.setOperate(new OperateEnum[]{OperateEnum.PAYMENT, OperateEnum.CANCEL});
        statusMap.put(0, status0);

        //待发货
        OrderStatusModel status1 = new OrderStatusModel();
        status1.setStatus(1);
        status1.setHidePersonInfo(false);
        status1.setMessages(new String[]{"等待供应商发货"});
        status1.setOperate(new OperateEnum[]{OperateEnum.APPLYREFUND});
        statusMap.put(1, status1);

        //等待收货
        OrderStatusModel status2 = new OrderStatusModel();
        status2.setStatus(2);
        status2.setHidePersonInfo(false);
        // Awaiting receipt offers three buttons, added in this order: confirm receipt, logistics,
        // confirm finish.
        status2.setOperate(new OperateEnum[]{OperateEnum.CONFIRMRECEIPT,OperateEnum.LOGISTICS,OperateEnum.CONFIRMFINISH});
        statusMap.put(2, status2);

        OrderStatusModel status3 = new OrderStatusModel();
        status3.setStatus(3);
        status3.setHidePersonInfo(false);
        // APPLYCANCEL leads to startDrawback in onClick, just as APPLYREFUND does.
        status3.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS,OperateEnum.APPLYCANCEL});
        statusMap.put(3, status3);

        //完成
        OrderStatusModel status4 = new OrderStatusModel();
        status4.setStatus(4);
        status4.setHidePersonInfo(false);
        status4.setMessages(new String[]{"已确认收货，订单交易成功"});
        status4.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS,OperateEnum.COMMENT});
        statusMap.put(4, status4);

        OrderStatusModel status5 = new OrderStatusModel();
        status5.setStatus(5);
        status5.setHidePersonInfo(false);
        // The cancel-refund button appears only when isShow is 1; any other value leaves state 5
        // with no buttons.
        if(orderDetail.isShow==1){
            status5.setOperate(new OperateEnum[]{OperateEnum.CANCELREFUND});
        }
        statusMap.put(5, status5);

        OrderStatusModel status6 = new OrderStatusModel();
        status6.setStatus(6);
        status6.setHidePersonInfo(false);
        // The apply-cancel button needs isShowSupply equal to 1; otherwise state 6 has no buttons.
        if(orderDetail.isShowSupply==1){
            status6.setOperate(new OperateEnum[]{OperateEnum.APPLYCANCEL});
        }
        statusMap.put(6, status6);

        // States 7 to 13 carry no notes or buttons, and states 8 to 11 also hide the receiver's
        // details.
        OrderStatusModel status7 = new OrderStatusModel();
        status7.setStatus(7);
        status7.setHidePersonInfo(false);
        statusMap.put(7, status7);

        OrderStatusModel status8 = new OrderStatusModel();
        status8.setStatus(8);
        status8.setHidePersonInfo(true);
        statusMap.put(8, status8);

        OrderStatusModel status9 = new OrderStatusModel();
        status9.setStatus(9);
        status9.setHidePersonInfo(true);
        statusMap.put(9, status9);

        OrderStatusModel status10 = new OrderStatusModel();
        status10.setStatus(10);
        status10.setHidePersonInfo(true);
        statusMap.put(10, status10);

        OrderStatusModel status11 = new OrderStatusModel();
        status11.setStatus(11);
        status11.setHidePersonInfo(true);
        statusMap.put(11, status11);

        OrderStatusModel status12 = new OrderStatusModel();
        status12.setStatus(12);
        status12.setHidePersonInfo(false);
        statusMap.put(12, status12);

        OrderStatusModel status13 = new OrderStatusModel();
        status13.setStatus(13);
        status13.setHidePersonInfo(false);
        statusMap.put(13, status13);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate and needs orderDetail to be set. A state with no entry in
        // statusMap at this point yields an empty model.
        loadCurrentStatus();
    }

    @Override
    protected void initData() {
        super.initData();
        // Notes are added before buttons, so they come first in operateLayout.
        addMessageViews();
        addOperateViews();
    }

    protected void loadCurrentStatus() {
        // Example: state 2 gives the three-button model. State 20 has no entry, so a new empty
        // model takes its place and nothing is added to the layout.
        currentStatus = statusMap.get(orderDetail.getState());
        if (currentStatus == null) {
            currentStatus = new OrderStatusModel();
        }
        onStatusLoaded();
    }

    // Hook for subclasses, called once the current status is known
    protected void onStatusLoaded() {
    }

    public void addMessageViews() {
        String[] messages = currentStatus.getMessages();
        if (messages != null && messages.length > 0) {
            for (String message : messages) {
                operateLayout.addView(createMessageButton(message));
            }
        }
    }

    protected void addOperateViews() {
        OperateEnum[] operates = currentStatus.getOperate();
        if (operates != null && operates.length > 0) {
            for (OperateEnum operate : operates) {
                operateLayout.addView(createOperateButton(operate));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each routed view must carry its OperateEnum as a tag under R.id.cv_btn. A missing tag
        // gives null, and a switch on a null enum throws NullPointerException.
        OperateEnum operate = (OperateEnum) v.getTag(R.id.cv_btn);
        switch (operate) {
            case PAYMENT:
                //待付款
                payOrder();
                break;
            case CANCEL:
                //取消订单
                cancelOrder();
                break;
            case PRICECHANGED:
                //修改价格
                changePrice();
                break;
            case SENDGOODS:
                //发货
                sendDelivery();
                break;
            case APPLYREFUND:
                //申请退款
                startDrawback();
                break;
            case CONFIRMRECEIPT:
                //确认收货
                confirmReceipt(1,orderDetail.orderType,orderDetail.state);
                break;
            case CONFIRMFINISH:
                confirmFinish(orderDetail.orderType,orderDetail.state);
                break;
            case COMMENT:
                //进行评论
                openCommentPage(orderDetail.getSupplierOrderId());
                break;
            case LOGISTICS:
                //查看物流
                viewLogistics();
                break;
            case CANCELREFUND:
                //取消退款
                cancelRefund();
                break;
            case APPLYCANCEL:
                //申请退款
                startDrawback();
                break;
            case PAYMENTTAIL:
                //缴纳尾款
                payBalance();
                break;
            case PURCHASERPAYMENT:
                //采购商付款
                confirmTailPayment();
                break;
            case CONFIRMORDER:
                //采购商确认订单
                showConfirmDialog(1);
                break;
            case REFUSE:
                //采购商拒绝订单
                rejectOrder();
                break;
            default:
                break;
        }
    }


    @Override
    protected boolean isPersonInfoHidden() {
        // Reads the flag that onDataLoaded set for the state chosen by loadCurrentStatus.
        return currentStatus.getHidePersonInfo();
    }

    private void confirmFinish(int orderType,int state){
        // Passes the confirm-receive URL, three texts from string resources and the key
        // "supplierOrderId" to the inherited showActionDialog.
        showActionDialog(ApiUrls.CONFIRM_RECEIVE_URL, this.getResources().getString(R.string.txt_sure_for_receive_and_finish),
                getActivity().getResources().getString(R.string.txt_receive_success),
                getActivity().getResources().getString(R.string.txt_receive_fail), "supplierOrderId");
    }

    //进行评价
    private void openCommentPage(String orderNo) {
        // The template URL comes from UrlConfig under this key, and every "{orderno}" in it is
        // replaced. For example, "comment?no={orderno}" with "A1" becomes "comment?no=A1". A null
        // or empty template is passed on unchanged.
        String baseUrl = UrlConfig.getUrl(getActivity(), "OKWWAPURL_PURCHASE_COMMENTURL");
        String url = !TextUtils.isEmpty(baseUrl) ? baseUrl.replaceAll("\\{orderno\\}", orderNo) : baseUrl;
        Intent intent = new Intent(getActivity(), WebExActivity.class);
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
    }


}
