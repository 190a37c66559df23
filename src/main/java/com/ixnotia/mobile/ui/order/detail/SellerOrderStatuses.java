package com.ixnotia.mobile.ui.order.detail;

import com.ixnotia.mobile.ui.order.model.OperateEnum;
import com.ixnotia.mobile.ui.order.model.OrderStatusModel;

/**
 * Seller-side status table, keyed by order state 0 to 13. Entries put here replace any under the
 * same key filled by super.onDataLoaded().
 */
public class SellerOrderStatuses extends SellerOrderFragment {

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();

        OrderStatusModel orderStatusModel = new OrderStatusModel();
        orderStatusModel.setStatus(0);
        orderStatusModel.setHidePersonInfo(false);
        orderStatusModel.setOperate(new OperateEnum[]{OperateEnum.PRICECHANGED});
        // In state 0 the seller can only change the price.
        statusModels.put(0, orderStatusModel);

        OrderStatusModel orderStatusModel2 = new OrderStatusModel();
        orderStatusModel2.setStatus(1);
        orderStatusModel2.setHidePersonInfo(false);

        // A button is attached only for agent brand suppliers, or for users holding none of the
        // five roles. Any other role gets no button in this state. The same rule is repeated for
        // states 2, 3 and 5.
        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            orderStatusModel2.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        } else if (user.isAgentBrandSupplier()) {
            orderStatusModel2.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        }
        statusModels.put(1, orderStatusModel2);

        OrderStatusModel orderStatusModel3 = new OrderStatusModel();
        orderStatusModel3.setStatus(2);
        orderStatusModel3.setHidePersonInfo(false);
        // State 2 shows a waiting-for-buyer message as well as the logistics button.
        orderStatusModel3.setMessages(new String[]{"等待采购商收货"});
        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            orderStatusModel3.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        } else if (user.isAgentBrandSupplier()) {
            orderStatusModel3.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        }
        statusModels.put(2, orderStatusModel3);

        OrderStatusModel orderStatusModel4 = new OrderStatusModel();
        orderStatusModel4.setStatus(3);
        // Receiver details are hidden in states 3 and 8 to 12. Every other state shows them.
        orderStatusModel4.setHidePersonInfo(true);


        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            orderStatusModel4.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        } else if (user.isAgentBrandSupplier()) {
            orderStatusModel4.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        }
        statusModels.put(3, orderStatusModel4);

        OrderStatusModel orderStatusModel5 = new OrderStatusModel();
        orderStatusModel5.setStatus(4);
        orderStatusModel5.setHidePersonInfo(false);

        // States 4, 6, 7 and 13 carry no buttons or messages.
        statusModels.put(4, orderStatusModel5);

        OrderStatusModel orderStatusModel6 = new OrderStatusModel();
        orderStatusModel6.setStatus(5);
        orderStatusModel6.setHidePersonInfo(false);
        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            // State 5 offers shipping only when the order detail has isShipments == 1, on top of
            // the role check.
            if (orderDetail.isShipments == 1) {
                orderStatusModel6.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
            }
        } else if (user.isAgentBrandSupplier()) {
            if (orderDetail.isShipments == 1)
                orderStatusModel6.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        }
        statusModels.put(5, orderStatusModel6);

        OrderStatusModel orderStatusModel7 = new OrderStatusModel();
        orderStatusModel7.setStatus(6);
        orderStatusModel7.setHidePersonInfo(false);
        statusModels.put(6, orderStatusModel7);

        OrderStatusModel orderStatusModel8 = new OrderStatusModel();
        orderStatusModel8.setStatus(7);
        orderStatusModel8.setHidePersonInfo(false);
        statusModels.put(7, orderStatusModel8);

        OrderStatusModel orderStatusModel9 = new OrderStatusModel();
        orderStatusModel9.setStatus(8);
        orderStatusModel9.setHidePersonInfo(true);
        statusModels.put(8, orderStatusModel9);

        OrderStatusModel orderStatusModel10 = new OrderStatusModel();
        orderStatusModel10.setStatus(9);
        orderStatusModel10.setHidePersonInfo(true);
        statusModels.put(9, orderStatusModel10);

        OrderStatusModel orderStatusModel11 = new OrderStatusModel();
        orderStatusModel11.setStatus(10);
        orderStatusModel11.setHidePersonInfo(true);
        statusModels.put(10, orderStatusModel11);

        OrderStatusModel orderStatusModel12 = new OrderStatusModel();
        orderStatusModel12.setStatus(11);
        orderStatusModel12.setHidePersonInfo(true);
        statusModels.put(11, orderStatusModel12);

        OrderStatusModel orderStatusModel13 = new OrderStatusModel();
        orderStatusModel13.setStatus(12);
        orderStatusModel13.setHidePersonInfo(true);
        statusModels.put(12, orderStatusModel13);

        OrderStatusModel orderStatusModel14 = new OrderStatusModel();
        orderStatusModel14.setStatus(13);
        orderStatusModel14.setHidePersonInfo(false);
        statusModels.put(13, orderStatusModel14);

    }
}
