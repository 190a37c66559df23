package com.ixnotia.mobile.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.qrcode.core.Capture;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The scanner screen opens, and a decoded code is parsed by the server and routed by its type. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/links/data.json");

    /** Opens the scanner the way the shopping home's scan menu does: the implicit SCAN_QRCODE action. */
    private static Capture openScanner() {
        Intent scan = new Intent("com.ixnotia.mobile.action.SCAN_QRCODE");
        scan.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Capture.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(scan, 0).activityInfo.name);
        scan.setClass(RuntimeEnvironment.getApplication(), Capture.class);
        return Robolectric.buildActivity(Capture.class, scan).setup().get();
    }

    @Test
    public void scannedProductCodeOpensTheProductAndClosesTheScanner() throws Exception {
        HomeLogin.login("13800000001", "123456");
        Capture capture = openScanner();
        // the camera is a device: the decoder's result goes to the screen's decode handler
        capture.handleDecode("http://q.example.com/p/1");
        Intent next = Chan.awaitNext();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_proid", 0));
        assertEquals(10002, next.getIntExtra("extra_pro_weino", 0));
        ShopServer.waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertTrue(shadowOf(capture).getResultIntent().getStringExtra("result").contains("\"itype\":4"));
    }

    @Test
    public void unknownCodeKeepsScanningWithTheCodesMessage() throws Exception {
        Capture capture = openScanner();
        capture.handleDecode("http://q.example.com/unknown");
        ShopServer.waitFor(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!capture.isFinishing());
        // scanning goes on: the next code is parsed and routed
        capture.handleDecode("http://q.example.com/p/1");
        assertEquals(GoodsDetailActivity.class.getName(), Chan.awaitNext().getComponent().getClassName());
    }

    /** A web code whose page address has no scheme opens that page in the app's web screen. */
    @Test
    public void webCodeWithoutASchemeOpensItsPage() throws Exception {
        shop.server.records("qrcodes").add(JSONObject.parseObject("{\"url\":\"http://q.example.com/w/1\",\"itype\":0,\"webUrl\":\"m.shop.example/app/about.html\"}"));
        Capture capture = openScanner();
        capture.handleDecode("http://q.example.com/w/1");
        Intent next = Chan.awaitNext();
        assertEquals(WebExActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m.shop.example/app/about.html", next.getStringExtra("url"));
    }

    /** A share-page code opens the page with its sharer and its producer each in its own field. */
    @Test
    public void sharePageCodeKeepsTheSharerAndTheProducer() throws Exception {
        shop.server.records("qrcodes").add(JSONObject.parseObject("{\"url\":\"http://q.example.com/s/1\",\"itype\":7,"
                + "\"modelReturn\":{\"sharePageId\":501,\"shareOne\":10001,\"sharePageProducer\":10002}}"));
        openScanner().handleDecode("http://q.example.com/s/1");
        Intent next = Chan.awaitNext();
        assertEquals(SharePageDetailsActivity.class.getName(), next.getComponent().getClassName());
        JSONObject page = JSONObject.parseObject(next.getStringExtra(SharePageDetailsActivity.SHARE_PAGE_EXTRA));
        assertEquals(10001, page.getIntValue("shareOne"));
        assertEquals(10002, page.getIntValue("pageProducer"));
    }
}
