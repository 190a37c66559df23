/*
 * Fills statusMap with the buyer-side display rule for each order status from 0 to 13. Each rule
 * gives the buttons to offer, the messages to show and whether the other party's person info is
 * hidden. Early statuses offer payment, cancellation, receipt confirmation or logistics, and
 * statuses 8 to 11 hide person info.
 */
package com.ixnotia.mobile.ui.order.detail;

import com.ixnotia.mobile.ui.order.model.OperateEnum;
import com.ixnotia.mobile.ui.order.model.OrderStatusModel;

/**
 * 采购商订单
 */
public class PurchaseOrderFragment extends BuyerOrderStatuses {

    @Override
    protected void onDataLoaded() {
        // Called before the puts below, so the superclass cannot overwrite these models
        // afterwards.
        super.onDataLoaded();
        OrderStatusModel statusModel;
        statusModel=new OrderStatusModel();
        statusModel.setStatus(0);
        statusModel.setHidePersonInfo(false);
        statusModel.setOperate(new OperateEnum[]{OperateEnum.PAYMENT, OperateEnum.CANCEL});
        statusMap.put(0,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(1);
        statusModel.setHidePersonInfo(false);
        statusModel.setMessages(new String[]{"等待供应商发货"});
        statusMap.put(1,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(2);
        statusModel.setHidePersonInfo(false);
        // Status 2 offers receipt confirmation plus logistics; status 3 keeps only logistics, and
        // status 4 adds a message to it.
        statusModel.setOperate(new OperateEnum[]{OperateEnum.CONFIRMRECEIPT, OperateEnum.LOGISTICS });
        statusMap.put(2,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(3);
        statusModel.setHidePersonInfo(false);
        statusModel.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        statusMap.put(3,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(4);
        statusModel.setHidePersonInfo(false);
        statusModel.setMessages(new String[]{"已确认收货，订单交易成功"});
        statusModel.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS });
        statusMap.put(4, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(5);
        statusModel.setHidePersonInfo(false);

        // The cancel-refund button appears only when isShow equals 1; any other value leaves
        // status 5 with no buttons.
        if (orderDetail.isShow == 1) {
            statusModel.setOperate(new OperateEnum[]{OperateEnum.CANCELREFUND});
        }
        statusMap.put(5, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(6);
        statusModel.setHidePersonInfo(false);
        statusMap.put(6, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(7);
        statusModel.setHidePersonInfo(false);
        statusMap.put(7,statusModel);

        // Statuses 8 to 11 hide person info; 12 and 13 show it again.
        statusModel = new OrderStatusModel();
        statusModel.setStatus(8);
        statusModel.setHidePersonInfo(true);
        statusMap.put(8,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(9);
        statusModel.setHidePersonInfo(true);
        statusMap.put(9,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(10);
        statusModel.setHidePersonInfo(true);
        statusMap.put(10,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(11);
        statusModel.setHidePersonInfo(true);
        statusMap.put(11,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(12);
        statusModel.setHidePersonInfo(false);
        statusMap.put(12, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(13);
        statusModel.setHidePersonInfo(false);
        statusMap.put(13, statusModel);
    }
}
