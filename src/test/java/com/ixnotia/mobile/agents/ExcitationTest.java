/*
 * Opens ExcitationActivity with an EXCITATION_TYPE and DISTRIBUTION_OR_SUPPLIER 1, then checks the
 * totals and history it shows against the seeded server data.
 */
package com.ixnotia.mobile.agents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.androidquery.callback.AbstractAjaxCallback;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.rebate.ExcitationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Incentive history (MineFragment.startExcitation passes EXCITATION_TYPE and DISTRIBUTION_OR_SUPPLIER). */
@RunWith(RobolectricTestRunner.class)
public class ExcitationTest {
    @Rule
    public ShopServer shop = new ShopServer(Agents.DATA);

    /**
     * The type extra picks which balance the screen shows: type 1 shows 积分 and type 3 shows 微分 in
     * these tests.
     */
    private static Activity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcitationActivity.class)
                .putExtra("EXCITATION_TYPE", type).putExtra("DISTRIBUTION_OR_SUPPLIER", 1);
        return Robolectric.buildActivity(ExcitationActivity.class, intent).setup().get();
    }

    @Test
    public void pointsShowTotalsAndHistory() throws Exception {
        HomeLogin.login("20001", "123456");
        Activity a = open(1);
        // The labels and amounts checked here include history entries with signs, such as +6.00
        // and -2.00.
        Agents.waitShown(a, "当前积分", "12.50", "累计积分", "300.00", "让利激励", "+6.00", "10%", "转积分", "-2.00");
    }

    /** A user without a record reads zeros, with no error toast. */
    @Test
    public void userWithoutRecordReadsZero() throws Exception {
        HomeLogin.login("20003", "123456");
        Activity a = open(3);
        Agents.waitShown(a, "当前微分", "0.00", "累计微分");
        // Waits until no AQuery ajax call is still running, so an error toast would already have
        // appeared before the count is checked. The assertion message shows the latest toast's
        // text if one did.
        ShopServer.waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
        assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }
}
