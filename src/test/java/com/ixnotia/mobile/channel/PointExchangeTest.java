/*
 * One Robolectric test of exchanging supplier points as user 20004, against a ShopServer rule
 * seeded from Chan.DATA. The screen loads the account and takes an amount that must be a whole
 * multiple of 100. It then sends the exchange, which is stored under point_exchange, and reloads
 * the account.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.rebate.PointExchangeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Exchange supplier points (PointExchangeActivity, declared in the manifest, started directly). */
@RunWith(RobolectricTestRunner.class)
public class PointExchangeTest {
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    @Test
    public void exchangeOnlyWholeHundreds() throws Exception {
        Chan.login("20004", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointExchangeActivity.class)
                .putExtra(PointExchangeActivity.EXTRA_TYPE, PointExchangeActivity.TYPE_SUPPLIER);
        final Activity a = Robolectric.buildActivity(PointExchangeActivity.class, intent).setup().get();
        ShopServer.waitFor(() -> "1234.50".equals(((TextView) a.findViewById(R.id.tv_residue)).getText().toString()));
        // The exchangeable amount is the balance rounded down to whole hundreds, so 1234.50 gives
        // 1200.00.
        assertEquals("1200.00", ((TextView) a.findViewById(R.id.tv_exchange)).getText().toString());

        ((EditText) a.findViewById(R.id.et_num)).setText("250");
        a.findViewById(R.id.cv_exchange).performClick();
        // 250 is not a multiple of 100, so the screen refuses it with a toast.
        assertEquals("请输入100的整倍数", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_num)).setText("");
        a.findViewById(R.id.cv_exchange).performClick();
        // An empty field gets the same toast rather than counting as zero.
        assertEquals("请输入100的整倍数", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertEquals(0, shop.server.records("point_exchange").size());

        ((EditText) a.findViewById(R.id.et_num)).setText("300");
        a.findViewById(R.id.cv_exchange).performClick();
        // 300 passes the check, and the success toast follows the server's reply.
        ShopServer.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = shop.server.records("point_exchange").getJSONObject(0);
        assertEquals("300", saved.getString("points"));
        assertEquals("1", saved.getString("type"));
        // The record holds the points as text, the supplier type "1" and the user's weiId.
        assertEquals(20004, saved.getIntValue("weiId"));
        // The input is cleared after a successful exchange.
        assertEquals("", ((EditText) a.findViewById(R.id.et_num)).getText().toString());
        // the screen reloads the account, which the exchange changed
        ShopServer.waitFor(() -> "934.50".equals(((TextView) a.findViewById(R.id.tv_residue)).getText().toString()));
        // 1234.50 - 300 = 934.50, and rounding down to hundreds gives 900.00.
        assertEquals("900.00", ((TextView) a.findViewById(R.id.tv_exchange)).getText().toString());
    }
}
