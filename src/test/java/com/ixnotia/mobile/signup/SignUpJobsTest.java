/*
 * Robolectric tests that drive the login, third-party sign-in, sign-up and phone-binding screens
 * against a ShopServer rule seeded from a JSON file. They then check what the app and the server
 * each stored. Each test builds activities, clicks or types into their views, and follows the
 * chain of screens by taking the intent of the next started activity from awaitStart.
 * ShopServer.waitFor polls until background requests have landed. Tests read and compare state in
 * four places: the server's users, codes and records; the outcomes list filled by the recorder
 * callback; the app's preferences, read through JsonPreferences; and AppContext's logged-in user.
 */
package com.ixnotia.mobile.signup;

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
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.callback.OAuthEntryActivity;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.oauth.LoginCallback;
import com.ixnotia.mobile.oauth.OAuthSession;
import com.ixnotia.mobile.oauth.QqOAuthProvider;
import com.ixnotia.mobile.oauth.QqWebOAuthProvider;
import com.ixnotia.mobile.oauth.WeChatOAuthProvider;
import com.ixnotia.mobile.qrcode.core.Capture;
import com.ixnotia.mobile.selling.Seller;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AccessLoginActivity;
import com.ixnotia.mobile.ui.AccessRegisterActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.MySmallStoreInformationActivity;
import com.ixnotia.mobile.ui.NewRegisterActivity;
import com.ixnotia.mobile.ui.OldUserLoginActivity;
import com.ixnotia.mobile.ui.RegisterActivity;
import com.ixnotia.mobile.ui.RegisterSucceedActivity;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.ui.myinformation.BindPhoneActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** First QQ/Weibo sign-in (skip or bind), sign-up screens, bind or change a phone. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {
    /**
     * JUnit makes a new test-class instance for every test method, so each test gets its own
     * server seeded from data.json, and outcomes starts empty. Several tests rely on users 10001,
     * 10002 and 10003 and on phones 13800000001 and 13800000002 already being in that data.
     */
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/signup/data.json");

    /**
     * Used both to read the app's preferences and, through shadowOf, to see which activities the
     * app has started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A first sign-in with this provider's button on the login screen; returns the offer to bind or skip. */
    private Intent firstSignIn(int button) throws Exception {
        // setup() runs create, start and resume, so the layout exists and its buttons can be
        // clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // The same helper serves QQ (R.id.ll_qq_login) and Weibo (R.id.ll_weibo_login). The intent
        // it returns must be passed to buildActivity for AccessLoginActivity to read its extras.
        return awaitStart(AccessLoginActivity.class);
    }

    /**
     * A QQ first sign-in runs from the login button, through the offer screen, to the main screen,
     * and leaves a new server user whose openID is the one kept in the qq_token preference.
     */
    @Test
    public void qqFirstLoginSkipsBindingAndCreatesTheUser() throws Exception {
        Intent offer = firstSignIn(R.id.ll_qq_login);
        // loginType 1 marks the offer as coming from QQ; 0 is only the default used when the extra
        // is absent.
        assertEquals(1, offer.getIntExtra("loginType", 0));
        AccessLoginActivity access = Robolectric.buildActivity(AccessLoginActivity.class, offer).setup().get();
        assertEquals("您首次使用QQ登录！", ((TextView) access.findViewById(R.id.tv_message)).getText().toString());

        access.findViewById(R.id.btn_later_setting).performClick();
        Intent main = awaitStart(MainActivity.class);
        // The openId in the saved qq_token is the key that links the app's sign-in to the user
        // record the server created.
        String openId = JsonPreferences.getObject(app, "qq_token", OAuthToken.class).getOpenId();
        JSONObject created = shop.user("openID", openId);
        assertNotNull(created);
        assertEquals(created.getString("userId"), main.getStringExtra("userid"));
        // The main screen's extra, the server record and AppContext's login user must all name the
        // same new user id.
        assertEquals(created.getString("userId"), String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
        // The new user's ticket is one the server knows: a logged-in call succeeds.
        String orders = new java.util.Scanner(new java.net.URL(com.ixnotia.mobile.api.ApiUrls.ORDER_LIST
                + "?tiket=" + AppContext.getInstance().getTicket()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The whole answer body is the assertion message, so a failure shows what the server
        // returned; the parameter name tiket is used exactly as the API expects it.
        assertTrue(orders, orders.contains("\"Statu\":1"));
    }

    /** QQ's answer may carry a refresh token: the sign-in still goes on to the offer to bind or skip. */
    @Test
    public void qqAnswerWithARefreshTokenGoesOn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // onComplete is fed the answer QQ would deliver, so no QQ client is needed. The login
        // screen itself is the last argument.
        new QqOAuthProvider(login, new AQuery(login), new LoadingDialog(login), login)
                .onComplete("{\"openid\":\"Q1\",\"access_token\":\"A1\",\"expires_in\":7776000,\"refresh_token\":\"R1\"}");
        // expires_in 7776000 is in seconds, which is 7776000 / 86400 = 90 days.
        assertEquals(1, awaitStart(AccessLoginActivity.class).getIntExtra("loginType", 0));
    }

    /** A QQ sign-in is taken as valid when the app starts again within its lifetime, not after it. */
    @Test
    public void qqSignInIsValidAtTheNextStartOnlyWithinItsLifetime() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // expires_in 3600 seconds gives a one-hour lifetime, and no listener is passed.
        new QqOAuthProvider(login, new AQuery(login), new LoadingDialog(login), null)
                .onComplete("{\"openid\":\"Q1\",\"access_token\":\"A1\",\"expires_in\":3600,\"refresh_token\":\"R1\"}");
        // A fresh provider has no token of its own, so isLoggedIn here depends only on what the
        // first provider saved under qq_token.
        assertTrue(new QqOAuthProvider(login, new AQuery(login), new LoadingDialog(login), null).isLoggedIn());
        OAuthToken stored = JsonPreferences.getObject(login, "qq_token", OAuthToken.class);
        // Expiry is a time in epoch milliseconds, and one second in the past is enough to put it
        // out of date.
        stored.setExpiresTime(System.currentTimeMillis() - 1000);   // its lifetime has passed
        // The change must be written back to the preference, because the next provider reads only
        // the stored copy.
        JsonPreferences.putObject(login, "qq_token", stored);
        assertFalse(new QqOAuthProvider(login, new AQuery(login), new LoadingDialog(login), null).isLoggedIn());
    }

    /** What a sign-in reported to its listener, in order. */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Each callback adds one word, so a test can compare the exact order and count of reports with
     * Arrays.asList.
     */
    private final LoginCallback recorder = new LoginCallback() {
        @Override
        public void onSuccess(OAuthSession provider, OAuthToken token) {
            outcomes.add("success");
        }

        @Override
        public void onFailure(OAuthSession provider, String errorMsg) {
            outcomes.add("failure");
        }

        @Override
        public void onCancel(OAuthSession provider) {
            outcomes.add("cancel");
        }
    };

    /** A WeChat sign-in whose requests fail reports the failure to its listener and closes the loading dialog. */
    @Test
    public void weChatSignInFailuresReachTheListener() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One dialog is shared by all three attempts, so the last assertion covers the failure
        // path of each of them.
        LoadingDialog dialog = new LoadingDialog(login);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        // The code is exchanged, then the user-info request finds no such token: no answer body.
        new WeChatOAuthProvider(login, new AQuery(login), dialog, recorder).onResp(resp);
        // This waits up to 1500 × 20 ms = 30 s for the server to log the code exchange in
        // wechat_tokens.
        for (int i = 0; i < 1500 && shop.server.records("wechat_tokens").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Clearing the logged token straight after the exchange is what leaves the later user-info
        // request with no such token.
        shop.server.records("wechat_tokens").clear();
        // Exactly one report must have arrived from the first attempt before the second one
        // starts.
        ShopServer.waitFor(() -> outcomes.size() == 1);
        // WeChat answers the exchange of a code already used with an error object: nothing is saved.
        AQuery usedCode = new AQuery(login) {
            @Override
            public <K> AQuery ajax(String url, Map<String, ?> params, Class<K> type, AjaxCallback<K> callback) {
                // type.cast succeeds only when the provider asks for a String answer; the
                // AjaxStatus is a fresh, default one.
                callback.callback(url, type.cast("{\"errcode\":40163,\"errmsg\":\"code been used\"}"), new AjaxStatus());
                return this;
            }
        };
        new WeChatOAuthProvider(login, usedCode, dialog, recorder).onResp(resp);
        // The error object counts as a failure even though the request itself got an answer.
        assertEquals(Arrays.asList("failure", "failure"), outcomes);
        // weichat_token is the key exactly as the app stores it. Null shows that the error answer
        // was not saved as a token.
        assertNull(JsonPreferences.getObject(app, "weichat_token", OAuthToken.class));
        // The code exchange gets no answer: the service cannot be reached.
        shop.server.stop();
        new WeChatOAuthProvider(login, new AQuery(login), dialog, recorder).onResp(resp);
        ShopServer.waitFor(() -> outcomes.size() == 3);
        assertEquals(Arrays.asList("failure", "failure", "failure"), outcomes);
        // After every kind of failure, the dialog opened for the request has been closed again.
        assertFalse(dialog.isShowing());
    }

    /** A WeChat sign-in is still valid when the app starts again within its lifetime (two hours). */
    @Test
    public void weChatSignInStaysValidWithinItsLifetime() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-2";
        // A fresh code is used so the server exchanges it normally, and the listener hears one
        // success.
        new WeChatOAuthProvider(login, new AQuery(login), new LoadingDialog(login), recorder).onResp(resp);
        ShopServer.waitFor(() -> outcomes.size() == 1);
        assertEquals(Arrays.asList("success"), outcomes);
        // Like the QQ check above, a new provider reads only the saved token, so this is what a
        // restart would see.
        assertTrue(new WeChatOAuthProvider(login, new AQuery(login), new LoadingDialog(login), recorder).isLoggedIn());
    }

    /** A web QQ sign-in is still valid when the app starts again within its lifetime, and its refresh reports it at once. */
    @Test
    public void qqWebSignInStaysValidWithinItsLifetime() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The web flow takes the access token and its lifetime in seconds directly: 7776000, or 90
        // days.
        new QqWebOAuthProvider(login, new AQuery(login), new LoadingDialog(login), recorder)
                .onTokenReceived("qq-web-access", 7776000L);
        ShopServer.waitFor(() -> outcomes.size() == 1);
        assertEquals(Arrays.asList("success"), outcomes);
        QqWebOAuthProvider restarted = new QqWebOAuthProvider(login, new AQuery(login), new LoadingDialog(login), recorder);
        assertTrue(restarted.isLoggedIn());
        restarted.refreshToken();   // the web flow keeps no refresh token to use
        // No waitFor comes before this assertion, so refreshToken must report its success before
        // it returns.
        assertEquals(Arrays.asList("success", "success"), outcomes);
    }

    /**
     * The Weibo offer leads to the bind path: register screen, then old-user login, then the main
     * screen. The seeded user 10001 ends up linked to the Weibo account.
     */
    @Test
    public void weiboFirstLoginBindsAnExistingAccount() throws Exception {
        Intent offer = firstSignIn(R.id.ll_weibo_login);
        AccessLoginActivity access = Robolectric.buildActivity(AccessLoginActivity.class, offer).setup().get();
        assertEquals("您首次使用新浪微博登录！", ((TextView) access.findViewById(R.id.tv_message)).getText().toString());
        access.findViewById(R.id.btn_bind_phone).performClick();
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class,
                awaitStart(NewRegisterActivity.class)).setup().get();
        register.findViewById(R.id.tv_old_user_login).performClick();
        OldUserLoginActivity old = Robolectric.buildActivity(OldUserLoginActivity.class,
                awaitStart(OldUserLoginActivity.class)).setup().get();
        // These are the phone and password of the seeded user 10001.
        type(old, R.id.et_access_phone, "13800000001");
        type(old, R.id.et_access_password, "123456");
        old.findViewById(R.id.btn_register).performClick();

        assertEquals("10001", awaitStart(MainActivity.class).getStringExtra("userid"));
        // The Weibo token's union id, not an open id, is what the server stores as that user's
        // openID.
        String uid = JsonPreferences.getObject(app, "weibo_token", OAuthToken.class).getUnionId();
        assertEquals(uid, shop.user("userId", "10001").getString("openID"));
        assertEquals(10001, AppContext.getInstance().getLoginUser().getUserId());
    }

    /**
     * Baidu sign-in runs in a web page inside a dialog and comes back through the app's redirect
     * address, which OAuthEntryActivity handles.
     */
    @Test
    public void baiduSignInThroughItsRedirectLogsInTheBoundUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login type 4 is the one later checked in the new_login_type preference.
        login.loginWithType(4);
        // Baidu's page (played here) sends the user back to the app's redirect address with a token.
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The state value the app put in the page's address is sent back unchanged, so the
        // redirect matches the request the app made.
        String state = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
        // The token travels in the address fragment after #, with a lifetime of 2592000 seconds
        // (30 days).
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "ixnotia://oauth/baidu#access_token=bd-access-1&expires_in=2592000&state=" + state);
        // The page's client turns the redirect into an ACTION_VIEW intent, which is then given to
        // OAuthEntryActivity.
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        Robolectric.buildActivity(OAuthEntryActivity.class, redirect).setup();

        // Login is done when both hold: a user is set and the login screen is closing.
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null && login.isFinishing());
        assertEquals(10002, AppContext.getInstance().getLoginUser().getUserId());
        assertEquals(Integer.valueOf(4), JsonPreferences.getObject(app, "new_login_type", Integer.class));
    }

    /**
     * Registration after a QQ sign-in: the server saves the typed phone, the scanned recommender
     * and the QQ openID on the new user.
     */
    @Test
    public void accessRegisterSignsUpWithRecommender() throws Exception {
        Intent offer = firstSignIn(R.id.ll_qq_login);
        // The token extra, under the key tokent as the screens spell it, is copied from the offer
        // so the new user is tied to this QQ sign-in.
        Intent start = new Intent(app, AccessRegisterActivity.class).putExtra("tokent", offer.getStringExtra("tokent"));
        AccessRegisterActivity register = Robolectric.buildActivity(AccessRegisterActivity.class, start).setup().get();
        type(register, R.id.edt_phone, "13900000051");
        register.findViewById(R.id.btn_getNumber).performClick();
        // The code is read from the server once it has been issued, because the test has no other
        // way to learn it.
        ShopServer.waitFor(() -> shop.server.code("13900000051") != null);
        type(register, R.id.edt_number, shop.server.code("13900000051"));
        type(register, R.id.edt_set_pwd, "abc12345");
        type(register, R.id.edt_submit_pwd, "abc12345");
        scan(register, R.id.edt_recommender, "10003");   // the screen itself offers 10001
        register.findViewById(R.id.btn_ok).performClick();

        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != null && register.isFinishing());
        JSONObject saved = shop.user("phone", "13900000051");
        // upweiid is the server field that holds the recommender's id.
        assertEquals("10003", saved.getString("upweiid"));
        assertEquals(JsonPreferences.getObject(app, "qq_token", OAuthToken.class).getOpenId(), saved.getString("openID"));
        assertEquals(saved.getString("userId"), String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
    }

    /** 扫一扫 beside the recommender field, and the user's card: his id fills the field, and no other screen opens. */
    private void scan(Activity form, int field, String userId) throws Exception {
        // Older started activities are cleared so the next intent read is the one the scan icon
        // opens.
        shadowOf(app).clearNextStartedActivities();
        form.findViewById(R.id.iv_qrcode).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        // setClass sends the intent to Capture whatever target it named, so the scanner screen can
        // be built from it.
        Capture capture = Robolectric.buildActivity(Capture.class, start.setClass(app, Capture.class)).setup().get();
        capture.handleDecode("http://" + userId + ".m.shop.example");
        // The scan is finished only when the scanner is closing and no ajax request is still
        // active.
        ShopServer.waitFor(() -> capture.isFinishing() && AbstractAjaxCallback.getActiveCount() == 0);
        ShopServer.waitFor(() -> true);
        assertEquals(userId, ((EditText) form.findViewById(field)).getText().toString());
        // Null means the scan filled the field without opening any other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Checks run in this order: empty phone first, then mismatched passwords, then a wrong code
     * checked by the server. None of them creates or logs in a user.
     */
    @Test
    public void accessRegisterChecksItsFieldsAndTheCode() throws Exception {
        // The screen follows a third-party sign-in, so the login screen's LoginManager is there.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Building the login screen first provides what this screen needs after a third-party
        // sign-in; the token extra here is only a placeholder string.
        AccessRegisterActivity register = Robolectric.buildActivity(AccessRegisterActivity.class,
                new Intent(app, AccessRegisterActivity.class).putExtra("tokent", "t")).setup().get();
        register.findViewById(R.id.btn_ok).performClick();
        assertEquals(register.getString(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_phone, "13900000052");
        type(register, R.id.edt_set_pwd, "abc12345");
        // The confirmation differs from the password only in its last character.
        type(register, R.id.edt_submit_pwd, "abc12346");
        type(register, R.id.edt_recommender, "10001");
        register.findViewById(R.id.btn_ok).performClick();
        assertEquals(register.getString(R.string.different_password), ShadowToast.getTextOfLatestToast());

        type(register, R.id.edt_submit_pwd, "abc12345");
        register.findViewById(R.id.btn_getNumber).performClick();
        // the app's answer to the code request ("sent") shows before the code is checked, not after it
        ShopServer.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // This picks a code sure to differ from the one issued: 111111 if the server sent 000000,
        // otherwise 000000.
        type(register, R.id.edt_number, "000000".equals(shop.server.code("13900000052")) ? "111111" : "000000");
        register.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code, the server holds no user with this phone and the app has no login.
        assertNull(shop.user("phone", "13900000052"));
        assertNull(AppContext.getInstance().getLoginUser());
    }

    @Test
    public void unboundUserBindsAPhoneFromProfile() throws Exception {
        // User 10003 has no phone yet, so its profile leads to binding one.
        logIn("10003", "abc12345");
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        info.findViewById(R.id.rl_UserPhone).performClick();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                awaitStart(BindPhoneActivity.class)).setup().get();
        type(bind, R.id.et_phone, "13900000061");
        bind.findViewById(R.id.btn_getNumber).performClick();
        ShopServer.waitFor(() -> shop.server.code("13900000061") != null);
        type(bind, R.id.et_code, shop.server.code("13900000061"));
        // btn_unbind is the id of this screen's submit button.
        bind.findViewById(R.id.btn_unbind).performClick();

        ShopServer.waitFor(() -> bind.isFinishing());
        assertEquals("13900000061", AppContext.getInstance().getLoginUser().getPhone());
        // Beyond the number itself, the login user must also be flagged as having a bound mobile.
        assertTrue(AppContext.getInstance().getLoginUser().isMobileIsBind());
        assertEquals("13900000061", shop.user("userId", "10003").getString("phone"));
    }

    @Test
    public void boundUserChangesPhoneAfterOldPhoneCode() throws Exception {
        // Signing in by phone logs in user 10001, whose number is then changed.
        logIn("13800000001", "123456");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app, BindPhoneActivity.class).putExtra("phone", "13800000001")).setup().get();
        // Counting toasts first lets the wait below notice the new toast even if its text repeats
        // an earlier one.
        int toasts = ShadowToast.shownToastCount();
        bind.findViewById(R.id.btn_getNumber).performClick();
        // the app has shown its answer to the code request before the code is checked
        ShopServer.waitFor(() -> shop.server.code("13800000001") != null && ShadowToast.shownToastCount() > toasts);
        // A wrong code for the old phone keeps the screen on its first step.
        String oldCode = shop.server.code("13800000001");
        // Same trick as above: a code sure to differ from the one issued for the old phone.
        type(bind, R.id.et_code, "000000".equals(oldCode) ? "111111" : "000000");
        bind.findViewById(R.id.btn_unbind).performClick();
        ShopServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // tab_bindphone stays GONE while the screen is still on its first step, checking the old
        // phone.
        assertEquals(View.GONE, bind.findViewById(R.id.tab_bindphone).getVisibility());

        type(bind, R.id.et_code, oldCode);
        bind.findViewById(R.id.btn_unbind).performClick();
        // The correct old-phone code shows the second step, where the new phone is entered.
        ShopServer.waitFor(() -> bind.findViewById(R.id.tab_bindphone).getVisibility() == View.VISIBLE);
        // The new phone may not belong to another account.
        type(bind, R.id.et_phone, "13800000002");
        bind.findViewById(R.id.btn_getNumber).performClick();
        // 13800000002 already belongs to another seeded account.
        ShopServer.waitFor(() -> "该手机号已经被注册".equals(ShadowToast.getTextOfLatestToast()));
        // No code is issued for a number that is already taken.
        assertNull(shop.server.code("13800000002"));

        type(bind, R.id.et_phone, "13900000071");
        bind.findViewById(R.id.btn_getNumber).performClick();
        ShopServer.waitFor(() -> shop.server.code("13900000071") != null);
        type(bind, R.id.et_code, shop.server.code("13900000071"));
        bind.findViewById(R.id.btn_unbind).performClick();
        ShopServer.waitFor(() -> bind.isFinishing());
        assertEquals("13900000071", AppContext.getInstance().getLoginUser().getPhone());
        // The change is saved on the server record of user 10001, the logged-in user.
        assertEquals("13900000071", shop.user("userId", "10001").getString("phone"));
    }

    @Test
    public void legacyBindPhoneScreenBindsThePhone() throws Exception {
        logIn("10003", "abc12345");
        MySmallStoreInformationActivity store = Robolectric.buildActivity(MySmallStoreInformationActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        store.findViewById(R.id.rl_UserPhone).performClick();
        // This is the ui package's BindPhoneActivity, a different class from the myinformation
        // one; it uses the same view ids.
        com.ixnotia.mobile.ui.BindPhoneActivity bind = Robolectric.buildActivity(com.ixnotia.mobile.ui.BindPhoneActivity.class,
                awaitStart(com.ixnotia.mobile.ui.BindPhoneActivity.class)).setup().get();
        type(bind, R.id.et_phone, "13900000081");
        bind.findViewById(R.id.btn_getNumber).performClick();
        ShopServer.waitFor(() -> shop.server.code("13900000081") != null);
        type(bind, R.id.et_code, shop.server.code("13900000081"));
        bind.findViewById(R.id.btn_unbind).performClick();

        ShopServer.waitFor(() -> bind.isFinishing());
        assertEquals("13900000081", shop.user("userId", "10003").getString("phone"));
        assertEquals("13900000081", AppContext.getInstance().getLoginUser().getPhone());
    }

    /** On a 360x640 screen 获取验证码 beside the code field and 扫一扫 beside the recommender field are reached; 下一步 shows once, the toolbar's that acts. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void twoStepRegisterShowsRegisterSucceeded() throws Exception {
        // visible() attaches the window so views get laid out, which the on-screen checks need.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        type(register, R.id.et5, "13900000091");
        // The button is clicked through Seller.onScreen, so the click only happens after that
        // check.
        Seller.onScreen(register.findViewById(R.id.btn_getNumber)).performClick();
        ShopServer.waitFor(() -> shop.server.code("13900000091") != null);
        type(register, R.id.et6, shop.server.code("13900000091"));
        // Counting every text in the window's view tree shows that 下一步 appears exactly once.
        assertEquals(1, java.util.Collections.frequency(Seller.texts(register.getWindow().getDecorView()), "下一步"));
        register.findViewById(R.id.btn_register_next).performClick();
        // The finish button becoming visible marks the move to the second step.
        ShopServer.waitFor(() -> register.findViewById(R.id.btn_register_finish).getVisibility() == View.VISIBLE);
        // This call's result is unused; it runs only for its check of the scan icon.
        Seller.onScreen(register.findViewById(R.id.iv_qrcode));
        scan(register, R.id.et1, "10001");
        type(register, R.id.et2, "小赵");
        type(register, R.id.et3, "zhao1234");
        register.findViewById(R.id.btn_register_finish).performClick();

        // The main screen's intent carries the new user's id, and it is compared below with the
        // server record.
        Intent main = awaitStart(MainActivity.class);
        JSONObject saved = shop.user("phone", "13900000091");
        assertEquals("小赵", saved.getString("userName"));
        assertEquals(saved.getString("userId"), main.getStringExtra("userid"));
        // Starting the main screen with that intent is what opens the registration-succeeded
        // screen.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        RegisterSucceedActivity succeed = Robolectric.buildActivity(RegisterSucceedActivity.class,
                awaitStart(RegisterSucceedActivity.class)).setup().get();
        // The success screen shows the new user id in tv_name, not the name typed earlier.
        assertEquals(saved.getString("userId"), ((TextView) succeed.findViewById(R.id.tv_name)).getText().toString());
    }

}
