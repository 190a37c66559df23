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

/**
 * Buyer-side order detail. Maps each order state to the messages, action buttons and
 * receiver-detail visibility shown for it.
 */
public class BuyerOrderStatuses extends OrderDetailFragment {

    protected OrderStatusModel currentStatus;
    protected Map<Integer, OrderStatusModel> statusMap = new HashMap<Integer, OrderStatusModel>();
    /**
     * Read once when the fragment is created, so a later change of login user is not picked up.
     */
    LoginUser loginUser = AppContext.getInstance().getLoginUser();

    /**
     * Fills states 0 to 13. This must run before loadCurrentStatus, or every lookup misses and
     * falls back to the empty model.
     */
    @Override
    protected void onDataLoaded() {

        //待付款
        OrderStatusModel orderStatusModel = new OrderStatusModel();
        orderStatusModel.setStatus(0);
        orderStatusModel.setHidePersonInfo(false);
        orderStatusModel.setOperate(new OperateEnum[]{OperateEnum.PAYMENT, OperateEnum.CANCEL});
        statusMap.put(0, orderStatusModel);

        //待发货
        OrderStatusModel orderStatusModel2 = new OrderStatusModel();
        orderStatusModel2.setStatus(1);
        orderStatusModel2.setHidePersonInfo(false);
        orderStatusModel2.setMessages(new String[]{"等待供应商发货"});
        orderStatusModel2.setOperate(new OperateEnum[]{OperateEnum.APPLYREFUND});
        statusMap.put(1, orderStatusModel2);

        //等待收货
        OrderStatusModel orderStatusModel3 = new OrderStatusModel();
        orderStatusModel3.setStatus(2);
        orderStatusModel3.setHidePersonInfo(false);
        orderStatusModel3.setOperate(new OperateEnum[]{OperateEnum.CONFIRMRECEIPT,OperateEnum.LOGISTICS,OperateEnum.CONFIRMFINISH});
        statusMap.put(2, orderStatusModel3);

        OrderStatusModel orderStatusModel4 = new OrderStatusModel();
        orderStatusModel4.setStatus(3);
        orderStatusModel4.setHidePersonInfo(false);
        orderStatusModel4.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS,OperateEnum.APPLYCANCEL});
        statusMap.put(3, orderStatusModel4);

        //完成
        OrderStatusModel orderStatusModel5 = new OrderStatusModel();
        orderStatusModel5.setStatus(4);
        orderStatusModel5.setHidePersonInfo(false);
        orderStatusModel5.setMessages(new String[]{"已确认收货，订单交易成功"});
        orderStatusModel5.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS,OperateEnum.COMMENT});
        statusMap.put(4, orderStatusModel5);

        OrderStatusModel orderStatusModel6 = new OrderStatusModel();
        orderStatusModel6.setStatus(5);
        orderStatusModel6.setHidePersonInfo(false);
        // Cancelling a refund is offered in state 5 only when isShow == 1.
        if(orderDetail.isShow==1){
            orderStatusModel6.setOperate(new OperateEnum[]{OperateEnum.CANCELREFUND});
        }
        statusMap.put(5, orderStatusModel6);

        OrderStatusModel orderStatusModel7 = new OrderStatusModel();
        orderStatusModel7.setStatus(6);
        orderStatusModel7.setHidePersonInfo(false);
        // In state 6 the refund button appears only when isShowSupply == 1.
        if(orderDetail.isShowSupply==1){
            orderStatusModel7.setOperate(new OperateEnum[]{OperateEnum.APPLYCANCEL});
        }
        statusMap.put(6, orderStatusModel7);

        OrderStatusModel orderStatusModel8 = new OrderStatusModel();
        orderStatusModel8.setStatus(7);
        orderStatusModel8.setHidePersonInfo(false);
        statusMap.put(7, orderStatusModel8);

        OrderStatusModel orderStatusModel9 = new OrderStatusModel();
        orderStatusModel9.setStatus(8);
        orderStatusModel9.setHidePersonInfo(true);
        statusMap.put(8, orderStatusModel9);

        OrderStatusModel orderStatusModel10 = new OrderStatusModel();
        orderStatusModel10.setStatus(9);
        orderStatusModel10.setHidePersonInfo(true);
        statusMap.put(9, orderStatusModel10);

        OrderStatusModel orderStatusModel11 = new OrderStatusModel();
        orderStatusModel11.setStatus(10);
        orderStatusModel11.setHidePersonInfo(true);
        statusMap.put(10, orderStatusModel11);

        OrderStatusModel orderStatusModel12 = new OrderStatusModel();
        orderStatusModel12.setStatus(11);
        orderStatusModel12.setHidePersonInfo(true);
        statusMap.put(11, orderStatusModel12);

        OrderStatusModel orderStatusModel13 = new OrderStatusModel();
        orderStatusModel13.setStatus(12);
        orderStatusModel13.setHidePersonInfo(false);
        statusMap.put(12, orderStatusModel13);

        OrderStatusModel orderStatusModel14 = new OrderStatusModel();
        orderStatusModel14.setStatus(13);
        orderStatusModel14.setHidePersonInfo(false);
        statusMap.put(13, orderStatusModel14);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on orderDetail being set and statusMap being filled by this point, since the
        // state lookup happens immediately.
        loadCurrentStatus();
    }

    @Override
    protected void initData() {
        super.initData();
        // Messages are added before operation buttons, so they appear first in operateLayout.
        addMessageViews();
        addOperateViews();
    }

    protected void loadCurrentStatus() {
        // A state with no entry gets a blank model, which adds no messages and no buttons.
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
        // Every view routed here must carry its OperateEnum under the R.id.cv_btn tag.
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
            // APPLYCANCEL starts the same refund flow as APPLYREFUND.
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
        // Receiver-detail visibility follows the status picked in loadCurrentStatus.
        return currentStatus.getHidePersonInfo();
    }

    private void confirmFinish(int orderType,int state){
        // Confirms through the receive endpoint, identifying the order under the "supplierOrderId"
        // key. The orderType and state arguments are not used.
        showActionDialog(ApiUrls.CONFIRM_RECEIVE_URL, this.getResources().getString(R.string.txt_sure_for_receive_and_finish),
                getActivity().getResources().getString(R.string.txt_receive_success),
                getActivity().getResources().getString(R.string.txt_receive_fail), "supplierOrderId");
    }

    //进行评价
    private void openCommentPage(String orderNo) {
        String baseUrl = UrlConfig.getUrl(getActivity(), "OKWWAPURL_PURCHASE_COMMENTURL");
        // Fills the {orderno} placeholder. For example, "…/comment?no={orderno}" with "12345"
        // becomes "…/comment?no=12345". An empty or null base URL is passed through unchanged.
        String url = !TextUtils.isEmpty(baseUrl) ? baseUrl.replaceAll("\\{orderno\\}", orderNo) : baseUrl;
        Intent intent = new Intent(getActivity(), WebExActivity.class);
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
    }


}
