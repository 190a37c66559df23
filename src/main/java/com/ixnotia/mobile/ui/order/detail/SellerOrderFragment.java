/*
 * Drives the seller's order detail screen from a table keyed by order state. onDataLoaded fills
 * statusModels with one OrderStatusModel per state 0 to 13, loadCurrentStatus picks the one for
 * orderDetail's state, and initData turns its messages and operations into views in operateLayout.
 * Button taps come back to onClick, which maps the OperateEnum stored on the view to the matching
 * action. isPersonInfoHidden reports the chosen model's flag, so subclasses change the screen by
 * overriding onDataLoaded and replacing map entries.
 */
package com.ixnotia.mobile.ui.order.detail;

import android.os.Bundle;
import android.view.View;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.ui.order.model.OperateEnum;
import com.ixnotia.mobile.ui.order.model.OrderStatusModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 卖家订单
 */
public class SellerOrderFragment extends OrderDetailFragment {
    /**
     * Keyed by the value of orderDetail.getState(); subclasses replace entries after calling
     * super.onDataLoaded.
     */
    protected Map<Integer,OrderStatusModel> statusModels=new HashMap<Integer, OrderStatusModel>();
    /**
     * Never null once loadCurrentStatus has run, because a state with no entry falls back to a
     * blank model.
     */
    protected OrderStatusModel currentStatus;
    /**
     * Read once from AppContext when the fragment instance is constructed.
     */
    LoginUser user= AppContext.getInstance().getLoginUser();

    @Override
    protected void onDataLoaded() {
        OrderStatusModel statusModel ;
        statusModel=new OrderStatusModel();
        statusModel.setStatus(0);
        statusModel.setHidePersonInfo(false);
        statusModel.setOperate(new OperateEnum[]{OperateEnum.PRICECHANGED});
        statusModels.put(0,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(1);
        statusModel.setHidePersonInfo(false);
        statusModel.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        statusModels.put(1,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(2);
        statusModel.setHidePersonInfo(false);
        statusModel.setMessages(new String[]{"等待采购商收货"});
        statusModel.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        statusModels.put(2,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(3);
        statusModel.setHidePersonInfo(true);
        statusModels.put(3,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(4);
        statusModel.setHidePersonInfo(false);
        statusModel.setOperate(new OperateEnum[]{OperateEnum.COMMENT});
        statusModels.put(4,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(5);
        statusModel.setHidePersonInfo(false);
        // The send-goods button for status 5 appears only when isShipments equals 1; otherwise
        // status 5 has no buttons.
        if(orderDetail.isShipments == 1)
        statusModel.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        statusModels.put(5,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(6);
        statusModel.setHidePersonInfo(false);
        statusModels.put(6,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(7);
        statusModel.setHidePersonInfo(false);
        statusModels.put(7,statusModel);

        // Statuses 8 to 12 hide person info; 13 shows it.
        statusModel =new OrderStatusModel();
        statusModel.setStatus(8);
        statusModel.setHidePersonInfo(true);
        statusModels.put(8,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(9);
        statusModel.setHidePersonInfo(true);
        statusModels.put(9,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(10);
        statusModel.setHidePersonInfo(true);
        statusModels.put(10,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(11);
        statusModel.setHidePersonInfo(true);
        statusModels.put(11,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(12);
        statusModel.setHidePersonInfo(true);
        statusModels.put(12, statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(13);
        statusModel.setHidePersonInfo(false);
        statusModels.put(13, statusModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the parent's onCreate, so orderDetail must already be set, and the
        // lookup only sees entries that are in statusModels by then.
        loadCurrentStatus();
    }

    @Override
    protected void initData() {
        super.initData();
        // Messages are added before operation buttons, so they appear first in operateLayout; both
        // read currentStatus, so loadCurrentStatus must have run.
        addMessageViews();
        addOperateViews();
    }

    /*pick the status model for the order's current state*/
    protected void loadCurrentStatus(){
        // Example: state 20 has no entry, so get returns null and a blank model is used instead,
        // keeping later callers free of null checks.
        currentStatus=statusModels.get(orderDetail.getState());
        if(currentStatus==null){
            currentStatus=new OrderStatusModel();
        }
        // Hook for subclasses, called only after currentStatus is assigned.
        onStatusReady();
    }

    protected void onStatusReady(){

    }

    public void addMessageViews(){
        String[] texts=currentStatus.getMessages();
        if(texts!=null && texts.length>0){
            for(String s : texts){
                operateLayout.addView(createMessageButton(s));
            }
        }
    }

    protected void addOperateViews(){
        OperateEnum[] operates=currentStatus.getOperate();

        if (operates!=null && operates.length>0) {
            for(OperateEnum operate : operates){
                operateLayout.addView(createOperateButton(operate));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The operation comes from the tag stored under R.id.cv_btn on the tapped view; every view
        // routed here needs that tag, since switching on a null enum throws.
        OperateEnum operate = (OperateEnum)view.getTag(R.id.cv_btn);
        switch (operate){
            case PAYMENT:
                payOrder();
                break;
            case CANCEL:
                cancelOrder();
                break;
            case PRICECHANGED:
                changePrice();
                break;
            case SENDGOODS:
                sendDelivery();
                break;
            // APPLYREFUND and APPLYCANCEL both go to startDrawback().
            case APPLYREFUND:
                startDrawback();
                break;
            case CONFIRMRECEIPT :
                // Passes the literal 2 with the order's type and state to confirmReceipt.
                confirmReceipt(2, orderDetail.orderType, orderDetail.state);
                break;
            case LOGISTICS:
                viewLogistics();
                break;
            case CANCELREFUND:
                cancelRefund();
                break;
            case APPLYCANCEL:
                startDrawback();
                break;
            case PAYMENTTAIL:
                payBalance();
                break;
            case PURCHASERPAYMENT:
                confirmTailPayment();
                break;
            case CONFIRMORDER:
                showConfirmDialog(1);
                break;
            case REFUSE:
                rejectOrder();
                break;
            // Operations with no case, such as COMMENT, do nothing here.
            default:
                break;
        }
    }

    @Override
    protected boolean isPersonInfoHidden() {
        // Relies on loadCurrentStatus having run; before that currentStatus is null.
        return currentStatus.getHidePersonInfo();
    }
}
