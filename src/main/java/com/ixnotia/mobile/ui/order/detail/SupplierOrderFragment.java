/*
 * Fills statusMap with the supplier-view display rule for order statuses 0 to 13, after the
 * superclass's onDataLoaded so these entries are written last. No status here sets operation
 * buttons; the rules only choose messages and whether person info is hidden. Order types 12 and 13
 * get no waiting or completion message and the opposite hide flag for most statuses.
 */
package com.ixnotia.mobile.ui.order.detail;

import com.ixnotia.mobile.ui.order.model.OrderStatusModel;

/**
 * 供应商订单
 */
public class SupplierOrderFragment extends BuyerOrderStatuses {

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        OrderStatusModel statusModel;
        statusModel=new OrderStatusModel();
        statusModel.setStatus(0);
        // Types 12 and 13 hide person info at statuses 0, 5 and 6 and show it at 8, 10 and 11, the
        // reverse of every other type.
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(true);
        else statusModel.setHidePersonInfo(false);
        statusMap.put(0,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(1);
        statusModel.setHidePersonInfo(false);
        // The message appears for every type except 12 and 13: type 28 takes the first branch,
        // type 5 the second, and type 12 gets none.
        if(orderDetail.orderType==28) statusModel.setMessages(new String[]{"等待供应商发货"});
        else if(!(orderDetail.orderType==12 || orderDetail.orderType==13))
            statusModel.setMessages(new String[]{"等待供应商发货"});
        statusMap.put(1,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(2);
        statusModel.setHidePersonInfo(false);
        statusMap.put(2,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(3);
        statusModel.setHidePersonInfo(false);
        statusMap.put(3,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(4);
        statusModel.setHidePersonInfo(false);
        // Same exclusion for the completion message: types 12 and 13 leave status 4 without one.
        if (!(orderDetail.orderType==12 || orderDetail.orderType==13))
            statusModel.setMessages(new String[]{"已确认收货，订单交易成功"});

        statusMap.put(4, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(5);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(true);
        else statusModel.setHidePersonInfo(false);
        statusMap.put(5, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(6);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(true);
        else statusModel.setHidePersonInfo(false);
        statusMap.put(6, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(7);
        statusModel.setHidePersonInfo(false);
        statusMap.put(7,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(8);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusMap.put(8,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(9);
        // Status 9 hides person info for all order types.
        statusModel.setHidePersonInfo(true);
        statusMap.put(9,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(10);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusMap.put(10,statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(11);
        if(orderDetail.orderType==12 || orderDetail.orderType==13) statusModel.setHidePersonInfo(false);
        else statusModel.setHidePersonInfo(true);
        statusMap.put(11,statusModel);

        statusModel = new OrderStatusModel();
        // Statuses 12 and 13 show person info for all order types.
        statusModel.setStatus(12);
        statusModel.setHidePersonInfo(false);
        statusMap.put(12, statusModel);

        statusModel = new OrderStatusModel();
        statusModel.setStatus(13);
        statusModel.setHidePersonInfo(false);
        statusMap.put(13, statusModel);
    }
}
