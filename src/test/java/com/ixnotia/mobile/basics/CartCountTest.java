package com.ixnotia.mobile.basics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MySmallStoreGoodsDetailActivity;
import com.ixnotia.mobile.util.DisplayUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** CartCountManager under the legacy product page's buy button: the cart badge and the user's cart lines. */
@RunWith(RobolectricTestRunner.class)
public class CartCountTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/basics/data.json");

    @After
    public void logOut() {
        AppContext.getInstance().setLoginUser(null);
    }

    /** The same product added again grows its one cart line and the badge, up to its stock (2); a third is refused. */
    @Test
    public void repeatedAddsGrowOneLineUpToTheStock() throws Exception {
        HomeLogin.login("13800000001", "123456");
        // as MySmallStoreActivity hands on a tapped product
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), MySmallStoreGoodsDetailActivity.class);
        detail.putExtra("goodsItem", "{\"id\":401,\"proNum\":4001,\"name\":\"白瓷茶壶\",\"price\":80.0}");
        MySmallStoreGoodsDetailActivity page = Robolectric.buildActivity(MySmallStoreGoodsDetailActivity.class, detail)
                .setup().get();
        ShopServer.waitFor(() -> page.viewPager.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) page.getWindow().getDecorView().findViewById(R.id.tv_tip_goods_count);

        // GoodsDetailActivity's 购物车 (its onShopCartcallBack is not this screen's) is not offered here
        assertEquals(View.GONE, page.findViewById(R.id.btn_cart).getVisibility());
        page.findViewById(R.id.btn_buy).performClick();
        page.findViewById(R.id.btn_buy).performClick();
        assertEquals("2", badge.getText().toString());
        page.findViewById(R.id.btn_buy).performClick();
        assertEquals(page.getString(R.string.shopping_no_stackcount), ShadowToast.getTextOfLatestToast());
        assertEquals("2", badge.getText().toString());

        List<PurchasedItem> lines = new CartCountManager(page, DisplayUtils.getUserId()).listPurchasedItems();
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getQuantity());
        assertEquals(401, lines.get(0).getId());
    }
}
