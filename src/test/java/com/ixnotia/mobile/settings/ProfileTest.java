/*
 * Tests the profile screens against the same seeded data as PayPasswordTest and reuses its logIn,
 * open and error helpers. In a typical edit, a row click on MyInformationActivity or
 * MySmallStoreInformationActivity starts a change screen, which open builds. The test types, saves
 * and waits for the screen to finish, then checks the "users" record. returnResult then hands the
 * change screen's result back so the parent's text can be asserted. WeChat binding also passes
 * through WXEntryActivity, and the logo upload through album and crop results delivered by hand.
 * The last two tests view user 10002 through UserInfoPreviewActivity, including the "attention"
 * follow records.
 */
package com.ixnotia.mobile.settings;

import static com.ixnotia.mobile.settings.PayPasswordTest.error;
import static com.ixnotia.mobile.settings.PayPasswordTest.logIn;
import static com.ixnotia.mobile.settings.PayPasswordTest.open;
import static com.ixnotia.mobile.testing.ShopServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MySmallStoreInformationActivity;
import com.ixnotia.mobile.ui.MySmallStoreInformationChangeActivity;
import com.ixnotia.mobile.ui.MySmallStoreInformationChangepwdActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.myinformation.BindOrUnBindWeixinActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import com.ixnotia.mobile.wxapi.WXEntryActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationChangeActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationChangePwdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile and store information, and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/settings/data.json");

    /**
     * Used for EditText fields as well, since EditText extends TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the edit screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Takes the request the parent started for a result and delivers the child's result code
        // and data against that same intent. Each call therefore consumes one pending request from
        // the parent.
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Linear scan that returns the first record whose "userId" equals the number, or null when
     * there is none. Unlike payPassword it compares the id as an int.
     */
    private JSONObject user(int userId) {
        for (Object o : shop.server.records("users")) {
            if (userId == ((JSONObject) o).getIntValue("userId")) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void shopNameAndPasswordAreChangedFromMyInformation() throws Exception {
        logIn("13800000001", "123456");
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        // The masked "******" in the password row is taken as the sign the profile finished
        // loading, before any row is read or clicked.
        ShopServer.waitFor(() -> "******".equals(text(info, R.id.tv_newpwd)));
        assertEquals("服装批发", text(info, R.id.tv_major));

        info.findViewById(R.id.rl_shop_name).performClick();
        MyInformationChangeActivity change = open(MyInformationChangeActivity.class);
        // The change screen opens with the current shop name, so the form was given the existing
        // value.
        assertEquals("张三的小店", text(change, R.id.et_username));
        type(change, R.id.et_username, "张三服装店");
        change.findViewById(R.id.btn_change_save).performClick();
        ShopServer.waitFor(change::isFinishing);
        // The user's own record is changed, not a new one added.
        assertEquals(4, shop.server.records("users").size());
        assertEquals("张三服装店", user(10001).getString("shopName"));
        // The next two assertions come after returnResult. They check that both the parent's text
        // and the AppContext user take the new name once the result arrives.
        returnResult(change, info);
        assertEquals("张三服装店", text(info, R.id.tv_shop_name));
        assertEquals("张三服装店", AppContext.getInstance().getLoginUser().getShopName());

        info.findViewById(R.id.rl_UserPwd).performClick();
        MyInformationChangePwdActivity pwd = open(MyInformationChangePwdActivity.class);
        type(pwd, R.id.et_oldpwd, "123456");
        type(pwd, R.id.et_newpwd, "abc12345");
        type(pwd, R.id.et_newpwds, "abc12345");
        // The save button of this form has the id btn_title_oks. Finishing is the sign the server
        // took the new login password.
        pwd.findViewById(R.id.btn_title_oks).performClick();
        ShopServer.waitFor(pwd::isFinishing);
        assertEquals("abc12345", user(10001).getString("pwd"));
    }

    @Test
    public void anyUsersProfileIsTheirRecordAndKeepsTheMajorEdit() throws Exception {
        logIn("13800000002", "654321");
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        ShopServer.waitFor(() -> "13800000002".equals(text(info, R.id.tv_userphone)));
        // User 10002 has no major, shown as "未填写". The major row reuses
        // MyInformationChangeActivity, but the save writes "shopMajor" rather than the shop name.
        assertEquals("未填写", text(info, R.id.tv_major));
        info.findViewById(R.id.rl_major).performClick();
        MyInformationChangeActivity change = open(MyInformationChangeActivity.class);
        type(change, R.id.et_username, "日用百货批发");
        change.findViewById(R.id.btn_change_save).performClick();
        ShopServer.waitFor(change::isFinishing);
        assertEquals("日用百货批发", user(10002).getString("shopMajor"));

        // A second login and a freshly built screen show the edited major persists beyond the
        // first screen's own state.
        logIn("13800000002", "654321");
        MyInformationActivity again = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        ShopServer.waitFor(() -> "日用百货批发".equals(text(again, R.id.tv_major)));
    }

    /** A user without a photo sees the avatar placeholder in 我的资料's 头像 row. */
    @Test
    public void avatarPlaceholderShowsForAUserWithoutAPhoto() throws Exception {
        logIn("13800000002", "654321");
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        ShopServer.waitFor(() -> "13800000002".equals(text(info, R.id.tv_userphone)));
        ImageView avatar = (ImageView) info.findViewById(R.id.iv_userimg);
        // A user with no photo must still get an avatar with non-zero size and a background
        // drawable. A zero-size view could carry a background and still show nothing.
        assertTrue(avatar.getWidth() > 0 && avatar.getHeight() > 0 && avatar.getBackground() != null);
    }

    @Test
    public void weChatIsBoundThenUnboundFromMyInformation() throws Exception {
        logIn("13800000001", "123456");
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        ShopServer.waitFor(() -> "******".equals(text(info, R.id.tv_newpwd)));
        assertEquals("未绑定", text(info, R.id.tv_wei));
        info.findViewById(R.id.rl_wei_xin).performClick();
        BindOrUnBindWeixinActivity bind = open(BindOrUnBindWeixinActivity.class);
        bind.findViewById(R.id.btn_bind_or_unbind).performClick();
        // The WeChat stand-in answers the sign-in request on the app's WXEntryActivity.
        Robolectric.buildActivity(WXEntryActivity.class, ShopServer.awaitStart(WXEntryActivity.class)).setup();
        ShopServer.waitFor(bind::isFinishing);
        // The first "wechat_tokens" record supplies the unionid and nickname that binding must
        // copy onto user 10001 as "openID" and "weiXin".
        JSONObject token = shop.server.records("wechat_tokens").getJSONObject(0);
        assertEquals(token.getString("unionid"), user(10001).getString("openID"));
        assertEquals(1, user(10001).getIntValue("isBindWx"));
        // The result is delivered against bind.getIntent(), the intent open built the bind screen
        // from, along with its result code and data.
        shadowOf(info).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
        // the WeChat nickname the sign-in gave is shown and kept on the user's record
        assertEquals(token.getString("nickname"), text(info, R.id.tv_wei));
        assertEquals(token.getString("nickname"), user(10001).getString("weiXin"));

        info.findViewById(R.id.rl_wei_xin).performClick();
        BindOrUnBindWeixinActivity unbind = open(BindOrUnBindWeixinActivity.class);
        assertEquals("解除绑定微信", text(unbind, R.id.btn_bind_or_unbind));
        unbind.findViewById(R.id.btn_bind_or_unbind).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShopServer.waitFor(unbind::isFinishing);
        assertEquals(0, user(10001).getIntValue("isBindWx"));
        // After unbinding, "openID" reads as null, not as an empty string.
        assertNull(user(10001).get("openID"));
        shadowOf(info).receiveResult(unbind.getIntent(), shadowOf(unbind).getResultCode(), shadowOf(unbind).getResultIntent());
        // After an unbind the row shows "未绑定微信", a different text from the "未绑定" shown before any
        // binding.
        assertEquals("未绑定微信", text(info, R.id.tv_wei));
    }

    @Test
    public void storeInformationNameIsChanged() throws Exception {
        logIn("13800000001", "123456");
        MySmallStoreInformationActivity info = Robolectric.buildActivity(MySmallStoreInformationActivity.class).setup().get();
        // Unlike MyInformationActivity, the store screen shows the name "张三" without a wait.
        assertEquals("张三", text(info, R.id.et_username));
        info.findViewById(R.id.rl_UserName).performClick();
        MySmallStoreInformationChangeActivity change = open(MySmallStoreInformationChangeActivity.class);
        assertEquals("张三", text(change, R.id.et_username));
        type(change, R.id.et_username, "张老板");
        change.findViewById(R.id.btn_change_save).performClick();
        ShopServer.waitFor(change::isFinishing);

        assertEquals("张老板", user(10001).getString("userName"));
        returnResult(change, info);
        assertEquals("张老板", text(info, R.id.et_username));
        // The message field "诚信经营" is checked to stay as it was when only the name changes.
        assertEquals("诚信经营", text(info, R.id.tv_usermessage));
    }

    /** Back after typing a new name saves nothing, so the store screen keeps the saved name. */
    @Test
    public void storeInformationBackKeepsTheSavedName() throws Exception {
        logIn("13800000001", "123456");
        MySmallStoreInformationActivity info = Robolectric.buildActivity(MySmallStoreInformationActivity.class).setup().get();
        info.findViewById(R.id.rl_UserName).performClick();
        MySmallStoreInformationChangeActivity change = open(MySmallStoreInformationChangeActivity.class);
        type(change, R.id.et_username, "张老板");
        // Back is sent straight to onKeyDown, and the screen must be finishing at once, with no
        // server wait.
        change.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(change.isFinishing());
        returnResult(change, info);
        // Both the parent's field and the AppContext user keep "张三", so the typed name was neither
        // returned nor saved locally.
        assertEquals("张三", text(info, R.id.et_username));
        assertEquals("张三", AppContext.getInstance().getLoginUser().getUserName());
    }

    @Test
    public void storeLogoIsUploadedAndKeptOnTheUser() throws Exception {
        logIn("13800000001", "123456");
        MySmallStoreInformationActivity info = Robolectric.buildActivity(MySmallStoreInformationActivity.class).setup().get();
        info.findViewById(R.id.rl_UserPhoto).performClick();
        // Item 1 of the photo dialog is the choice that starts an album request for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        // Returning a content URI from the album makes the screen start a second request, the
        // crop.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888);
        // An 80 by 80 bitmap in the "data" extra is the crop result that the screen uploads.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        ShopServer.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored photo must be non-empty and equal the AppContext user's photo, so the upload
        // result is kept on both.
        assertTrue(user(10001).getString("photo").length() > 0);
        assertEquals(user(10001).getString("photo"), AppContext.getInstance().getLoginUser().getPhoto());
    }

    @Test
    public void profileEditsCheckTheirFieldsAndTheOldPassword() throws Exception {
        logIn("13800000001", "123456");
        // The email edit mode is chosen by the "email", "4" and "title" extras, so the screen is
        // built directly from this intent.
        Intent email = new Intent(RuntimeEnvironment.getApplication(), MySmallStoreInformationChangeActivity.class)
                .putExtra("email", "zhangsan@example.com").putExtra("4", 4).putExtra("title", "修改邮箱");
        MySmallStoreInformationChangeActivity change = Robolectric.buildActivity(MySmallStoreInformationChangeActivity.class, email).setup().get();
        // "zhangsan@" has nothing after the at sign and is refused locally with "邮箱格式不正确".
        type(change, R.id.et_username, "zhangsan@");
        change.findViewById(R.id.btn_change_save).performClick();
        assertEquals("邮箱格式不正确", error(change, R.id.et_username));
        // A lone space counts as empty and gives null_value rather than the format error.
        type(change, R.id.et_username, " ");
        change.findViewById(R.id.btn_change_save).performClick();
        assertEquals(change.getString(R.string.null_value), error(change, R.id.et_username));

        MySmallStoreInformationChangepwdActivity pwd = Robolectric.buildActivity(MySmallStoreInformationChangepwdActivity.class).setup().get();
        // "111111" is not user 10001's password "123456". "abc" is first rejected locally as too
        // short, before the old password is ever sent.
        type(pwd, R.id.et_oldpwd, "111111");
        type(pwd, R.id.et_newpwd, "abc");
        pwd.findViewById(R.id.btn_title_oks).performClick();
        assertEquals(pwd.getString(R.string.password_too_short), error(pwd, R.id.et_newpwd));
        // A wrong old password is refused: the password stays and the screen stays open.
        type(pwd, R.id.et_newpwd, "abc12345");
        type(pwd, R.id.et_newpwds, "abc12345");
        // The toast count is taken before the click so the wait only ends on a toast from this
        // submission.
        int toasts = ShadowToast.shownToastCount();
        pwd.findViewById(R.id.btn_title_oks).performClick();
        ShopServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());
        // The stored login password stays "123456" after the refusal.
        assertEquals("123456", user(10001).getString("pwd"));
    }

    @Test
    public void anotherUsersProfileIsShown() throws Exception {
        // Callers pass the user's number as "wei_id"; a guest may look too.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoPreviewActivity.class)
                .putExtra(UserInfoPreviewActivity.EXTRA_WEI_ID, "10002");
        UserInfoPreviewActivity preview = Robolectric.buildActivity(UserInfoPreviewActivity.class, intent).setup().get();
        // The preview loads for user 10002 with no login, and the wait ends on the shop name
        // "李四百货".
        ShopServer.waitFor(() -> "李四百货".equals(text(preview, R.id.tv_shop_name)));
        // The region is shown as province and city separated by a space.
        assertEquals("浙江 宁波", text(preview, R.id.txt_region));
        assertTrue(!preview.isFinishing());
    }

    /** A follow made on a supplier's profile is the follower's own, and 取消关注 removes only his. */
    @Test
    public void unfollowingRemovesOnlyTheUsersOwnFollow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoPreviewActivity.class)
                .putExtra(UserInfoPreviewActivity.EXTRA_WEI_ID, "10002");
        // The array lets the lambdas in the loop read whichever screen is current.
        UserInfoPreviewActivity[] preview = new UserInfoPreviewActivity[1];
        // Users 10009 and 10001 log in through HomeLogin.login in turn, and each follows user
        // 10002 on a freshly built preview from the same intent.
        for (String[] who : new String[][]{{"13800000009", "888888"}, {"13800000001", "123456"}}) {
            HomeLogin.login(who[0], who[1]);
            preview[0] = Robolectric.buildActivity(UserInfoPreviewActivity.class, intent).setup().get();
            ShopServer.waitFor(() -> "李四百货".equals(text(preview[0], R.id.tv_shop_name)));
            // each user sees his own state: neither follows yet
            assertEquals("关注", text(preview[0], R.id.btn_attention));
            preview[0].findViewById(R.id.btn_attention).performClick();
            // Following asks for confirmation in a dialog whose positiveButton is clicked. The
            // unfollow below is not confirmed.
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            ShopServer.waitFor(() -> "取消关注".equals(text(preview[0], R.id.btn_attention)));
        }
        // Only the last user, 10001, unfollows, so the single "attention" record left must be
        // 10009's own follow.
        preview[0].findViewById(R.id.btn_attention).performClick();
        ShopServer.waitFor(() -> "关注".equals(text(preview[0], R.id.btn_attention)));
        assertEquals(1, shop.server.records("attention").size());
        assertEquals("10009", shop.server.records("attention").getJSONObject(0).getString("followerId"));
    }
}
