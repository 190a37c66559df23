/*
 * Before each test the package's PUSH_APPID meta-data is filled in. The test then registers a
 * logged-in user with PushHelper and pushes a JSON system message through StandInGeTuiServer,
 * draining the main looper between steps so posted work runs. Finally it builds the message
 * centre, clicks the row with the pushed content, and checks the started MessageShowActivity for
 * the message type and for a toolbar at the window's top.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.StandInGeTuiServer;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import com.ixnotia.mobile.ui.MessageShowActivity;
import com.ixnotia.mobile.utils.PushHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** A push through the GeTui stand-in reaches PushHelper, is stored and shows in the message centre. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    /**
     * The GeTui SDK broadcasts to "com.igexin.sdk.action." + the manifest's PUSH_APPID meta-data, and the
     * manifest's GeTuiPushReceiver listens for "com.igexin.sdk.action.ixnotia"; the manifest lacks that
     * meta-data (asked for in the report), so it is set here as the manifest should have it.
     */
    @Before
    public void pushAppId() {
        // Edits the package info that Robolectric's package manager holds for this app, the one
        // getPackageManager reports for this package.
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Set only when absent, so a PUSH_APPID the manifest declares is kept.
        if (info.metaData.get("PUSH_APPID") == null) {
            info.metaData.putString("PUSH_APPID", "ixnotia");
        }
    }

    @Test
    public void pushedSystemMessageShowsInMessageCentre() throws Exception {
        HomeLogin.login("13800000001", "123456");
        PushHelper.register(RuntimeEnvironment.getApplication());
        // Runs what registration posted to the main looper before the push is sent.
        shadowOf(Looper.getMainLooper()).idle();
        String message = "{\"type\":20,\"title\":\"系统消息\",\"content\":\"今晚系统维护\",\"senderTime\":\"2026-12-15 20:00:00\"}";
        // The push call must report true; the payload's type 20 is what reaches the opened screen
        // as extra_types.
        assertTrue(StandInGeTuiServer.push(RuntimeEnvironment.getApplication(), "task1", "msg1",
                message.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        TextView last = Screens.text(root, "今晚系统维护");
        assertTrue(last != null);
        ListView list = (ListView) activity.findViewById(R.id.lv_message_center);
        View row = HomeFeedTest.rowOf(last, R.id.tv_nums);
        // ListView.performItemClick, given the row view, its position and id 0, calls the list's
        // item click listener as a tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("extra_types", 0));
        // the opened list has its title bar on top
        View bar = Robolectric.buildActivity(MessageShowActivity.class, next).setup().visible().get().findViewById(R.id.toolbar);
        // getLocationInWindow fills x and then y; a y of 0 means the toolbar starts at the
        // window's top edge, which needs the laid-out window that visible() gives.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertEquals(0, at[1]);
    }
}
