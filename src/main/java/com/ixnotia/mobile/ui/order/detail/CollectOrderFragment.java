/*
 * Builds the per-status display rules for orders seen from the collecting side. It first lets
 * SellerOrderFragment fill statusModels, then overwrites every status from 0 to 13 with a fresh
 * OrderStatusModel. None of the replacements set operation buttons, so the seller buttons put in
 * by the parent (price change, send goods, logistics, comment) are dropped. Only messages and the
 * hide-person-info flag remain, and order types 12 and 13 invert that flag for most statuses.
 */
package com.ixnotia.mobile.ui.order.detail;

import com.ixnotia.mobile.ui.order.model.OrderStatusModel;

/**
 * 服务商订单
 */
public class CollectOrderFragment extends SellerOrderFragment {
    @Override
    protected void onDataLoaded() {
        // Must run first: the puts below replace the parent's entries key by key, and reversing
        // the order would let the parent's models win.
        super.onDataLoaded();
        OrderStatusModel statusModel ;
        statusModel=new OrderStatusModel();
        statusModel.setStatus(0);
        // For type 12 or 13, status 0 hides person info and any other type shows it; statuses 5
        // and 6 follow the same rule, while 3, 8, 10, 11 and 12 use the opposite one.
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(true);
        else statusModel.setHidePersonInfo(false);
        statusModels.put(0,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(1);
        statusModel.setHidePersonInfo(false);
        statusModels.put(1,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(2);
        statusModel.setHidePersonInfo(false);
        // Keeps the parent's waiting message for status 2 but, like every entry here, sets no
        // buttons.
        statusModel.setMessages(new String[]{"等待采购商收货"});
        statusModels.put(2,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(3);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusModels.put(3,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(4);
        statusModel.setHidePersonInfo(false);
        // The completion message is set only for types 12 and 13; for other types status 4 has
        // neither message nor buttons.
        if(orderDetail.orderType==12 || orderDetail.orderType==13)
            statusModel.setMessages(new String[]{"采购商已收货，订单完成"});
        statusModels.put(4,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(5);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(true);
        else statusModel.setHidePersonInfo(false);
        statusModels.put(5,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(6);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(true);
        else statusModel.setHidePersonInfo(false);
        statusModels.put(6,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(7);
        statusModel.setHidePersonInfo(false);
        statusModels.put(7,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(8);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusModels.put(8,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(9);
        // Status 9 hides person info whatever the order type, and status 13 always shows it.
        statusModel.setHidePersonInfo(true);
        statusModels.put(9,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(10);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusModels.put(10,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(11);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusModels.put(11,statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(12);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusModels.put(12, statusModel);

        statusModel =new OrderStatusModel();
        statusModel.setStatus(13);
        statusModel.setHidePersonInfo(false);
        statusModels.put(13, statusModel);
    }
}
