package com.ixnotia.mobile.account;

import static com.ixnotia.mobile.testing.ShopServer.awaitStart;
import static com.ixnotia.mobile.testing.ShopServer.logIn;
import static com.ixnotia.mobile.testing.ShopServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.model.AddressResult;
import com.ixnotia.mobile.ui.AccessLoginActivity;
import com.ixnotia.mobile.ui.AccessRegisterActivity;
import com.ixnotia.mobile.ui.AddressActivity;
import com.ixnotia.mobile.ui.FeedBackActivity;
import com.ixnotia.mobile.ui.FindPasswordActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.NewRegisterActivity;
import com.ixnotia.mobile.ui.SettingsActivity;
import com.ixnotia.mobile.ui.SplashActivity;
import com.ixnotia.mobile.ui.UpSupplyDownDistributionContactActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.myinformation.ChooseReceiveAddressActivity;
import android.widget.ListView;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import com.ixnotia.mobile.ui.BindPhoneActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Third-party sign-in with phone binding, sign-up, password reset by SMS, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit creates a test instance per test, so every test gets its own ShopServer built from
     * this file, and one test's sign-ups do not leak into the next.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/account/data.json");

    /**
     * The Robolectric application, used to read recorded activity starts and the latest popup
     * window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs up on the sign-up screen: phone, SMS code from the server, password (and nickname). */
    private void signUp(NewRegisterActivity register, String phone, String password, String nickname) throws Exception {
        // Typing the phone first matters: the get-code click reads it to ask the server for an SMS
        // code.
        type(register, R.id.et_phone, phone);
        register.findViewById(R.id.btn_getNumber).performClick();
        // The code exists on the server only once the app's request has arrived, so reading it
        // earlier would give null.
        ShopServer.waitFor(() -> shop.server.code(phone) != null);
        // Uses the code the server issued instead of a fixed value, so the registration passes the
        // server's check.
        type(register, R.id.et_code, shop.server.code(phone));
        type(register, R.id.et_pwd, password);
        type(register, R.id.et_companyname, nickname);
        // The click only starts registration; callers wait for the login user or the finishing
        // screen themselves.
        register.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void weChatFirstLoginOffersBindingAndBindsAPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_weichat_login).performClick();
        // The WeChat stand-in answers the sign-in request on the app's WXEntryActivity.
        Robolectric.buildActivity(WXEntryActivity.class, awaitStart(WXEntryActivity.class)).setup();

        Intent offer = awaitStart(AccessLoginActivity.class);
        // The offer screen is started with loginType 2 and a non-null "tokent" extra, spelled as
        // the app reads it.
        assertEquals(2, offer.getIntExtra("loginType", 0));
        assertNotNull(offer.getStringExtra("tokent"));
        AccessLoginActivity access = Robolectric.buildActivity(AccessLoginActivity.class, offer).setup().get();
        assertEquals("您首次使用微信登录！", ((TextView) access.findViewById(R.id.tv_message)).getText().toString());

        access.findViewById(R.id.btn_bind_phone).performClick();
        Intent bind = awaitStart(NewRegisterActivity.class);
        // Built from the intent the access screen started, so any extras it put in that intent
        // reach the sign-up screen.
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class, bind).setup().get();
        // An empty nickname: this path does not need one for the account to be created.
        signUp(register, "13900000021", "abc12345", "");
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null);

        JSONObject saved = shop.user("phone", "13900000021");
        assertNotNull(saved);
        // The new account carries the WeChat identity the sign-in gave.
        JSONArray tokens = shop.server.records("wechat_tokens");
        // Assumes the first recorded token belongs to this sign-in; the new user's openID must
        // equal its unionid.
        assertEquals(((JSONObject) tokens.get(0)).getString("unionid"), saved.getString("openID"));
        // The login user's id is numeric, so it is turned into a string to compare with the stored
        // userId field.
        assertEquals(saved.getString("userId"), String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
    }

    @Test
    public void signUpFromLoginScreenLogsTheNewUserInWithHisPhoneBound() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class,
                awaitStart(NewRegisterActivity.class)).setup().get();
        signUp(register, "13900000031", "pass1234", "小王");

        // Both conditions are needed: the login user appears once registration has answered, and
        // the sign-up screen then finishes itself.
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null && register.isFinishing());
        JSONObject saved = shop.user("phone", "13900000031");
        assertEquals("小王", saved.getString("userName"));
        assertEquals(saved.getString("userId"), String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
        assertTrue(login.isFinishing());
        // the SMS code proved his phone: 钱包's 提现 asks for the real-name check, not to bind a phone
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Waits for the balance view to show 0, which means the wallet's data has loaded before 提现
        // is pressed; contentEquals is used because getText gives a CharSequence.
        ShopServer.waitFor(() -> "0".contentEquals(((TextView) wallet.findViewById(R.id.tv_overage)).getText()));
        wallet.findViewById(R.id.btn_suitcase).performClick();
        // The latest dialog's content must be the real-name check text, which shows the phone
        // counts as bound.
        assertEquals(wallet.getString(R.string.dialog_verified_content), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aVisitorAskedToLogInOpensSignUpFromTheLoginPopup() throws Exception {
        Intent contacts = new Intent(app, UpSupplyDownDistributionContactActivity.class).putExtra("from", "higherup");
        // No user is logged in, so the contacts screen shows the visitor's notice as an alert
        // dialog.
        Robolectric.buildActivity(UpSupplyDownDistributionContactActivity.class, contacts).setup();
        // 登录 on the visitor's notice opens the login popup; its 注册 opens the sign-up screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The popup is shown asynchronously after the click, so the test polls for it before
        // reaching into its content view.
        ShopServer.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_register).performClick();
        assertNotNull(awaitStart(NewRegisterActivity.class));
    }

    @Test
    public void signUpRefusesRegisteredPhoneAndWrongCode() throws Exception {
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        // This phone already belongs to a user in the data file, so the server must issue no code
        // for it.
        type(register, R.id.et_phone, "13800000001");
        register.findViewById(R.id.btn_getNumber).performClick();
        // The get-code button becomes clickable again once the request has finished, which is the
        // moment to check that no code was stored.
        ShopServer.waitFor(() -> register.findViewById(R.id.btn_getNumber).isClickable());
        assertNull(shop.server.code("13800000001"));

        type(register, R.id.et_phone, "13900000041");
        register.findViewById(R.id.btn_getNumber).performClick();
        ShopServer.waitFor(() -> shop.server.code("13900000041") != null);
        // Picks a code that cannot match the issued one: if the server sent 000000 the test types
        // 111111, otherwise it types 000000.
        type(register, R.id.et_code, "000000".equals(shop.server.code("13900000041")) ? "111111" : "000000");
        type(register, R.id.et_pwd, "pass1234");
        type(register, R.id.et_companyname, "小李");
        register.findViewById(R.id.btn_register).performClick();
        // A refusal changes nothing the test could poll for, so it waits a fixed half second and
        // then lets waitFor run once with a condition that already holds.
        Thread.sleep(500);
        ShopServer.waitFor(() -> true);
        // Neither a stored account nor a login may result from the wrong code.
        assertNull(shop.user("phone", "13900000041"));
        assertNull(AppContext.getInstance().getLoginUser());
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                awaitStart(FindPasswordActivity.class)).setup().get();
        type(find, R.id.find_password_phone_number, "13800000002");
        find.findViewById(R.id.find_password_btn_getNumber).performClick();
        ShopServer.waitFor(() -> shop.server.code("13800000002") != null);
        type(find, R.id.find_password_input_number, shop.server.code("13800000002"));
        type(find, R.id.find_password_new_password, "newpass99");
        find.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after the server has accepted the reset.
        ShopServer.waitFor(() -> find.isFinishing());

        logIn("13800000002", "newpass99");
        // The new password logs in as the account in the data file whose user id is 10002.
        assertEquals(10002, AppContext.getInstance().getLoginUser().getUserId());
    }

    @Test
    public void passwordResetNeedsTheSentCode() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.find_password_phone_number, "13800000002");
        type(find, R.id.find_password_new_password, "newpass99");
        // Submitting without a code is rejected on the screen itself, with an error on the code
        // field.
        find.findViewById(R.id.btn_submit).performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing when no error was set.
        assertEquals(find.getString(R.string.code_not_null), String.valueOf(((EditText) find.findViewById(R.id.find_password_input_number)).getError()));

        find.findViewById(R.id.find_password_btn_getNumber).performClick();
        ShopServer.waitFor(() -> shop.server.code("13800000002") != null);
        // Same mismatch trick as in sign-up, guaranteeing a wrong code.
        type(find, R.id.find_password_input_number, "000000".equals(shop.server.code("13800000002")) ? "111111" : "000000");
        find.findViewById(R.id.btn_submit).performClick();
        Thread.sleep(500);
        ShopServer.waitFor(() -> true);
        assertFalse(find.isFinishing());
        // The stored password keeps the data file's value, so the rejected reset changed nothing
        // on the server.
        assertEquals("654321", shop.user("phone", "13800000002").getString("pwd"));
    }

    @Test
    public void logoutFromSettingsReturnsToStart() throws Exception {
        // The main screen is built before the login so there is a running screen for logout to
        // finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn("13800000001", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clears earlier starts so the next recorded start is the one the logout makes.
        shadowOf(app).clearNextStartedActivities();

        settings.findViewById(R.id.btn1).performClick();
        ShopServer.waitFor(() -> main.isFinishing());
        assertNull(AppContext.getInstance().getLoginUser());
        // Logout restarts the app at the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The saved credentials are gone, so the next start does not log in again.
        assertNull(JsonPreferences.getObject(app, "password", String.class));
    }

    @Test
    public void pickingADeliveryAddressMakesItTheDefault() throws Exception {
        logIn("13800000001", "123456");
        ChooseReceiveAddressActivity choose = Robolectric.buildActivity(ChooseReceiveAddressActivity.class).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.lv_content);
        // The adapter is set only after the address request answers, so its absence means the data
        // is still loading.
        ShopServer.waitFor(() -> list.getAdapter() != null);
        // Only the user's own addresses are listed.
        assertEquals(2, list.getAdapter().getCount());

        // Clicks the second row, whose record has addressID 2.
        shadowOf(list).performItemClick(1);
        ShopServer.waitFor(() -> choose.isFinishing());
        // The picked address comes back in the result intent's "data" extra as a serialized model.
        ReceiveAddressModel picked = (ReceiveAddressModel) shadowOf(choose).getResultIntent().getSerializableExtra("data");
        assertEquals("2", picked.addressID);
        JSONObject saved = null;
        // Finds the stored record of the picked address; if several match, the last one wins.
        for (Object o : shop.server.records("receive_address")) {
            if ("2".equals(((JSONObject) o).getString("addressID"))) {
                saved = (JSONObject) o;
            }
        }
        assertEquals("1", saved.getString("isDefault"));
        // The app sends only the picked record; the user keeps one default address.
        int defaults = 0;
        for (Object o : shop.server.records("receive_address")) {
            defaults += "10001".equals(((JSONObject) o).getString("weiID")) && "1".equals(((JSONObject) o).getString("isDefault")) ? 1 : 0;
        }
        assertEquals(1, defaults);
    }

    @Test
    public void checkoutAddressPickerListsTheUsersAddresses() throws Exception {
        logIn("13800000001", "123456");
        // as ShoppingOrderActivity starts it
        Intent pick = new Intent(app, AddressActivity.class).putExtra(AddressActivity.NEED_FREIGHT_KEY, false)
                .putExtra(AddressActivity.FOR_RESULT_KEY, true);
        AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView1);
        // Three rows means the two addresses plus the add-address footer have loaded.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 3);
        // Lays out the rows as child views so getChildAt can reach them.
        shadowOf(list).populateItems();
        // the two addresses of the user, the default one ticked, and the footer to add one
        assertEquals("浙江省杭州市西湖区文三路100号", ((TextView) list.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
        // The first row is the default address, so only its check mark is visible, and the second
        // row's is INVISIBLE.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        assertEquals(android.view.View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_check).getVisibility());

        shadowOf(list).performItemClick(1);
        // No wait is needed here: picking a row finishes the picker right away.
        assertTrue(picker.isFinishing());
        // This picker returns the address as a JSON string, parsed here into AddressResult.
        AddressResult picked = JSON.parseObject(shadowOf(picker).getResultIntent().getStringExtra(AddressActivity.ADDRESS), AddressResult.class);
        assertEquals(2, picked.getAddrID());
        assertEquals("宁波市", picked.getCity());
    }

    @Test
    public void accessRegisterSuggestsARecommenderAndKnowsARegisteredPhone() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        AccessRegisterActivity register = Robolectric.buildActivity(AccessRegisterActivity.class,
                new Intent(app, AccessRegisterActivity.class).putExtra("tokent", "t")).setup().get();
        EditText recommender = (EditText) register.findViewById(R.id.edt_recommender);
        // The recommender field is filled asynchronously; the value must be the userId of an
        // existing user.
        ShopServer.waitFor(() -> recommender.getText().length() > 0);
        assertNotNull(shop.user("userId", recommender.getText().toString()));

        EditText phone = (EditText) register.findViewById(R.id.edt_phone);
        phone.setText("13800000002");
        // Focus never really moves in the test, so the listener is called directly to fire the
        // check that runs when the field loses focus.
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        // A registered phone shows the login section and hides the registration section; the
        // unregistered number below brings registration back.
        ShopServer.waitFor(() -> register.findViewById(R.id.ll_login).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, register.findViewById(R.id.ll_register).getVisibility());
        phone.setText("13900000061");
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        ShopServer.waitFor(() -> register.findViewById(R.id.ll_register).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void feedbackFromSettingsReachesTheServer() throws Exception {
        logIn("13800000001", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clears earlier starts so awaitStart finds the feedback screen the settings row opens.
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.tableRow6).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                awaitStart(FeedBackActivity.class)).setup().get();
        type(feedback, R.id.edit_feedback, "搜索太慢");
        type(feedback, R.id.edit_contact, "13800000001");
        feedback.findViewById(R.id.btn_commit).performClick();

        ShopServer.waitFor(() -> shop.server.records("feedback").size() == 1);
        JSONObject sent = shop.server.records("feedback").getJSONObject(0);
        assertEquals("搜索太慢", sent.getString("content"));
        // The feedback carries the logged-in user's id, 10001, in the weino field.
        assertEquals("10001", sent.getString("weino"));
    }

    @Test
    public void feedbackNeedsContentAndContactButNoLogin() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // An empty form fails first on the content field, then, once content is typed, on the
        // contact field.
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals(feedback.getString(R.string.feedback_not_null),
                String.valueOf(((EditText) feedback.findViewById(R.id.edit_feedback)).getError()));
        type(feedback, R.id.edit_feedback, "希望增加夜间模式");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals(feedback.getString(R.string.contact_not_null),
                String.valueOf(((EditText) feedback.findViewById(R.id.edit_contact)).getError()));

        // A guest's feedback is taken too.
        type(feedback, R.id.edit_contact, "guest@example.com");
        feedback.findViewById(R.id.btn_commit).performClick();
        ShopServer.waitFor(() -> shop.server.records("feedback").size() == 1);
        // With no login the record has no weino value.
        assertNull(shop.server.records("feedback").getJSONObject(0).get("weino"));
    }

    /**
     * Writes a square, blank JPEG of the given size to a new temp file, used as an album pick or
     * crop result.
     */
    private static File picture(int size) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A new profile photo (album, then crop) is kept: the reopened screen and a new login show the uploaded picture. */
    @Test
    public void changedPhotoShowsAfterReopeningAndANewLogin() throws Exception {
        logIn("13800000001", "123456");
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        info.findViewById(R.id.rl_UserPhoto).performClick();
        // Picks the second item of the photo dialog; the test then expects an album screen to have
        // been started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        // The album answers with a JSON array of file paths under "data", here a single 600-pixel
        // picture.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", JSON.toJSONString(new String[] {picture(600).getPath()})));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The crop returns a 300-pixel file, so the upload must be the cropped picture and not the
        // album original.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300))));
        // The success toast means the upload has been answered.
        ShopServer.waitFor(() -> info.getString(R.string.search_putawag_successful).equals(ShadowToast.getTextOfLatestToast()));

        String photo = AppContext.getInstance().getLoginUser().getPhoto();
        assertEquals(300, BitmapFactory.decodeStream(new URL(photo).openStream()).getWidth());
        // Reopening the profile screen reloads the user, after which the shop image URL must match
        // the uploaded photo.
        Robolectric.buildActivity(MyInformationActivity.class).setup();
        ShopServer.waitFor(() -> photo.equals(AppContext.getInstance().getLoginUser().getShopImgUrl()));
        // Clearing the login and logging in again shows that both photo fields come from the
        // server's stored data.
        AppContext.getInstance().setLoginUser(null);
        logIn("13800000001", "123456");
        assertEquals(photo, AppContext.getInstance().getLoginUser().getShopImgUrl());
        assertEquals(photo, AppContext.getInstance().getLoginUser().getPhoto());
    }

    /** The legacy bind-phone screen says why a number is refused. */
    @Test
    public void legacyBindPhoneSaysTheNumberIsTaken() throws Exception {
        logIn("10005", "555555");
        // An empty "phone" extra opens the screen for a user with no bound phone.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app, BindPhoneActivity.class).putExtra("phone", "")).setup().get();
        // This number already belongs to another user in the data file, so binding it must be
        // refused.
        type(bind, R.id.et_phone, "13800000002");
        type(bind, R.id.et_code, "123456");
        bind.findViewById(R.id.btn_unbind).performClick();
        // The refusal arrives as a toast once the server answers, so the test polls for its text.
        ShopServer.waitFor(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
    }
}
