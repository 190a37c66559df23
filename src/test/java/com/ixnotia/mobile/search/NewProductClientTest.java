/*
 * Robolectric tests for the new-products screen and the downstream-clients screen, with a
 * ShopServer rule on the search fixture. Each test logs in, builds the activity, and waits until
 * server data reaches the views before asserting counts, row texts and the intents the rows start.
 * The last test adds a record to the server's new_product table after the first load and calls the
 * fragment's refresh listener. It then checks that the list grows from one row to two.
 */
package com.ixnotia.mobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.NewClientActivity;
import com.ixnotia.mobile.ui.NewProductActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My suppliers' new products and my downstream clients, with the counts the server computes from its records. */
@RunWith(RobolectricTestRunner.class)
public class NewProductClientTest {
    /**
     * A fresh server is built from the search fixture for each test; the tests read and change its
     * tables through shop.server.records.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/search/data.json");

    /** NewProductActivity, as MineFragment starts it (no extras). */
    @Test
    public void newProductsOfMySuppliersWithCounts() throws Exception {
        HomeLogin.login("13800000001", "123456");
        NewProductActivity activity = Robolectric.buildActivity(NewProductActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TextView supplyCount = (TextView) root.findViewById(R.id.tv_supply_count);
        TextView merchantCount = (TextView) root.findViewById(R.id.tv_my_merchant_count);
        // The counts are shown in full-width brackets. The wait needs the supply count to read
        // "（2）" and the merchant count to be non-empty; the exact merchant value is checked after
        // the wait.
        ShopServer.waitFor(() -> "（2）".contentEquals(supplyCount.getText()) && merchantCount.getText().length() > 0);
        assertEquals("（1）", merchantCount.getText().toString());
        assertEquals("（2）", ((TextView) root.findViewById(R.id.tv_my_recommend_merchant_count)).getText().toString());
        ListView list = (ListView) root.findViewById(R.id.listView);
        // populateItems creates the row views, so that the product title can be found in the view
        // tree.
        shadowOf(list).populateItems();
        assertNotNull(Screens.text(root, "不锈钢保温杯"));
        // the row's comment icon shows, with its word, and opens the product with its comments
        ImageView comment = (ImageView) ((View) Screens.text(root, "不锈钢保温杯").getParent()).findViewById(R.id.iv_comment);
        ViewGroup bar = (ViewGroup) comment.getParent();
        assertNotNull(comment.getDrawable());
        // The word is expected to be the sibling placed right after the icon in the same bar.
        View word = bar.getChildAt(bar.indexOfChild(comment) + 1);
        assertEquals("评论", ((TextView) word).getText().toString());
        // a finger on the word 评论
        int[] at = new int[2];
        // getLocationInWindow gives the word's top-left corner in window coordinates; the tap
        // below aims at the centre of its bounds.
        word.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // DOWN and then UP are dispatched from the root view at the same point and time, so the
        // tap reaches whichever view handles touches there, not only the word itself.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            word.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0));
        }
        // A View performs its click through a posted runnable after ACTION_UP, so the main looper
        // is run idle before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isNeedShowComment", false));
        // another follower's feed
        assertNull(Screens.text(root, "牛仔长裤"));
    }

    /** NewClientActivity, as MineFragment starts it: my downstream clients and their total. */
    @Test
    public void myDownstreamClientsWithTotal() throws Exception {
        HomeLogin.login("13800000001", "123456");
        NewClientActivity activity = Robolectric.buildActivity(NewClientActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TextView total = (TextView) root.findViewById(R.id.tv_undering_distributior_total);
        // The total of downstream clients is shown in full-width brackets; the wait ends when it
        // reads "（3）".
        ShopServer.waitFor(() -> "（3）".contentEquals(total.getText()));
        ListView list = (ListView) root.findViewById(R.id.lv_new_guest);
        shadowOf(list).populateItems();
        assertNotNull(Screens.text(root, "赵六便利店"));
        assertNotNull(Screens.text(root, "孙八小卖部"));
        // each row: the client's province and how it relates to me
        assertNotNull(Screens.text(root, "江苏省 推荐客户"));
        assertNull(Screens.text(root, "周九商行"));
    }

    /** 咨询 on a product without pictures opens the chat about that product. */
    @Test
    public void consultOnAProductWithoutPictures() throws Exception {
        HomeLogin.login("13800000001", "123456");
        NewProductActivity activity = Robolectric.buildActivity(NewProductActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.listView);
        // Rows are created again on each poll, because rows made before the data arrived would not
        // contain the product.
        ShopServer.waitFor(() -> {
            shadowOf(list).populateItems();
            return Screens.text(root, "不锈钢保温杯") != null;
        });
        ((View) Screens.text(root, "不锈钢保温杯").getParent()).findViewById(R.id.btn_consultation).performClick();
        // The consult button starts the chat at once, and the product title arrives as
        // context_name.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("不锈钢保温杯", chat.getStringExtra("context_name"));
    }

    /** A pull to refresh on a list that fits the screen loads it again: a product published meanwhile shows. */
    @Test
    public void refreshOfAShortListShowsANewProduct() throws Exception {
        HomeLogin.login("13800000001", "123456");
        NewProductActivity activity = Robolectric.buildActivity(NewProductActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Header and footer views are left out of the count; exactly one product is expected from
        // the first load.
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The activity is laid out, so the list has a real size and its single row fits on the
        // screen.
        ShopViews.layout(activity);
        // The first product is cloned and given a new proID and title, so it counts as a separate
        // product while its other fields stay valid; it reaches the server only after the first
        // load.
        JSONObject product = (JSONObject) shop.server.records("new_product").getJSONObject(0).clone();
        product.put("proID", 5);
        product.put("proTitle", "紫砂茶杯");
        shop.server.records("new_product").add(product);
        // what the swipe calls on a pull
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentByTag("fragment_new_product")).onRefresh();
        // Two rows after the reload mean that the refresh fetched the list again and picked up the
        // added product.
        ShopServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
    }
}
