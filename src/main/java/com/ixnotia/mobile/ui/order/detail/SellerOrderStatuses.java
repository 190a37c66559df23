/*
 * Sets the seller's view of each order state from 0 to 13 by adding models to the inherited
 * statusModels, after the base class's own onDataLoaded has run. Buttons for states 1, 2, 3 and 5
 * depend on the logged-in user's roles, and for state 5 also on orderDetail.isShipments.
 */
package com.ixnotia.mobile.ui.order.detail;

import com.ixnotia.mobile.ui.order.model.OperateEnum;
import com.ixnotia.mobile.ui.order.model.OrderStatusModel;

public class SellerOrderStatuses extends SellerOrderFragment {

    @Override
    protected void onDataLoaded() {
        // Runs first, before the inherited user and orderDetail are read below.
        super.onDataLoaded();

        OrderStatusModel status0 = new OrderStatusModel();
        status0.setStatus(0);
        status0.setHidePersonInfo(false);
        status0.setOperate(new OperateEnum[]{OperateEnum.PRICECHANGED});
        statusModels.put(0, status0);

        OrderStatusModel status1 = new OrderStatusModel();
        status1.setStatus(1);
        status1.setHidePersonInfo(false);

        // Buttons go to users for whom isAgentBrandSupplier is true, whatever their other roles,
        // and to users with none of the five roles. A brand agent, captain, castellan candidate or
        // castellan without isAgentBrandSupplier gets none. For example, a captain who is also an
        // agent brand supplier takes the second branch and gets the button.
        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            status1.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        } else if (user.isAgentBrandSupplier()) {
            status1.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        }
        statusModels.put(1, status1);

        OrderStatusModel status2 = new OrderStatusModel();
        status2.setStatus(2);
        status2.setHidePersonInfo(false);
        // The note shows for every role; only the logistics button follows the role check.
        status2.setMessages(new String[]{"等待采购商收货"});
        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            status2.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        } else if (user.isAgentBrandSupplier()) {
            status2.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        }
        statusModels.put(2, status2);

        OrderStatusModel status3 = new OrderStatusModel();
        status3.setStatus(3);
        // Unlike the buyer side, state 3 hides the receiver's details here, and so does state 12.
        status3.setHidePersonInfo(true);


        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            status3.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        } else if (user.isAgentBrandSupplier()) {
            status3.setOperate(new OperateEnum[]{OperateEnum.LOGISTICS});
        }
        statusModels.put(3, status3);

        OrderStatusModel status4 = new OrderStatusModel();
        status4.setStatus(4);
        status4.setHidePersonInfo(false);

        statusModels.put(4, status4);

        OrderStatusModel status5 = new OrderStatusModel();
        status5.setStatus(5);
        status5.setHidePersonInfo(false);
        if (!user.isAgentBrandSupplier() && !user.isBrandAgent() && !user.isCaptain() && !user.isCastellanCandidate() && !user.isCastellan()) {
            // Send goods in state 5 also needs isShipments equal to 1; any other value leaves no
            // buttons, whatever the role.
            if (orderDetail.isShipments == 1) {
                status5.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
            }
        } else if (user.isAgentBrandSupplier()) {
            if (orderDetail.isShipments == 1)
                status5.setOperate(new OperateEnum[]{OperateEnum.SENDGOODS});
        }
        statusModels.put(5, status5);

        // States 4 and 6 to 13 get no notes or buttons, and states 8 to 12 hide the receiver's
        // details.
        OrderStatusModel status6 = new OrderStatusModel();
        status6.setStatus(6);
        status6.setHidePersonInfo(false);
        statusModels.put(6, status6);

        OrderStatusModel status7 = new OrderStatusModel();
        status7.setStatus(7);
        status7.setHidePersonInfo(false);
        statusModels.put(7, status7);

        OrderStatusModel status8 = new OrderStatusModel();
        status8.setStatus(8);
        status8.setHidePersonInfo(true);
        statusModels.put(8, status8);

        OrderStatusModel status9 = new OrderStatusModel();
        status9.setStatus(9);
        status9.setHidePersonInfo(true);
        statusModels.put(9, status9);

        OrderStatusModel status10 = new OrderStatusModel();
        status10.setStatus(10);
        status10.setHidePersonInfo(true);
        statusModels.put(10, status10);

        OrderStatusModel status11 = new OrderStatusModel();
        status11.setStatus(11);
        status11.setHidePersonInfo(true);
        statusModels.put(11, status11);

        OrderStatusModel status12 = new OrderStatusModel();
        status12.setStatus(12);
        status12.setHidePersonInfo(true);
        statusModels.put(12, status12);

        OrderStatusModel status13 = new OrderStatusModel();
        status13.setStatus(13);
        status13.setHidePersonInfo(false);
        statusModels.put(13, status13);

    }
}
