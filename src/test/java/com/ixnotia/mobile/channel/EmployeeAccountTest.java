/*
 * Exercises the employee sub-account screens against the channel data, mostly as user 20001. The
 * list opens the new-account form. The form saves the account and returns its accountId and
 * password, and the list then starts the result screen. The detail screen edits a record, and on
 * the list a long press plus a tick selects a row for deletion. Assertions read the server's
 * "employee_account" and "child_account" records and the screens' text through Chan. Started
 * activities are taken from the queue in order, so each Chan.next() matches one start.
 */
package com.ixnotia.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.channelManagement.MyEmployeeAccountDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.MyEmployeeAccountListActivity;
import com.ixnotia.mobile.ui.channelManagement.MyEmployeeAccountNewActivity;
import com.ixnotia.mobile.ui.channelManagement.MyEmployeeAccountNewResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Employee sub-accounts (MineFragment "my_employee_account" opens the list). */
@RunWith(RobolectricTestRunner.class)
public class EmployeeAccountTest {
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    @Test
    public void listShowsAccountsAndNewAccountIsSaved() throws Exception {
        Chan.login("20001", "123456");
        final Activity list = Robolectric.buildActivity(MyEmployeeAccountListActivity.class).setup().get();

        // The click starts the form at once, so the intent is read without waiting.
        list.findViewById(R.id.txt_new).performClick();
        Intent next = Chan.next();
        assertEquals(MyEmployeeAccountNewActivity.class.getName(), next.getComponent().getClassName());
        final Activity add = Robolectric.buildActivity(MyEmployeeAccountNewActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.txt_password)).setText("abc123");
        ((EditText) add.findViewById(R.id.txt_link_phone)).setText("13700000002");
        ((EditText) add.findViewById(R.id.txt_link_name)).setText("小李");
        ((EditText) add.findViewById(R.id.txt_department)).setText("仓库");
        add.findViewById(R.id.btn_save).performClick();
        ShopServer.waitFor(add::isFinishing);

        // Index 1 because the data file already holds one employee_account record (the validation
        // test still sees size 1), so the new account is the second.
        JSONObject saved = shop.server.records("employee_account").getJSONObject(1);
        assertEquals("小李", saved.getString("linkName"));
        assertEquals(20001, saved.getIntValue("ownerWeiId"));
        Intent result = Shadows.shadowOf(add).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        assertEquals(saved.getString("accountId"), result.getStringExtra("accountId"));
        assertEquals("abc123", result.getStringExtra("password"));
        // The result carries the new accountId and the password as typed. Handing it to the list's
        // result handling makes the list start the result screen with the same accountId.
        Shadows.shadowOf(list).receiveResult(next, Activity.RESULT_OK, result);
        Intent shown = Chan.next();
        assertEquals(MyEmployeeAccountNewResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(saved.getString("accountId"), shown.getStringExtra("accountId"));

        // the new row shows its department and name; a supplier of the same user is another kind
        Activity again = Robolectric.buildActivity(MyEmployeeAccountListActivity.class).setup().get();
        // A fresh list instance loads again from the server, so the new account must appear with
        // its department and contact name.
        ShopServer.waitFor(() -> Chan.text(again).contains("仓库：小李"));
        assertFalse(Chan.text(again).contains("鑫源食品"));
    }

    /** A tap opens the picked account's detail; saving edits that record; long press, a finger on the tick box and 删除 remove it. */
    @Test
    public void detailEditAndDeleteThePickedAccount() throws Exception {
        Chan.login("20001", "123456");
        final Activity list = Robolectric.buildActivity(MyEmployeeAccountListActivity.class).setup().get();
        ShopServer.waitFor(() -> Chan.text(list).contains("销售部：zhou01"));
        ListView rows = Chan.list(list);
        // getChildAt counts header views too, so the first data row sits at index
        // getHeaderViewsCount().
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        Intent open = Chan.next();
        assertEquals(MyEmployeeAccountDetailActivity.class.getName(), open.getComponent().getClassName());
        final Activity detail = Robolectric.buildActivity(MyEmployeeAccountDetailActivity.class, open).setup().get();
        ShopServer.waitFor(() -> "小王".equals(((EditText) detail.findViewById(R.id.txt_link_name)).getText().toString()));
        assertEquals("30001", ((TextView) detail.findViewById(R.id.tv_account_id)).getText().toString());
        ShopServer.type(detail, R.id.txt_link_name, "小周");
        detail.findViewById(R.id.btn_save).performClick();
        ShopServer.waitFor(detail::isFinishing);
        // Still one record: saving updated the existing account. The contact name changed from 小王
        // to 小周, and accountName keeps zhou01.
        assertEquals(1, shop.server.records("employee_account").size());
        assertEquals("小周", shop.server.records("employee_account").getJSONObject(0).getString("linkName"));
        // the contact's name is not the account's name
        assertEquals("zhou01", shop.server.records("employee_account").getJSONObject(0).getString("accountName"));

        // Coming back with RESULT_OK and no data makes the list show the row again before the
        // delete steps.
        Shadows.shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        ShopServer.waitFor(() -> Chan.text(list).contains("销售部：zhou01"));
        // The long press puts rows into selection mode with a chkSelected box; idling the looper
        // runs the queued UI work so the box is laid out before its position is read.
        rows.getChildAt(rows.getHeaderViewsCount()).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View box = rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.chkSelected);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // A down then up event at the box's centre, in window coordinates and with the same
        // timestamp, is sent to the root view, so it travels the normal touch dispatch down to the
        // box instead of calling performClick on it.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            box.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + box.getWidth() / 2f, at[1] + box.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.txt_delete).performClick();
        // Delete asks for confirmation; tv_sure is the dialog's confirm button.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
        ShopServer.waitFor(() -> shop.server.records("employee_account").isEmpty());
        ShopServer.waitFor(() -> !Chan.text(list).contains("zhou01"));
        // Removing the employee account leaves the data file's single child_account record in
        // place.
        assertEquals(1, shop.server.records("child_account").size());
    }

    @Test
    public void newAccountFormChecksPasswordAndPhone() throws Exception {
        Chan.login("20001", "123456");
        // Built without extras, so the form starts empty.
        Activity add = Robolectric.buildActivity(MyEmployeeAccountNewActivity.class).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请设置登录密码", Chan.error(add, R.id.txt_password));
        ((EditText) add.findViewById(R.id.txt_password)).setText("abc");
        add.findViewById(R.id.btn_save).performClick();
        // abc fails the rule that the password be at least 6 characters mixing digits and letters;
        // abc123 then passes.
        assertEquals("密码必须数字和英文字母，至少6位", Chan.error(add, R.id.txt_password));
        ((EditText) add.findViewById(R.id.txt_password)).setText("abc123");
        ((EditText) add.findViewById(R.id.txt_link_phone)).setText("12345");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("手机号码格式不正确", Chan.error(add, R.id.txt_link_phone));
        // None of the three refused saves reached the server, which still holds only its preloaded
        // record, and no result was set.
        assertEquals(1, shop.server.records("employee_account").size());
        assertNull(Shadows.shadowOf(add).getResultIntent());
    }
}
