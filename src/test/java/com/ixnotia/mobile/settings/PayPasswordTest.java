/*
 * Exercises setting, changing and SMS recovery of the pay password across the wallet, manage,
 * modify and find screens, and checks each outcome against the "pay_passwords" records held by the
 * ShopServer rule. ProfileTest also uses the static helpers. logIn signs in and then clears the
 * application's queue of started activities. open drains that queue until it meets an intent for
 * the wanted class, so it only sees screens started after the latest logIn. Flow tests click a row
 * and then call open. Validation tests build the screen directly and read field errors through
 * error.
 */
package com.ixnotia.mobile.settings;

import static com.ixnotia.mobile.testing.ShopServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.ManagePwdActivity;
import com.ixnotia.mobile.ui.ModifyPayPasswordActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.myinformation.FindPayPasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pay password, set (PayPwdDialogFragment), changed and found by SMS, from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/settings/data.json");

    /**
     * The application is held once. shadowOf(APP) exposes its queue of started activities, which
     * logIn clears and open consumes.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    /**
     * String.valueOf turns a field with no error into the text "null". Such a field then compares
     * unequal to any expected message instead of throwing.
     */
    static String error(Activity screen, int id) {
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    /** Logs in through the app's own login screen. */
    static void logIn(String account, String password) throws Exception {
        // Clearing right after login drops whatever screens the login flow started, so a later
        // open cannot match an intent left over from before the action under test.
        ShopServer.logIn(account, password);
        shadowOf(APP).clearNextStartedActivities();
    }

    /** Waits until the app starts a screen of this class, and builds it from the app's intent. */
    static <A extends Activity> A open(final Class<A> type) throws Exception {
        // A one-element array lets the lambda pass the matching intent out, since a lambda cannot
        // assign a local variable.
        final Intent[] found = new Intent[1];
        ShopServer.waitFor(() -> {
            Intent it;
            // Each poll pops intents until the queue is empty or a match is found. Intents for
            // other classes are discarded, so no later open can find them.
            while ((it = shadowOf(APP).getNextStartedActivity()) != null) {
                if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
                    found[0] = it;
                    return true;
                }
            }
            return false;
        });
        // The activity is built from the app's own intent, so the extras the caller put on it
        // reach the screen's creation.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /**
     * Scans every record and keeps the last one whose "userId" matches as a string, so a later
     * duplicate wins. Returns null when the user has none. With records for 10001 and then 10002,
     * payPassword(10002) returns the second.
     */
    private JSONObject payPassword(int userId) {
        JSONObject last = null;
        for (Object o : shop.server.records("pay_passwords")) {
            if (String.valueOf(userId).equals(((JSONObject) o).getString("userId"))) {
                last = (JSONObject) o;
            }
        }
        return last;
    }

    /**
     * A non-empty verified tip is used as the sign that the wallet finished loading. Callers click
     * the manage row only after that, so the screen already knows whether a pay password exists.
     */
    private static WalletActivity wallet() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView tip = (TextView) wallet.findViewById(R.id.tv_verified_tip);
        ShopServer.waitFor(() -> tip.getText().length() > 0);
        return wallet;
    }

    @Test
    public void payPasswordIsSetFromTheWallet() throws Exception {
        logIn("13800000002", "654321");
        WalletActivity wallet = wallet();
        // No pay password yet: managing it first asks to set one.
        wallet.findViewById(R.id.tr_manage_pwd).performClick();
        // The setting dialog appears only after the click is handled, so the test waits for the
        // fragment tagged "SettingPayPasswordWindow" before reading its view.
        ShopServer.waitFor(() -> wallet.getSupportFragmentManager().findFragmentByTag("SettingPayPasswordWindow") != null);
        DialogFragment dialog = (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("SettingPayPasswordWindow");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.edt_pwd)).setText("abc123");
        ((EditText) view.findViewById(R.id.edt_submit_pwd)).setText("abc123");
        view.findViewById(R.id.btn_ok).performClick();

        // Both conditions are needed: the record shows the password reached the server, and the
        // dialog no longer being added shows the form closed itself.
        ShopServer.waitFor(() -> payPassword(10002) != null && !dialog.isAdded());
        assertEquals("abc123", payPassword(10002).getString("payPwd"));
        // Setting the password from the dialog must not start any other screen.
        assertNull(shadowOf(APP).getNextStartedActivity());
        // The wallet now knows the pay password: managing it opens the manage screen.
        wallet().findViewById(R.id.tr_manage_pwd).performClick();
        // A fresh wallet is built first so that it loads the state again, and open only returns
        // once ManagePwdActivity has been started.
        assertNotNull(open(ManagePwdActivity.class));
    }

    @Test
    public void payPasswordIsChangedThenFoundBySms() throws Exception {
        // User 10001 starts with pay password "pay123", which the modify form below gives as the
        // old password.
        logIn("13800000001", "123456");
        wallet().findViewById(R.id.tr_manage_pwd).performClick();
        ManagePwdActivity manage = open(ManagePwdActivity.class);

        manage.findViewById(R.id.tr_modify_pwd).performClick();
        ModifyPayPasswordActivity modify = open(ModifyPayPasswordActivity.class);
        type(modify, R.id.edt_pwd, "pay123");
        type(modify, R.id.edt_new_pwd, "pay456");
        type(modify, R.id.edt_submit_pwd, "pay456");
        modify.findViewById(R.id.btn_ok).performClick();
        // The modify screen finishing is what shows the server accepted the change before the
        // record is read.
        ShopServer.waitFor(modify::isFinishing);
        assertEquals("pay456", payPassword(10001).getString("payPwd"));

        manage.findViewById(R.id.tr_find_pwd).performClick();
        FindPayPasswordActivity find = open(FindPayPasswordActivity.class);
        // The find screen shows the logged-in user's phone, here the same number used to log in.
        assertEquals("13800000001", ((TextView) find.findViewById(R.id.tv_phone)).getText().toString());
        find.findViewById(R.id.btn_getNumber).performClick();
        // The code is read from the server by phone number once it exists, so the test types
        // exactly the code that was issued.
        ShopServer.waitFor(() -> shop.server.code("13800000001") != null);
        type(find, R.id.edt_number, shop.server.code("13800000001"));
        type(find, R.id.edt_pwd, "new789");
        type(find, R.id.edt_submit_pwd, "new789");
        find.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(find::isFinishing);
        assertEquals("new789", payPassword(10001).getString("payPwd"));
        // Both the change and the recovery must update user 10001's single record. Two records
        // would mean a write added a record instead of replacing one.
        assertEquals(1, shop.server.records("pay_passwords").size());
    }

    @Test
    public void modifyScreenNamesTheOldTheNewAndTheConfirmation() throws Exception {
        logIn("13800000001", "123456");
        wallet().findViewById(R.id.tr_manage_pwd).performClick();
        open(ManagePwdActivity.class).findViewById(R.id.tr_modify_pwd).performClick();
        ModifyPayPasswordActivity modify = open(ModifyPayPasswordActivity.class);
        // Each hint is followed by a space, which is why the expected string ends with one.
        String hints = "";
        for (int id : new int[] {R.id.edt_pwd, R.id.edt_new_pwd, R.id.edt_submit_pwd}) {
            hints += ((EditText) modify.findViewById(id)).getHint() + " ";
        }
        assertEquals("原支付密码 新支付密码 确认新支付密码 ", hints);
    }

    @Test
    public void payPasswordFormsCheckTheirFieldsAndTheOldPassword() throws Exception {
        logIn("13800000001", "123456");
        // Built directly rather than reached through the wallet, since the local form checks need
        // no navigation.
        ModifyPayPasswordActivity modify = Robolectric.buildActivity(ModifyPayPasswordActivity.class).setup().get();
        type(modify, R.id.edt_pwd, "pay123");
        // An all-digit new password is refused with password_is_number on the new-password field
        // before the confirmation is looked at.
        type(modify, R.id.edt_new_pwd, "123456");
        modify.findViewById(R.id.btn_ok).performClick();
        assertEquals(modify.getString(R.string.password_is_number), error(modify, R.id.edt_new_pwd));
        type(modify, R.id.edt_new_pwd, "pay456");
        // With an accepted new password, the confirmation "pay457" differs and yields
        // different_password on the confirmation field.
        type(modify, R.id.edt_submit_pwd, "pay457");
        modify.findViewById(R.id.btn_ok).performClick();
        assertEquals(modify.getString(R.string.different_password), error(modify, R.id.edt_submit_pwd));

        // A wrong old password is refused by the server: nothing changes and the screen stays.
        type(modify, R.id.edt_pwd, "wrong1");
        // The confirmation is now typed to match so the form passes its local checks, and only the
        // wrong old password can stop it.
        type(modify, R.id.edt_submit_pwd, "pay456");
        // The toast count is taken before the click so the wait only ends on a toast raised by
        // this submission.
        int toasts = ShadowToast.shownToastCount();
        modify.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        assertEquals("pay123", payPassword(10001).getString("payPwd"));

        // Finding it needs the code sent by SMS.
        FindPayPasswordActivity find = Robolectric.buildActivity(FindPayPasswordActivity.class).setup().get();
        // Only the new password is filled in, so the empty code field gets code_not_null first.
        type(find, R.id.edt_pwd, "new789");
        find.findViewById(R.id.btn_ok).performClick();
        assertEquals(find.getString(R.string.code_not_null), error(find, R.id.edt_number));
        // No code was requested in this test before "000000" is sent. The expected outcome is a
        // toast, the screen staying open and still one stored record.
        type(find, R.id.edt_number, "000000");
        type(find, R.id.edt_submit_pwd, "new789");
        int shown = ShadowToast.shownToastCount();
        find.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertFalse(find.isFinishing());
        assertTrue(shop.server.records("pay_passwords").size() == 1);
        assertNotNull(payPassword(10001));
    }

    @Test
    public void legacyFindScreenChangesThePayPasswordOrAsksToBindAPhone() throws Exception {
        // This find screen is the one in com.ixnotia.mobile.ui, distinct from the myinformation
        // screen with the same simple name, hence the full class names.
        logIn("13800000001", "123456");
        com.ixnotia.mobile.ui.FindPayPasswordActivity find =
                Robolectric.buildActivity(com.ixnotia.mobile.ui.FindPayPasswordActivity.class).setup().get();
        find.findViewById(R.id.btn_getNumber).performClick();
        // Waiting for this toast means a code exists for the phone before the next line reads it
        // from the server.
        ShopServer.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.edt_number, shop.server.code("13800000001"));
        type(find, R.id.edt_pwd, "new789");
        type(find, R.id.edt_submit_pwd, "new789");
        find.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(find::isFinishing);
        assertEquals("new789", payPassword(10001).getString("payPwd"));
        assertEquals(1, shop.server.records("pay_passwords").size());

        // With no bound phone the same button opens the phone binding first.
        logIn("10003", "333333");
        // The wait makes sure AppContext holds user 10003 before the screen is built, so the
        // button reflects that user and not the one logged in before.
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser().getUserId() == 10003);
        find = Robolectric.buildActivity(com.ixnotia.mobile.ui.FindPayPasswordActivity.class).setup().get();
        // For a user with no bound phone the code button carries the bindphone text, and clicking
        // it starts BindPhoneActivity for a result.
        assertEquals(find.getString(R.string.bindphone), ((TextView) find.findViewById(R.id.btn_getNumber)).getText().toString());
        find.findViewById(R.id.btn_getNumber).performClick();
        assertEquals(com.ixnotia.mobile.ui.BindPhoneActivity.class.getName(),
                shadowOf(find).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** 找回支付密码's button opens the binding screen; the phone is bound there with its code and the result comes back. */
    private void bindPhoneFrom(Activity find, Class<? extends Activity> bindScreen, String phone) throws Exception {
        find.findViewById(R.id.btn_getNumber).performClick();
        // The intent captured here is used both to build the binding screen and as the request
        // when its result is delivered back.
        Intent open = shadowOf(find).getNextStartedActivityForResult().intent;
        Activity bind = Robolectric.buildActivity(bindScreen, open).setup().get();
        type(bind, R.id.et_phone, phone);
        bind.findViewById(R.id.btn_getNumber).performClick();
        ShopServer.waitFor(() -> shop.server.code(phone) != null);
        type(bind, R.id.et_code, shop.server.code(phone));
        // The binding screen's submit button has the id btn_unbind.
        bind.findViewById(R.id.btn_unbind).performClick();
        ShopServer.waitFor(bind::isFinishing);
        // The two activities are built separately, so the binding screen's result intent is handed
        // to the find screen explicitly with RESULT_OK.
        shadowOf(find).receiveResult(open, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
    }

    /** Once the phone is bound from the legacy find screen, its button asks for a code instead of opening the binding again. */
    @Test
    public void legacyFindScreenAsksForACodeOnceThePhoneIsBound() throws Exception {
        logIn("10003", "333333");
        com.ixnotia.mobile.ui.FindPayPasswordActivity find =
                Robolectric.buildActivity(com.ixnotia.mobile.ui.FindPayPasswordActivity.class).setup().get();
        bindPhoneFrom(find, com.ixnotia.mobile.ui.BindPhoneActivity.class, "13900000083");

        int shown = ShadowToast.shownToastCount();
        find.findViewById(R.id.btn_getNumber).performClick();
        // This time no screen is started for a result, which shows the button now requests a code.
        assertNull(shadowOf(find).getNextStartedActivityForResult());
        // The legacy screen's toast text "验证码已发送，请注意查收" differs from the newer screen's "验证码已发送",
        // so each test waits for its own.
        ShopServer.waitFor(() -> ShadowToast.shownToastCount() > shown && "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Once the phone is bound from 找回支付密码, its button asks for a code instead of opening the binding again. */
    @Test
    public void findScreenAsksForACodeOnceThePhoneIsBound() throws Exception {
        logIn("10003", "333333");
        // The myinformation find screen is paired below with the myinformation binding screen,
        // just as the legacy test pairs the two legacy screens.
        FindPayPasswordActivity find = Robolectric.buildActivity(FindPayPasswordActivity.class).setup().get();
        bindPhoneFrom(find, com.ixnotia.mobile.ui.myinformation.BindPhoneActivity.class, "13900000084");

        int shown = ShadowToast.shownToastCount();
        find.findViewById(R.id.btn_getNumber).performClick();
        assertNull(shadowOf(find).getNextStartedActivityForResult());
        ShopServer.waitFor(() -> ShadowToast.shownToastCount() > shown && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }
}
