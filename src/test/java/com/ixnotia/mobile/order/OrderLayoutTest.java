package com.ixnotia.mobile.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.shop.ShopLogin;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9's screens as drawn: the operate button's title is on the button; the order list draws its rows. */
@RunWith(RobolectricTestRunner.class)
public class OrderLayoutTest {
    @Rule
    public ShopServer shop = new ShopServer(Orders.DATA);

    @Test
    public void operateTitleSitsOnItsButton() throws Exception {
        ShopLogin.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("supplierOrderId", "9001");
        intent.putExtra("isSell", 1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> ShopViews.withText(detail.getWindow().getDecorView(), "取消订单") != null);
        ShopViews.layout(detail);
        View title = ShopViews.withText(detail.getWindow().getDecorView(), "取消订单");
        assertEquals(R.id.cv_btn, ((View) title.getParent()).getId());
        assertTrue(title.getHeight() > 0);
    }

    @Test
    public void orderListDrawsItsRows() throws Exception {
        ShopLogin.login("13800000001", "123456");
        OrdersListActivity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ShopViews.layout(orders);
        System.out.println("order list height " + list.getHeight() + ", rows drawn " + list.getChildCount());
        assertTrue(list.getHeight() > 0);
        assertTrue(ShopViews.texts(list).contains("不锈钢保温杯"));
    }
}
