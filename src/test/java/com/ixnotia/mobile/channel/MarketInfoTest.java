package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.ChangeMarketInfoActivity;
import com.ixnotia.mobile.ui.MarketInfoManagementActivity;
import com.ixnotia.mobile.ui.MarketManagementActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 11: a market operator edits the market's information (MarketManagementActivity -> 市场信息). */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoTest {
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    @Test
    public void operatorChangesShopCount() throws Exception {
        Chan.login("20006", "123456");
        final Activity manage = Robolectric.buildActivity(MarketManagementActivity.class).setup().get();
        ShopServer.waitFor(() -> "￥500.00".equals(((TextView) manage.findViewById(R.id.tv_deposit)).getText().toString()));
        manage.findViewById(R.id.rl_market_info).performClick();
        Intent next = Chan.next();
        assertEquals(MarketInfoManagementActivity.class.getName(), next.getComponent().getClassName());

        final Activity info = Robolectric.buildActivity(MarketInfoManagementActivity.class, next).setup().get();
        ShopServer.waitFor(() -> "义乌小商品市场".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("120", ((TextView) info.findViewById(R.id.tv_shop_nums)).getText().toString());
        info.findViewById(R.id.rl_shop_nums).performClick();
        Intent edit = Chan.next();
        assertEquals(ChangeMarketInfoActivity.MARKET_NUMBER_KEY, edit.getStringExtra(ChangeMarketInfoActivity.EXTRA_CHANGE_TYPE));
        assertEquals("120", edit.getStringExtra(ChangeMarketInfoActivity.EXTRA_LAST_DATA));

        final Activity change = Robolectric.buildActivity(ChangeMarketInfoActivity.class, edit).setup().get();
        ((EditText) change.findViewById(R.id.et_content)).setText("");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals(change.getString(R.string.input_market_number), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_content)).setText("150");
        change.findViewById(R.id.btn_save).performClick();
        ShopServer.waitFor(change::isFinishing);
        JSONObject saved = shop.server.records("market_info").getJSONObject(0);
        assertEquals("150", saved.getString("count"));
        assertEquals(20006, saved.getIntValue("weiId"));

        Shadows.shadowOf(info).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(change).getResultIntent());
        assertEquals("150", ((TextView) info.findViewById(R.id.tv_shop_nums)).getText().toString());
    }
}
