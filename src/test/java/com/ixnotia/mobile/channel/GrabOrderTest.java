/*
 * Robolectric tests for a verifier grabbing a supplier application, run against a ShopServer rule
 * seeded from Chan.DATA, which each test reads back through server.records. Each test logs in with
 * Chan.login before building a screen, drives it with clicks, waits with ShopServer.waitFor for
 * the asynchronous outcome, and reads the activity started next from Chan.next. The grab screen
 * gets its application as a JSON string extra, either built by open or taken from the intent the
 * review list starts. The list tests also append rows to examine_supplier to check paging and
 * newest-first order.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.ExamineSupplierModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.GrabOrderActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierActivity;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A verifier grabs a supplier application (ExamineSupplierFragment passes the model as JSON). */
@RunWith(RobolectricTestRunner.class)
public class GrabOrderTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own ShopServer
     * built from Chan.DATA.
     */
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    /**
     * Builds the grab screen the way the list hands it over, with the model as a JSON string under
     * extraExamineSupplierModel. Only weino varies, so a weino with no stored application
     * exercises the failure path.
     */
    private static Activity open(int weino) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrabOrderActivity.class).putExtra(GrabOrderActivity.extraExamineSupplierModel,
                "{\"weino\":" + weino + ",\"companyName\":\"鑫源食品\",\"area\":\"浙江省杭州市\",\"marketName\":\"四季青市场\",\"statu\":1}");
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test clicks them.
        return Robolectric.buildActivity(GrabOrderActivity.class, intent).setup().get();
    }

    @Test
    public void grabThenOpenTheApplication() throws Exception {
        Chan.login("20002", "123456");
        final Activity a = open(20010);
        assertEquals("鑫源食品", ((TextView) a.findViewById(R.id.tv_company_name)).getText().toString());
        a.findViewById(R.id.btn_grab_order).performClick();
        // The grab answers asynchronously, and the grab button going away marks that it has
        // finished.
        ShopServer.waitFor(() -> a.findViewById(R.id.btn_grab_order).getVisibility() == View.GONE);
        // An empty failure text is what tells success apart here, since the button is also hidden
        // after a failed grab.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_show_failure)).getText().toString());
        a.findViewById(R.id.btn_grab_success).performClick();
        Intent detail = Chan.next();
        assertEquals(ExamineSupplierDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is keyed by the grabbed application's weino, passed on as the int
        // extra "weiid".
        assertEquals(20010, detail.getIntExtra("weiid", 0));
    }

    @Test
    public void failedGrabShowsTheServersReason() throws Exception {
        Chan.login("20002", "123456");
        // No stored application has weino 29999, so the server refuses the grab and its message,
        // 记录不存在 ("record does not exist"), is shown as sent.
        final Activity a = open(29999);
        a.findViewById(R.id.btn_grab_order).performClick();
        ShopServer.waitFor(() -> "记录不存在".equals(((TextView) a.findViewById(R.id.tv_show_failure)).getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_show_failure).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_grab_order).getVisibility());
    }

    /**
     * Mine's supplier_check: the applications to review are listed under the title 审核供应商-全部; grabbing one (the grab screen
     * gets it as JSON, its createtime too) changes what the list shows; 16 applications show newest first, the 16th reached by scrolling.
     */
    @Test
    public void reviewListGrabChangesIt() throws Exception {
        Chan.login("20002", "123456");
        final Activity list = Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get();
        assertEquals("审核供应商-全部", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ShopServer.waitFor(() -> Chan.text(list).contains("鑫源食品"));
        // The first grab button found under the ListView belongs to the top row, which is the
        // seeded application.
        Chan.find(list.getWindow().getDecorView(), ListView.class).findViewById(R.id.btn_grab_order).performClick();
        Intent grab = Chan.next();
        assertEquals(GrabOrderActivity.class.getName(), grab.getComponent().getClassName());
        // The list hands the whole model on as JSON, so createtime is read back out of the extra.
        assertEquals("2026-11-30 09:00:00", JSONObject.parseObject(grab.getStringExtra(GrabOrderActivity.extraExamineSupplierModel)).getString("createtime"));
        final Activity a = Robolectric.buildActivity(GrabOrderActivity.class, grab).setup().get();
        a.findViewById(R.id.btn_grab_order).performClick();
        // Record 0 is the grabbed application, and its statu turning to "6" shows the grab reached
        // the server.
        ShopServer.waitFor(() -> "6".equals(shop.server.records("examine_supplier").getJSONObject(0).getString("statu")));
        // A fresh list activity reloads from the server, so 抢单成功 ("grabbed") there comes from
        // stored data rather than from the first screen.
        final Activity again = Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get();
        ShopServer.waitFor(() -> Chan.text(again).contains("抢单成功"));

        // 15 more, stored oldest first after it
        for (int i = 1; i <= 15; i++) {
            // Application i gets weino 20100 + i and a createTime one day later than application i
            // - 1. That makes 申请15 the newest of the 16 and the seeded application the oldest.
            shop.server.records("examine_supplier").add(JSONObject.parseObject("{\"weino\":" + (20100 + i) + ",\"companyName\":\"申请" + i
                    + "\",\"statu\":0,\"createTime\":\"2026-12-" + (10 + i) + " 09:00:00\"}"));
        }
        ListView rows = Chan.list(Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get());
        // Ten rows make the first page, and the other six wait for a scroll.
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 10);
        assertEquals("2026-12-25 09:00:00", ((ExamineSupplierModel) rows.getAdapter().getItem(0)).getCreateTime());
        // AbsListView keeps its listener in the private field mOnScrollListener. Reading it lets
        // the test call the list's own paging code, because Robolectric does not scroll.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // With first visible 5, 5 visible and a total of 10, the last visible row is row 10, the
        // end of what is loaded. Together with the idle state that follows, this asks for the next
        // page.
        scroll.onScroll(rows, 5, 5, 10);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 16);
        // The order holds across both pages: the newest, 申请15, is at index 0, and the seeded
        // application, the oldest, is last at index 15.
        assertEquals("申请15", ((ExamineSupplierModel) rows.getAdapter().getItem(0)).getCompanyName());
        assertEquals("鑫源食品", ((ExamineSupplierModel) rows.getAdapter().getItem(15)).getCompanyName());
    }

    /** A new application (its time the applicant's supplier record's, as his 批发号 form stores it), stored after eleven older ones, tops the first screen. */
    @Test
    public void aNewApplicationTopsTheFirstScreen() throws Exception {
        // Eleven applications, each with a createTime older than the new one's, are stored before
        // it.
        for (int i = 1; i <= 11; i++) {
            shop.server.records("examine_supplier").add(JSONObject.parseObject("{\"weino\":" + (20100 + i) + ",\"companyName\":\"申请" + i
                    + "\",\"statu\":0,\"createTime\":\"2026-11-" + (10 + i) + " 09:00:00\"}"));
        }
        // The new application's time lives only on its supplier record, which is matched by weiid
        // 20200 to the examine_supplier row's weino.
        shop.server.records("supplier").add(JSONObject.parseObject("{\"weiid\":20200,\"shopname\":\"新申请\",\"createTime\":\"2026-12-01 09:00:00\"}"));
        // This row is stored last and has no createTime of its own, so it can top the list only if
        // its time is taken from the supplier record.
        shop.server.records("examine_supplier").add(JSONObject.parseObject("{\"weino\":20200,\"statu\":0}"));
        Chan.login("20002", "123456");
        ListView rows = Chan.list(Robolectric.buildActivity(ExamineSupplierActivity.class).setup().get());
        // Twelve applications exist, and the first page holds ten of them.
        ShopServer.waitFor(() -> rows.getAdapter().getCount() == 10);
        // findViewById on the ListView returns the first tv_company among its children, which
        // belongs to the top row.
        assertEquals("新申请", ((TextView) rows.findViewById(R.id.tv_company)).getText().toString());
    }
}
