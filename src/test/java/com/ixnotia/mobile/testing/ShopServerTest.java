package com.ixnotia.mobile.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.androidquery.callback.AbstractAjaxCallback;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.flow.VerifierApplicationSubmitSuccessActivity;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The rule as JUnit runs it around a test: what the test sent is answered by its own stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopServerTest {

    /**
     * Issue 91.1: a test that ends as its request (服务点申请, as VerifierTest opens it) waits in AQuery's pool, whose
     * threads are slow to start what they pick up as on a loaded machine, gets its answer: not 网络不给力 from the
     * stopped stand-in, nor the login screen from the next test's.
     */
    @Test
    public void requestWaitingInThePoolIsAnsweredBeforeTheServerStops() throws Throwable {
        Field exe = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
        exe.setAccessible(true);
        Object kept = exe.get(null);
        ThreadPoolExecutor slow = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>() {
            @Override
            public Runnable take() throws InterruptedException {
                Runnable task = super.take();
                Thread.sleep(300);
                return task;
            }
        });
        slow.prestartAllCoreThreads();
        exe.set(null, slow);
        try {
            new ShopServer("src/test/resources/roles/data.json").apply(new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    HomeLogin.login("30007", "123456");
                    new SupplierApplyFlow(Robolectric.buildActivity(Activity.class).setup().get()).openByStatusType(2);
                }
            }, Description.EMPTY).evaluate();
            final Intent[] next = new Intent[1];
            ShopServer.waitFor(() -> (next[0] = Chan.next()) != null || ShadowToast.shownToastCount() > 0);
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(VerifierApplicationSubmitSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            exe.set(null, kept);
            slow.shutdown();
        }
    }
}
