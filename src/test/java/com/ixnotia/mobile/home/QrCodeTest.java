package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.callback.UrlDispatcherActivity;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.store.StoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A scanned code is parsed by the server and routed by its type. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    /**
     * Hands ShopServer.waitFor a condition that stores what it takes. The one-element array lets
     * the lambda keep the intent, because getNextStartedActivity removes the intent from the
     * shadow's queue, and a later call would not return it again.
     */
    private static Intent waitForStart() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] next = new Intent[1];
        ShopServer.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void shopCodeThroughUrlDispatcherOpensTheShop() throws Exception {
        // The URL travels Base64-encoded as the link's path, so the /s/10002 in it is not readable
        // by a plain path match.
        String code = Base64.getEncoder().encodeToString("http://q.example.com/s/10002".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrlDispatcherActivity.class);
        intent.setData(Uri.parse("okwp://com.ixnotia.mobile/" + code));
        Robolectric.buildActivity(UrlDispatcherActivity.class, intent).setup();
        Intent next = waitForStart();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10002, JSON.parseObject(next.getStringExtra(StoreActivity.EXTRA_WEISHOP), WeiShop.class).getUserId());
    }

    @Test
    public void bannerUrlIsParsedAndOpensItsWebPage() throws Exception {
        Intent parse = new Intent("com.ixnotia.mobile.action.PARSE_URL");
        parse.putExtra("url", "http://wap.example.com/promo");
        RuntimeEnvironment.getApplication().sendBroadcast(parse);
        Intent next = waitForStart();
        assertEquals(WebExActivity.class.getName(), next.getComponent().getClassName());
        // The expected URL gains /page over the one broadcast, so the started activity carries the
        // parse's answer, not the input.
        assertEquals("http://wap.example.com/promo/page", next.getStringExtra("url"));
    }
}
